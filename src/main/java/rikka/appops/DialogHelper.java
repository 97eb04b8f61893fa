package rikka.appops;

import android.widget.Button;

public final class DialogHelper {

    /**
     * Holds the button back for the given seconds: it is disabled and its text counts down
     * ("text (3)", "text (2)"...), then it shows the text and is enabled.
     */
    public static void setButtonAction(Button button, int seconds, CharSequence text) {
        if (seconds <= 0) {
            button.setText(text);
            button.setEnabled(true);
            return;
        }
        button.setEnabled(false);
        button.setText(text + " (" + seconds + ")");
        button.postDelayed(() -> setButtonAction(button, seconds - 1, text), 1000);
    }
}
