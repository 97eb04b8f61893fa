/*
 * Drives the older backup flow through its screens with a privileged service binder handed to
 * OsSupport. setUp declares and grants the service permission, passes OsSupport a server binder,
 * installs one package whose camera op is ignored, and resolves create and open document requests
 * to a picker. The first test starts BackupActivity, answers each picker request with a content
 * URI registered on the content resolver, and runs each WorkerService intent the screens start on
 * the main thread. It reads the camera mode back from AppOpsManager to see what was restored. The
 * other two tests build the preview screen straight from an intent carrying a file's URI.
 */
package rikka.appops.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import moe.shizuku.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import rikka.appops.BackupActivity;
import rikka.appops.BackupPreviewActivity;
import rikka.appops.BackupPreviewDetailActivity;
import rikka.appops.PackageOps;
import rikka.appops.app.OpEntryCompat;
import rikka.appops.model.Backup;
import rikka.appops.support.BackupHelper;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.service.WorkerService;

/**
 * The older Base64-JSON backups: BackupActivity has the work service collect the modes and writes
 * the file the picker gives; the file opened to be applied is previewed in BackupPreviewActivity
 * and restored by the work service, with the privileged stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyBackupTest {
    private static final String PACKAGE = "com.example.camera";
    private static final int UID = 10123;

    private Application app;
    private AppOpsManager appOps;

    /**
     * Polls up to 250 times, 20 ms apart, about five seconds in all, running due main-looper tasks
     * between checks so that results posted to the main thread are delivered; the final assertTrue
     * fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.getPreferences().edit().putString("impl", "3").apply();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        // Declared under the manager app's package name and then granted to this app, so the
        // service's permission is held when the screens check it.
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        // OsSupport.binder is static, which is why noService sets it back to null after each test.
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);

        appOps = app.getSystemService(AppOpsManager.class);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The backed-up mode is ignored, so after it is changed to allowed only a restore can
        // bring it back.
        appOps.setMode(AppOpsManager.OP_CAMERA, UID, PACKAGE, AppOpsManager.MODE_IGNORED);

        // The system's document picker, for both of the screen's requests.
        for (String action : new String[]{Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_OPEN_DOCUMENT}) {
            ResolveInfo picker = new ResolveInfo();
            picker.activityInfo = new android.content.pm.ActivityInfo();
            picker.activityInfo.packageName = "com.android.documentsui";
            picker.activityInfo.name = "com.android.documentsui.picker.PickActivity";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action)
                    .addCategory(Intent.CATEGORY_OPENABLE).setType("application/*"), picker);
        }
    }

    @After
    public void noService() {
        // Clearing the static binder keeps one test's service from reaching the next.
        OsSupport.binder = null;
    }

    /**
     * Runs the work service on the intent the screen started. Its progress receiver answers at
     * once here (the host's result receivers don't post to their handler), so the service runs on
     * the main thread, where the screens' receivers expect the answers.
     */
    private void runWorkService() {
        // Takes the next service start recorded on the application and checks that it targets
        // WorkerService before building the service with that same intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(WorkerService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly on this thread, so the work is done before this
        // returns.
        Robolectric.buildService(WorkerService.class, intent).create().get().onHandleIntent(intent);
        // Runs the main-looper tasks the work posted, such as the screen's handling of its
        // results.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the raw camera mode of the installed package, without throwing, as it is stored.
     */
    private int cameraMode() {
        return appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_CAMERA, UID, PACKAGE);
    }

    @Test
    public void backupPreviewAndRestoreGiveBackTheModes() throws Exception {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // button1 starts the backup: the work service is started to collect the modes before any
        // picker request is made.
        activity.findViewById(android.R.id.button1).performClick();
        runWorkService();

        // The collected modes go into the document the picker gives.
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        Uri uri = Uri.parse("content://documents/legacy-backup");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The output stream is registered before the result is delivered, so the screen's write
        // lands in this byte array.
        shadowOf(app.getContentResolver()).registerOutputStream(uri, file);
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The write may finish after the result is handled, so the test polls until the byte array
        // has content.
        waitFor(() -> file.size() > 0);

        // Changed after the backup, so only a restore gives back the ignored mode.
        appOps.setMode(AppOpsManager.OP_CAMERA, UID, PACKAGE, AppOpsManager.MODE_ALLOWED);

        // Restore: the file is opened to be applied, previewed, and its packages restored.
        activity.findViewById(android.R.id.button2).performClick();
        // button2 starts the restore, which asks to open a document.
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        // The same URI as the written backup, now registered as an input stream holding its bytes.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file.toByteArray()));
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The screen answers the opened file by starting BackupPreviewActivity; the test builds
        // that screen itself from the recorded intent.
        Intent preview = shadowOf(activity).getNextStartedActivity();

        BackupPreviewActivity previewActivity = Robolectric.buildActivity(BackupPreviewActivity.class, preview).setup().get();
        RecyclerView list = previewActivity.findViewById(android.R.id.list);
        // The list fills only after the file is read, so the test waits until the adapter has
        // items.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Every package of the backup is listed and selected.
        TextView restore = previewActivity.getRestoreButton();
        // restore_format is given the adapter's item count, so the selection count equals the
        // number of listed packages.
        assertEquals(previewActivity.getString(R.string.restore_format, list.getAdapter().getItemCount()), restore.getText().toString());

        restore.performClick();
        // The restore click starts the work service to apply the selected packages.
        runWorkService();

        // Back to the backed-up ignored mode.
        assertEquals(AppOpsManager.MODE_IGNORED, cameraMode());
        // The preview finishes once the restore work has answered.
        assertTrue(previewActivity.isFinishing());
    }

    @Test
    public void aFileThatIsNoBackupClosesThePreview() throws Exception {
        // Bytes that the test marks as not a backup, served under a document URI.
        Uri uri = Uri.parse("content://documents/photo");
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("\u0089PNG not a backup".getBytes(StandardCharsets.UTF_8)));
        // The apply-mode extra is set, as for a file opened to be applied.
        BackupPreviewActivity previewActivity = Robolectric.buildActivity(BackupPreviewActivity.class,
                new Intent(app, BackupPreviewActivity.class).setData(uri)
                        .putExtra("rikka.appops.intent.extra.EXTRA_APPLY_MODE", true)).setup().get();

        // A file that cannot be read as a backup finishes the preview and leaves the
        // cannot_open_file toast.
        waitFor(previewActivity::isFinishing);
        assertEquals(app.getString(R.string.cannot_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPackageOfTheOpenedBackupShowsItsOps() throws Exception {
        // The backup is built in memory and written with BackupHelper, so the file has whatever
        // format writeBackupToUri produces.
        Backup backup = Backup.createEmpty();
        ArrayList<OpEntryCompat> entries = new ArrayList<>();
        entries.add(new OpEntryCompat(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED));
        // The system package that comes first is left out, and its name with it.
        backup.getOps().add(new PackageOps("android", 1000, new ArrayList<>(entries)));
        // Fallback names run parallel to the ops list, so index 1 of each belongs to the camera
        // package.
        backup.getFallbackName().add("Android System");
        backup.getOps().add(new PackageOps(PACKAGE, UID, entries));
        backup.getFallbackName().add("Camera");
        Uri uri = Uri.parse("content://documents/legacy-backup");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(uri, file);
        BackupHelper.writeBackupToUri(app.getContentResolver(), uri, backup);
        // The written bytes are registered again as input under the same URI, for the preview to
        // read.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file.toByteArray()));

        // Built without the apply-mode extra that the previous test sets.
        BackupPreviewActivity previewActivity = Robolectric.buildActivity(BackupPreviewActivity.class,
                new Intent(app, BackupPreviewActivity.class).setData(uri)).setup().get();
        RecyclerView list = previewActivity.findViewById(android.R.id.list);
        // A single row: the backup's first package, android, is not listed, so the one row is the
        // camera package.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        Intent detail = shadowOf(previewActivity).getNextStartedActivity();
        assertEquals(BackupPreviewDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the package's fallback name, Camera, rather than its package
        // name.
        assertEquals("Camera", detail.getStringExtra("rikka.appops.intent.extra.EXTRA_NAME"));
        BackupPreviewDetailActivity detailActivity = Robolectric.buildActivity(BackupPreviewDetailActivity.class, detail).setup().get();
        RecyclerView ops = detailActivity.findViewById(android.R.id.list);
        // One row, for the backup's single camera entry.
        assertEquals(1, ops.getAdapter().getItemCount());
    }
}
