/*
 * Broadcast receiver that hands each received context and intent to the stored BiConsumer.
 */
package rikka.appops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.function.BiConsumer;

public final class ConsumerReceiver extends BroadcastReceiver {
    public final BiConsumer consumer;

    public ConsumerReceiver(BiConsumer biConsumer) {
        this.consumer = biConsumer;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // Any Exception from the consumer is printed and swallowed, so onReceive returns normally;
        // Errors still propagate.
        try {
            this.consumer.accept(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
