/*
 * Touch listener that returns true for every event, marking each touch as handled by the listener.
 */
package rikka.appops;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

    public ConsumeTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
