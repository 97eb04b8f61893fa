/*
 * On ACTION_UP, reports a completed tap to the owner. enabled is false during that call only when
 * more than 300 ms have passed since the last recorded touch, or the clock went backwards.
 * Afterwards it is re-enabled and the time is recorded.
 */
package rikka.appops;

import android.view.MotionEvent;
import android.view.View;

public final class TouchTimingListener implements View.OnTouchListener {
	public final DragController owner;

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == 1) { // ACTION_UP
			boolean flag;
			long elapsed = System.currentTimeMillis() - owner.lastTouchTime;
			flag = ((elapsed >= 0 && elapsed <= 300) ? false : true);
            if (flag)
                owner.enabled = false;

			owner.onTapComplete();
			owner.enabled = true;
			owner.lastTouchTime = System.currentTimeMillis();
		}

		// Returns false so the event is not consumed.
		return false;
	}

	public TouchTimingListener(DragController paramDragController) {
		this.owner = paramDragController;
	}
}
