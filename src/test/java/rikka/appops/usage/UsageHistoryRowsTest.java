/*
 * Binds a UsageAdapter holding a header and two group rows into a real RecyclerView that is
 * measured and laid out by hand. It checks how a group row limits the apps it lists and how a tap
 * is reported through the adapter's listener.
 */
package rikka.appops.usage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.AppEntry;
import rikka.appops.AppOpsPermissions;
import rikka.appops.UsageAdapter;
import rikka.appops.UsageHeaderViewHolder;
import rikka.appops.UsageHistoryViewHolder;
import rikka.appops.UsageReport;

@RunWith(RobolectricTestRunner.class)
public class UsageHistoryRowsTest {

    /**
     * Builds the usage of the group at index rule in AppOpsPermissions' groups, with apps made-up
     * packages from com.example.app0 upward, each used once, so the group's count equals apps.
     */
    private static UsageReport.AppUsage group(int rule, int apps) {
        UsageReport.AppUsage usage = new UsageReport.AppUsage(new AppOpsPermissions().groups[rule]);
        for (int i = 0; i < apps; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            UsageReport.UserUsage user = new UsageReport.UserUsage(new AppEntry(0, null, info, "App " + i));
            user.count = 1;
            usage.users.add(user);
            usage.count++;
        }
        return usage;
    }

    @Test
    public void groupRowsListFourAppsAndOpenTheirTimeline() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Integer> opened = new ArrayList<>();
        UsageAdapter adapter = new UsageAdapter();
        // Only openTimeline matters here: it records each index it gets so the click below can be
        // checked.
        adapter.tag = new UsageAdapter.Listener() {
            @Override
            public void onRefreshingChanged(boolean refreshing) {
            }

            @Override
            public void openTimeline(int index) {
                opened.add(index);
            }
        };
        UsageReport report = new UsageReport();
        report.apps.add(group(1, 2));
        report.apps.add(group(0, 6));
        adapter.addItem(UsageHeaderViewHolder.CREATOR, report, -1L);
        adapter.addItem(UsageHistoryViewHolder.CREATOR, report.apps.get(0), 0);
        adapter.addItem(UsageHistoryViewHolder.CREATOR, report.apps.get(1), 1);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A fixed 1000 by 4000 size, then an exact measure and layout, so all three rows are bound
        // at once and findViewHolderForAdapterPosition finds them.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 4000));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);

        UsageHistoryViewHolder six = (UsageHistoryViewHolder) list.findViewHolderForAdapterPosition(2);
        // Six apps give four listed rows, and the rest, 6 - 4 = 2, go into the more text.
        assertEquals(4, six.adapter.getItemCount());
        assertEquals(View.VISIBLE, six.binding.moreText.getVisibility());
        assertEquals("and 2 more apps", six.binding.moreText.getText().toString());
        assertEquals("6 times", six.binding.count.getText().toString());
        UsageHistoryViewHolder two = (UsageHistoryViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals(2, two.adapter.getItemCount());
        // With two apps every app is listed, so the more text is gone.
        assertEquals(View.GONE, two.binding.moreText.getVisibility());

        six.itemView.performClick();
        // The six-app row was added with 1 as its third argument, so a tap on it reports 1.
        assertEquals(List.of(1), opened);
    }
}
