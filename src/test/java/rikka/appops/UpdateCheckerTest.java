package rikka.appops;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import rikka.appops.app.AppOpsApplication;
import rikka.appops.model.LatestVersionInfo;
import rikka.appops.backend.BackendServer;

/**
 * The update info as the home screen asks for it: from the backend stand-in, kept in the database,
 * asked for again only ten minutes after the last answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private static Path data;
    private static BackendServer server;
    private AppOpsApplication app;

    /** The backend is set before the app starts: the app's client keeps the base URL it starts with. */
    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend");
        Files.createDirectories(data.resolve("appops"));
        // What the app's own update check at its start gets.
        Files.write(data.resolve("appops").resolve("update.json"), "{\"code\":1000}".getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(data, 0);
        System.setProperty("appops.api.base_url", server.baseUrl());
    }

    @Before
    public void setUp() throws Exception {
        app = (AppOpsApplication) RuntimeEnvironment.getApplication();
        // The app's own update check at its start is through before the test's checks, so its
        // answer can't land among theirs; the next check goes to the backend again.
        for (int i = 0; i < 250 && (UpdateChecker.updateInfo.getValue() == null || UpdateChecker.updateInfo.getValue().code != 1000); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        PreferenceHelper.putLong(app, "latest_version_info", 0L);
        // A post of the update info that an earlier test's app made as that test ended went with
        // that test's main looper; the value it left waiting would keep later posts undispatched.
        Field pending = LiveData.class.getDeclaredField("mPendingData");
        Field notSet = LiveData.class.getDeclaredField("NOT_SET");
        pending.setAccessible(true);
        notSet.setAccessible(true);
        pending.set(UpdateChecker.updateInfo, notSet.get(null));
    }

    /** The update info is the process's: the next test starts without it. */
    @After
    public void forgetUpdate() {
        UpdateChecker.updateInfo.setValue(new LatestVersionInfo());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        System.clearProperty("appops.api.base_url");
    }

    private void serve(String file, String json) throws Exception {
        Files.write(data.resolve("appops").resolve(file), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The update check the home screen runs; gives the code of the update info it then holds. */
    private int fetchUpdate() throws Exception {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> UpdateChecker.INSTANCE.fetchUpdateInfo(app, continuation));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return UpdateChecker.updateInfo.getValue().code;
    }

    @Test
    public void updateInfoIsFetchedOnceInTenMinutesAndKept() throws Exception {
        serve("update.json", "{\"name\":\"2.0\",\"code\":2000,\"ignoreable\":true,\"text\":{\"en\":\"New\"}}");
        assertEquals(2000, fetchUpdate());

        // Within ten minutes of the last fetch the stored info is used, not the backend's.
        serve("update.json", "{\"name\":\"3.0\",\"code\":3000,\"text\":{\"en\":\"Newer\"}}");
        assertEquals(2000, fetchUpdate());
        assertEquals(2000, app.getDatabase().getLatestVersionInfoDao().latest().code);

        PreferenceHelper.putLong(app, "latest_version_info", 0L);
        assertEquals(3000, fetchUpdate());

        // A broken answer or no backend keeps what is held.
        serve("update.json", "{\"code\": ");
        PreferenceHelper.putLong(app, "latest_version_info", 0L);
        assertEquals(3000, fetchUpdate());
        server.stop();
        assertEquals(3000, fetchUpdate());
    }
}
