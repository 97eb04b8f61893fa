package rikka.appops;

import android.widget.EditText;

/**
 * The unlock-code dialog: the code typed in input is registered as an Alipay order, or renews
 * one when renewal is set (ClickDispatcher's kind 8); OrderCallback takes the answer.
 */
public abstract class UnlockDialog {
    public EditText input;
    public boolean renewal;

    public abstract void setLoading(boolean loading);

    public abstract void hideKeyboard();
}
