/*
 * URLSpan that turns a click into an in-process broadcast. The span's action name picks one of
 * three intent actions, and the token travels as an extra. An empty or unknown action sends
 * nothing.
 */
package rikka.appops;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

public final class LinkClickSpan extends URLSpan {
    public final String action;
    public final String token;

    public LinkClickSpan(String action, String token) {
        // The action doubles as the span's URL, but onClick is overridden, so nothing is ever
        // opened as a link.
        super(action);
        this.action = action;
        this.token = token;
    }

    @Override
    public final void onClick(View widget) {
        Intent intent;
        String action = this.action;
        // A null or empty action stops here, which also keeps the string switch below from seeing
        // null.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Context context = widget.getContext();
        intent = new Intent().putExtra("rikka.appops.extra.TOKEN", this.token);
        switch (action) {
            case "OPEN_APP_INFO":
                intent.setAction("rikka.appops.action.OPEN_APP_INFO");
                break;
            case "OPEN_SETTINGS":
                // The span name and the broadcast action differ here, unlike the other two cases.
                intent.setAction("rikka.appops.action.OPEN_SYSTEM_SETTINGS");
                break;
            case "OPEN_ALL_OPERATIONS":
                intent.setAction("rikka.appops.action.OPEN_ALL_OPERATIONS");
                break;
        }
        // An unmatched name leaves the intent with no action, so nothing is sent.
        if (!TextUtils.isEmpty(intent.getAction())) {
            // LocalBroadcastManager reaches only receivers registered in this process, such as
            // those added through BaseFragment.registerReceiver.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }
}
