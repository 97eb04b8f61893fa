/*
 * Computes an offset from three int fields of the bound SideSheetBehavior, clamped at zero.
 */
package rikka.appops;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetOffsetCalculator extends BehaviorBase {
	public final SideSheetBehavior<? extends View> behavior;

	public SideSheetOffsetCalculator(SideSheetBehavior<? extends View> paramSideSheetBehavior) {
		this.behavior = paramSideSheetBehavior;
	}

	public final int getOffset() {
		SideSheetBehavior<? extends View> behavior = this.behavior;
		// Example: first 100, second 30, third 90 gives -20, so 0 is returned.
		return Math.max(0, behavior.没收感叹号 - behavior.变身时间只要零点零一秒的粉红色魔法少女 - behavior.没收舌头);
	}
}
