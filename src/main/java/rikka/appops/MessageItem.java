/*
 * Adds nothing to BaseMessageItem. One constructor takes Spanned text and a dismissable flag, the
 * other a plain String, and both pass everything straight through.
 */
package rikka.appops;

import android.text.Spanned;

public final class MessageItem extends BaseMessageItem {

    public MessageItem(int id, Spanned text, String key, boolean dismissable, ButtonClickListener buttonClickListener) {
        super(id, text, key, dismissable, buttonClickListener);
    }

    public MessageItem(int id, String text, String key, ClickHandler buttonClickListener) {
        super(id, text, key, buttonClickListener);
    }

}
