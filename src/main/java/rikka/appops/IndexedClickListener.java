package rikka.appops;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * "Change plan" of a Google Play subscription: asks the hosting ComponentActivity to show the
 * purchase page in change-plan mode.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final MyPurchasePresenter presenter;

    public IndexedClickListener(MyPurchasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        LocalBroadcastManager.getInstance(presenter.fragment.requireContext()).sendBroadcast(new Intent("ABq2WNXSlvSxGa96"));
    }
}
