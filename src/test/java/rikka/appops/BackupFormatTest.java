package rikka.appops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import moe.shizuku.server.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rikka.appops.backup.BackupRestoreService;
import rikka.appops.backup.OpenBackupCoroutineKt;

@RunWith(RobolectricTestRunner.class)
public class BackupFormatTest {
    private static final String PACKAGE = "com.example.camera";

    private Context context;
    private BackupRestoreService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set by the Application once it is in the build.
        if (Prefs.store == null) {
            Prefs.store = context.getSharedPreferences("settings", 0);
        }
        OsSupport.onBinderReceived(new ServerStandIn(context, 13), 0, 13);
        service = Robolectric.buildService(BackupRestoreService.class).create().get();
    }

    /** Opens a document as the system picker hands it over, the way the backup screen does. */
    private void open(Uri uri, byte[] bytes) throws Exception {
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> OpenBackupCoroutineKt.openBackupCoroutine(service, uri, continuation));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A backup as the format lays it out: one user, one package and one template, each with the
     * op CAMERA set to ignore, then the name tables and the checksum (optionally off by one).
     */
    private static byte[] backupFile(boolean damaged) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputWriter out = new DataOutputWriter(bytes);
        out.write(BackupFile.MAGIC, 0, BackupFile.MAGIC.length);
        int sum = 0;
        out.writeByte(1);
        out.writeString("Pixel");
        out.writeByte(35);
        sum += 1 + "Pixel".hashCode() + 35;
        out.writeInt(1);
        out.writeInt(0);
        out.writeString("Owner");
        sum += 1 + "Owner".hashCode();
        out.writeInt(1);
        out.writeInt(0);
        out.writeString(PACKAGE);
        out.writeString("Camera");
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(0);
        sum += 1 + PACKAGE.hashCode() + "Camera".hashCode() + 1;
        out.writeInt(1);
        out.writeString("No camera");
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(0);
        sum += 1 + "No camera".hashCode() + 1;
        out.writeInt(1);
        out.writeString("CAMERA");
        out.writeInt(1);
        out.writeString("ignore");
        sum += 1 + "CAMERA".hashCode() + 1 + "ignore".hashCode();
        out.writeInt(damaged ? sum + 1 : sum);
        return bytes.toByteArray();
    }

    @Test
    public void openingABackupShowsWhatIsInIt() throws Exception {
        open(Uri.parse("content://documents/backup"), backupFile(false));

        BackupFile backup = service.progressNotifier.backup;
        assertEquals("Owner", backup.users.get(0).name);
        PackageOpsHolder holder = backup.packages.get(0);
        assertEquals(PACKAGE, holder.packageName);
        assertEquals(AppOpsManager.OP_CAMERA, holder.ops.get(0).getOp());
        assertEquals(AppOpsManager.MODE_IGNORED, holder.ops.get(0).getMode());
        assertEquals("No camera", backup.templates.get(0).getTitle());
        assertEquals(AppOpsManager.OP_CAMERA, backup.templates.get(0).getEntries().get(0).getOp());
    }

    @Test
    public void aDamagedFileGivesBrokenBackupError() throws Exception {
        open(Uri.parse("content://documents/backup"), backupFile(true));
        assertEquals(3, ((BackupException) service.progressNotifier.error).code);
    }

    @Test
    public void aForeignFileGivesNotABackupError() throws Exception {
        open(Uri.parse("content://documents/file"), "PK\u0003\u0004 not a backup".getBytes());
        assertEquals(1, ((BackupException) service.progressNotifier.error).code);
    }
}
