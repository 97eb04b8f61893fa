package rikka.appops.widget;

import android.app.ActionBar;
import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the action bar's subtitle once a list is scrolled away from its top and clears it when the
 * list is back at the top; onSlide gets how far the list is scrolled, in list heights.
 */
public abstract class ActionBarController {

    private final Activity activity;

    public ActionBarController(Activity activity) {
        this.activity = activity;
    }

    public abstract void clearSubtitle(ActionBar actionBar);

    public abstract void showSubtitle(ActionBar actionBar);

    public abstract void onSlide(float slideOffset);

    public static void attach(RecyclerView recyclerView, ActionBarController controller) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                int height = Math.max(1, view.getHeight());
                controller.onSlide(view.computeVerticalScrollOffset() / (float) height);
                ActionBar actionBar = controller.activity.getActionBar();
                if (actionBar == null) {
                    return;
                }
                if (view.canScrollVertically(-1)) {
                    controller.showSubtitle(actionBar);
                } else {
                    controller.clearSubtitle(actionBar);
                }
            }
        });
    }
}
