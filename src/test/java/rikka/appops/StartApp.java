/*
 * Boots the app's launcher activity under Robolectric with native graphics and lets its background
 * work settle. It then dumps what the screen shows, once more with any drawer opened. If the
 * manifest has no launcher activity, it prints that and stops. When ShizukuProvider.running is
 * set, it first stores working mode 3, then registers and grants the permission named by
 * OsSupport.PERMISSION, so the launcher starts as an allowed user of that service.
 */
package rikka.appops;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: `mvn -B test -Dtest=StartApp`. Robolectric creates the Application
 * that the manifest names, this starts the launcher activity, prints the texts that its screen
 * shows and writes target/start.png. Left out of the ordinary test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Only the first match is used if the manifest declares several launcher activities.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            System.out.println("No launcher activity is in the manifest yet: the launcher is not built.");
            return;
        }
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + name);
        if (rikka.shizuku.ShizukuProvider.running) {
            // As a user who picked the privileged service at first start and allowed this app in it
            // (the service's manager declares its permission and grants it); with
            // -Dshizuku.standin=off there is no service and the working-mode chooser shows.
            System.out.println("Working mode: privileged service (the stand-in), this app allowed in it");
            // commit writes synchronously, so the working mode is stored before the activity is
            // built.
            Prefs.getPreferences().edit().putString("impl", "3").commit();
            // The permission is registered with the package manager under
            // moe.shizuku.privileged.api before it is granted to the application.
            android.content.pm.PermissionInfo permission = new android.content.pm.PermissionInfo();
            permission.name = OsSupport.PERMISSION;
            permission.packageName = "moe.shizuku.privileged.api";
            org.robolectric.Shadows.shadowOf(context.getPackageManager()).addPermissionInfo(permission);
            org.robolectric.Shadows.shadowOf((android.app.Application) context).grantPermissions(OsSupport.PERMISSION);
        }
        // Makes the launcher intent explicit for the resolved activity; the same class name is
        // then loaded for buildActivity.
        launcher.setClassName(context, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // The service check and the first page's load run on background threads.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(250);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Texts on the screen:");
        printTexts(root);
        androidx.drawerlayout.widget.DrawerLayout drawer = findDrawer(root);
        if (drawer != null) {
            // Opened without animation (false), then the main looper is idled once before the
            // texts are read again.
            drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
            ShadowLooper.idleMainLooper();
            System.out.println("Texts with the drawer open:");
            printTexts(root);
        }
        // The decor view must already be laid out with nonzero width and height, since
        // createBitmap rejects sizes of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the process's working directory.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first search that returns the first DrawerLayout found, or null when the tree has
     * none.
     */
    private static androidx.drawerlayout.widget.DrawerLayout findDrawer(View view) {
        if (view instanceof androidx.drawerlayout.widget.DrawerLayout) {
            return (androidx.drawerlayout.widget.DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.drawerlayout.widget.DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that isn't VISIBLE is skipped together with all its children; empty texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
