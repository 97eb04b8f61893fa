package rikka.appops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public class BaseFragment extends androidx.fragment.app.d {
    public String uniqueTag;
    public final ArrayList receivers = new ArrayList();

    /**
     * Saving uniqueTag lets a recreated fragment keep the same tag.
     */
    @Override
    public void a(Bundle outState) {
        outState.putString("rikka.appops.BaseFragment.extra.UNIQUE_TAG", this.uniqueTag);
    }

    @Override
    public final void e(Bundle savedInstanceState) {
        没收星星月亮小熊抱枕 = true;

        if (savedInstanceState != null) {
            this.uniqueTag = savedInstanceState.getString("rikka.appops.BaseFragment.extra.UNIQUE_TAG");
        }

        // Without a saved tag, one is built from class name and decimal hash code, e.g.
        // "rikka.appops.BaseFragment@123456".
        if (this.uniqueTag == null) {
            this.uniqueTag = getClass().getName() + "@" + hashCode();
        }
    }

    /**
     * Each receiver is kept in receivers so 冒泡泡 can unregister it.
     */
    public final void registerReceiver(BiConsumer<Context, Intent> receiverFunction, String action) {
        IntentFilter filter = new IntentFilter(action);
        ConsumerReceiver receiver = new ConsumerReceiver(receiverFunction);
        ActivityLauncher.of(j()).register(receiver, filter);
        receivers.add(receiver);
    }

    @Override
    public final void 冒泡泡() {
        没收星星月亮小熊抱枕 = true;
        ActivityLauncher activityLauncher = ActivityLauncher.of(j());
        ArrayList arrayList = receivers;
        // Unregisters every tracked receiver, then clears the list so none is unregistered twice.
        for (int i = 0; i < arrayList.size(); i++) {
            activityLauncher.unregister((BroadcastReceiver) arrayList.get(i));
        }
        receivers.clear();
    }

    @Override
    public void 滋滋滋() {
        没收星星月亮小熊抱枕 = true;
    }
}
