/*
 * Click handler whose action is fixed by the mode given at construction: 0 opens the purchase
 * screen, and any other value sends the template-editor action as a local broadcast.
 */
package rikka.appops;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.view.View;

import rikka.appops.arch.app.ComponentActivity;

public final class NavClickListener implements View.OnClickListener {
    public final int mode;

    public NavClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0 -> view.getContext().startActivity(ComponentActivity.createIntent(PurchaseFragment.class));
            default -> LocalBroadcastManager.getInstance(view.getContext())
                    .sendBroadcast(new Intent(IntentActions.TEMPLATE_EDITOR));
        }
    }
}
