package rikka.appops.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import moe.shizuku.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.AppOpsFragment;
import rikka.appops.BaseDialogFragment;
import rikka.appops.OpEntryAdapter;
import rikka.appops.OsSupport;
import rikka.appops.PackageChooserFragment;
import rikka.appops.Prefs;
import rikka.appops.ProgressDialogFragment;
import rikka.appops.R;
import rikka.appops.Template;
import rikka.appops.TemplateFragment;
import rikka.appops.TemplateStore;

/**
 * The backup screen as the home drawer opens it, with the privileged stand-in running: a backup
 * written into the document the picker gives, opened and looked through, and restored over a
 * changed mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreScreenTest {
    private static final String PACKAGE = "com.example.camera";
    private static final int UID = 10123;
    private static final String SYSTEM_PACKAGE = "com.example.system";

    private Application app;
    private AppOpsManager appOps;
    private BackupRestoreService service;
    private ActivityController<BackupRestoreActivity> screen;
    private Activity activity;
    private BackupRestoreFragment fragment;

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Prefs.getPreferences().edit().putString("impl", "3").apply();
        PermissionInfo permission = new PermissionInfo();
        permission.name = OsSupport.PERMISSION;
        permission.packageName = "moe.shizuku.privileged.api";
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        shadowOf(app).grantPermissions(OsSupport.PERMISSION);
        OsSupport.onBinderReceived(new ServerStandIn(app, 13), 2000, 13);

        appOps = app.getSystemService(AppOpsManager.class);
        install(PACKAGE, UID);
        // A system component: its uid is outside the range of installed apps.
        install(SYSTEM_PACKAGE, 1010);

        // The host answers the screen's bind with the service's own binder.
        service = Robolectric.buildService(BackupRestoreService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BackupRestoreService.class),
                new ComponentName(app, BackupRestoreService.class), service.onBind(null));
        screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup();
        activity = screen.get();
        fragment = (BackupRestoreFragment) ((BackupRestoreActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> fragment.service != null);
    }

    private void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.targetSdkVersion = 35;
        shadowOf(app.getPackageManager()).installPackage(info);
        appOps.setMode(AppOpsManager.OP_RUN_ANY_IN_BACKGROUND, uid, packageName, AppOpsManager.MODE_IGNORED);
    }

    @After
    public void noService() {
        // The screen ends, so it stops observing the process's state.
        screen.pause().stop().destroy();
        OsSupport.binder = null;
    }

    /** Taps a row of the screen and answers the picker it opens with the given document. */
    private Intent pick(int row, Uri uri) {
        fragment.buttons[row].getRoot().performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return request.intent;
    }

    private byte[] createBackup() throws Exception {
        Uri uri = Uri.parse("content://documents/new-backup");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(uri, file);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick(0, uri).getAction());
        waitFor(() -> service.statusNotifier.finished);
        return file.toByteArray();
    }

    private <T extends DialogFragment> T shown(Class<T> type) throws InterruptedException {
        FragmentManager manager = ((BackupRestoreActivity) activity).getSupportFragmentManager();
        waitFor(() -> manager.getFragments().stream().anyMatch(type::isInstance));
        for (Fragment shown : manager.getFragments()) {
            if (type.isInstance(shown)) {
                return type.cast(shown);
            }
        }
        throw new AssertionError();
    }

    private void open(int row, byte[] file) throws Exception {
        Uri uri = Uri.parse("content://documents/backup-" + row);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(row, uri).getAction());
    }

    @Test
    public void restoreGivesBackTheBackedUpModesOfTheTickedApps() throws Exception {
        install("com.example.maps", 10124);
        install("com.example.notes", 10125);
        byte[] file = createBackup();
        appOps.setMode(AppOpsManager.OP_RUN_ANY_IN_BACKGROUND, UID, PACKAGE, AppOpsManager.MODE_ALLOWED);
        appOps.setMode(AppOpsManager.OP_RUN_ANY_IN_BACKGROUND, 10124, "com.example.maps", AppOpsManager.MODE_ALLOWED);
        appOps.setMode(AppOpsManager.OP_RUN_ANY_IN_BACKGROUND, 10125, "com.example.notes", AppOpsManager.MODE_ALLOWED);

        open(1, file);
        ProgressDialogFragment backup = shown(ProgressDialogFragment.class);
        AlertDialog preview = (AlertDialog) backup.getDialog();
        // Without system components only the installed apps are in it.
        assertTrue(preview.getListView().getAdapter().getItem(0).toString().endsWith("(3 apps)"));

        // The user's apps open over the backup's dialog; one is unticked, then the list is closed.
        shadowOf(preview.getListView()).performItemClick(0);
        AppOpsFragment apps = shown(AppOpsFragment.class);
        RecyclerView list = ((AlertDialog) apps.getDialog()).findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("com.example.maps".equals(((TextView) row.findViewById(android.R.id.text2)).getText().toString())) {
                row.findViewById(android.R.id.checkbox).performClick();
            }
        }
        ((AlertDialog) apps.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(backup.isAdded() && preview.isShowing());
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> service.resultNotifier.finished);
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_RUN_ANY_IN_BACKGROUND, UID, PACKAGE));
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_RUN_ANY_IN_BACKGROUND, 10125, "com.example.notes"));
        assertEquals(AppOpsManager.MODE_ALLOWED, appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OPSTR_RUN_ANY_IN_BACKGROUND, 10124, "com.example.maps"));
    }

    @Test
    public void openingABackupShowsItsUsersAppsAndOps() throws Exception {
        // The "include system components" row.
        fragment.binding.container.getChildAt(2).performClick();
        open(2, createBackup());
        AlertDialog preview = (AlertDialog) shown(ProgressDialogFragment.class).getDialog();
        ListView users = preview.getListView();
        assertTrue(users.getAdapter().getItem(0).toString().endsWith("(2 apps)"));

        shadowOf(users).performItemClick(0);
        RecyclerView apps = ((AlertDialog) shown(AppOpsFragment.class).getDialog()).findViewById(android.R.id.list);
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 1000);
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView ops = ((AlertDialog) shown(PackageChooserFragment.class).getDialog()).findViewById(android.R.id.list);
        assertTrue(((OpEntryAdapter) ops.getAdapter()).items.stream().anyMatch(entry ->
                entry.getOp() == AppOpsManager.OP_RUN_ANY_IN_BACKGROUND && entry.getMode() == AppOpsManager.MODE_IGNORED));
    }

    @Test
    public void aBackupsTemplateIsListedWithItsOps() throws Exception {
        Template template = new Template("No camera");
        template.getEntries().add(new Template.GroupOpEntry(AppOpsManager.OP_CAMERA, AppOpsManager.MODE_IGNORED));
        TemplateStore.saveTemplates(List.of(template));
        open(2, createBackup());
        ListView rows = ((AlertDialog) shown(ProgressDialogFragment.class).getDialog()).getListView();
        // After the one user's row.
        assertEquals(app.getString(R.string.template), rows.getAdapter().getItem(1).toString());

        shadowOf(rows).performItemClick(1);
        RecyclerView templates = ((AlertDialog) shown(TemplateFragment.class).getDialog()).findViewById(android.R.id.list);
        templates.measure(0, 0);
        templates.layout(0, 0, 1000, 1000);
        View row = templates.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("No camera", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        row.findViewById(android.R.id.button1).performClick();
        AlertDialog ops = (AlertDialog) shown(PackageChooserFragment.class).getDialog();
        assertEquals(AppOpsManager.OP_CAMERA, ((OpEntryAdapter) ((RecyclerView) ops.findViewById(android.R.id.list)).getAdapter()).items.get(0).getOp());
    }

    @Test
    public void aForeignFileGivesTheNotABackupMessage() throws Exception {
        open(2, "PK\u0003\u0004 not a backup".getBytes());
        AlertDialog error = (AlertDialog) shown(BaseDialogFragment.class).getDialog();
        TextView message = error.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(app.getString(R.string.backup_error_not_backup)));
    }
}
