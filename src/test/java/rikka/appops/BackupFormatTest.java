package rikka.appops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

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
    private Context context;
    private BackupRestoreService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set by the Application once it is in the build.
        if (Prefs.store == null) {
            Prefs.store = context.getSharedPreferences("settings", 0);
        }
        service = Robolectric.buildService(BackupRestoreService.class).create().get();
    }

    /** Opens a document as the system picker hands it over, the way the backup screen does. */
    private void open(Uri uri, byte[] bytes) throws Exception {
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> OpenBackupCoroutineKt.openBackupCoroutine(service, uri, continuation));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aForeignFileGivesNotABackupError() throws Exception {
        open(Uri.parse("content://documents/file"), "PK\u0003\u0004 not a backup".getBytes());
        assertEquals(1, ((BackupException) service.progressNotifier.error).code);
    }
}
