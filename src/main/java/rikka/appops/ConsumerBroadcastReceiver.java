/*
 * Turns a BiConsumer into a BroadcastReceiver. Each received broadcast passes its context and
 * intent to the callback, and any Exception the callback throws is printed instead of leaving
 * onReceive.
 */
package rikka.appops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.function.BiConsumer;

public final class ConsumerBroadcastReceiver extends BroadcastReceiver {
    public final BiConsumer<Context, Intent> callback;

    public ConsumerBroadcastReceiver(BiConsumer<Context, Intent> biConsumer) {
        super();
        this.callback = biConsumer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            this.callback.accept(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
