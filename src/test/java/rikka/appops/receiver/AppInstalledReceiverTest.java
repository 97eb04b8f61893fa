package rikka.appops.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.Collections;

import moe.shizuku.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.Template;
import rikka.appops.TemplateStore;
import rikka.appops.appdetail.AppDetailActivity;
import rikka.appops.service.WorkerService;

/**
 * A package-added broadcast: the receiver hands the new app to the work service, which applies the
 * default template to it when the new-app behavior setting gives new apps the template.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInstalledReceiverTest {
    private static final String PACKAGE = "com.example.newapp";
    private static final int UID = 10150;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.getPreferences().edit().putString("impl", "3").apply();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);
        TemplateStore.templateFile.getValue().delete();
        TemplateStore.templates = null;
    }

    @After
    public void tearDown() {
        OsSupport.binder = null;
        TemplateStore.templateFile.getValue().delete();
        TemplateStore.templates = null;
    }

    /** The app installed with this new-app behavior: the package-added broadcast, then its work. */
    private void installWith(int newAppBehavior) throws InterruptedException {
        Prefs.getPreferences().edit().putInt("new_app_behavior", newAppBehavior).commit();
        // The setting also sets the monitor service up again; that start is not the one looked for.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedService() != null) {
        }

        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        shadowOf(app.getPackageManager()).installPackage(info);

        // The system's package-added broadcast to the receiver the manifest declares.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE))
                .setClass(app, AppInstalledReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(app).getNextStartedService();
        assertNotNull(work);
        assertEquals(WorkerService.class.getName(), work.getComponent().getClassName());

        // The service's worker thread (it saves the applied modes in the database).
        WorkerService service = Robolectric.buildService(WorkerService.class, work).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(work));
        worker.start();
        worker.join();
    }

    @Test
    public void aNewAppGetsTheDefaultTemplate() throws Exception {
        Template template = new Template("No camera");
        template.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED));
        TemplateStore.saveTemplates(Collections.singletonList(template));
        Prefs.getPreferences().edit().putInt("template_default_index", 0).commit();
        // New app behavior: the default template (the monitor's own state is left as it is).
        installWith(2);

        assertEquals(AppOpsManager.MODE_IGNORED, app.getSystemService(AppOpsManager.class)
                .unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE));
    }

    @Test
    public void theNotificationsModesActionOpensTheAppAndClearsIt() throws Exception {
        // New app behavior: a notification to set the new app's modes.
        installWith(1);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        int id = rikka.appops.NotificationHelper2.getNotificationId(PACKAGE, android.os.Process.myUserHandle());
        Notification.Action modes = null;
        for (Notification.Action action : shadowOf(manager).getNotification(id).actions) {
            if (app.getString(R.string.new_app_behavior_notification_action_detail_settings).contentEquals(action.title)) {
                modes = action;
            }
        }
        Intent opened = shadowOf(modes.actionIntent).getSavedIntent();
        ActivityController<AppDetailActivity> detail = Robolectric.buildActivity(AppDetailActivity.class, opened).setup();
        for (int i = 0; i < 250 && shadowOf(manager).getNotification(id) != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, shadowOf(manager).getNotification(id));
        assertFalse(detail.get().isFinishing());
        detail.pause().stop().destroy();
    }
}
