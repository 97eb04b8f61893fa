/*
 * Runs the purchase and my-purchase screens in Robolectric against a local backend served from
 * stubs/backend. It checks the rows they show, the headers the payment service sends, and the
 * dialogs that Google Play, redeem-code and Alipay taps lead to. Each test gets its own backend
 * and AppGlobals from startServer, and stopServer shuts the backend down and clears the base-URL
 * property. Helpers walk view trees to collect texts or edit fields, and poll the main looper
 * until a condition holds.
 */
package rikka.appops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import com.microsoft.appcenter.AppCenter;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rikka.appops.arch.app.ComponentActivity;
import rikka.appops.backend.BackendServer;
import rikka.internal.billingclient.api.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the backend pick a free port; its URL is put in appops.api.base_url before
        // createRetrofit builds the payment service.
        server = BackendServer.start(Paths.get("stubs/backend").toAbsolutePath(), 0);
        System.setProperty("appops.api.base_url", server.baseUrl());
        // What the Application's onCreate hands AppGlobals, made again now that this test's backend
        // runs: the application, the payment service at the backend, the purchase store.
        AppGlobals.application = RuntimeEnvironment.getApplication();
        AppGlobals.paymentService = CertificateLoader.INSTANCE.createRetrofit().create(PaymentService.class);
        AppGlobals.preferenceStore = new LocalPurchaseStore(AppGlobals.application.getSharedPreferences("local_state", 0));
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps one test's backend URL from carrying over into the next.
        System.clearProperty("appops.api.base_url");
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms on each pass, so background
     * work has about 5 seconds; the final assert fails the test if the condition still doesn't
     * hold.
     */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.get());
    }

    /**
     * Depth-first walk that records the text of every TextView that is itself VISIBLE; children of
     * a hidden group are still visited, because only the TextView's own visibility is tested.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Starts ComponentActivity hosting PurchaseFragment and waits until the list turns visible. It
     * then measures the list 1080 px wide with unbounded height and lays it out, so rows beyond
     * one screen's height are laid out as children too.
     */
    private static RecyclerView openPurchaseScreen() throws InterruptedException {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(PurchaseFragment.class)).setup().get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * Returns the first list child whose visible texts contain text exactly; otherwise throws an
     * AssertionError naming the text.
     */
    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Reads the standard android.R.id.message view of the most recent dialog; returns null when
     * that dialog has no such view.
     */
    private static String latestDialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void purchaseScreenShowsFeaturesAndPaymentRows() throws Exception {
        RecyclerView list = openPurchaseScreen();
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("Permission view", "Backup and restore",
                "Google Play", "Having trouble buying on Google Play?", "Redeem code", "Enter a redeem code")));
    }

    @Test
    public void paymentServiceRequestsCarryTheDeviceHeaders() throws Exception {
        // The backend setting points at a server that records requests; the purchase screen asks
        // the payment service for its config there (the Application's own client may ask it for
        // update info meanwhile: not found).
        String config = new String(Files.readAllBytes(Paths.get("stubs/backend/purchases/rikka.appops.json")), StandardCharsets.UTF_8);
        MockWebServer recorder = new MockWebServer();
        recorder.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only paths under /v1/purchases/ get the stub config; every other request gets a
                // 404.
                return request.getPath().startsWith("/v1/purchases/") ? new MockResponse().setBody(config) : new MockResponse().setResponseCode(404);
            }
        });
        recorder.start();
        System.setProperty("appops.api.base_url", recorder.url("/").toString());
        // Rebuilt after the property changes, so this payment service targets the recorder instead
        // of the backend from startServer.
        AppGlobals.paymentService = CertificateLoader.INSTANCE.createRetrofit().create(PaymentService.class);
        openPurchaseScreen();
        RecordedRequest request = recorder.takeRequest(5, TimeUnit.SECONDS);
        // Skips recorded requests until the first one under /v1/purchases/; each wait lasts up to
        // 5 seconds.
        while (!request.getPath().startsWith("/v1/purchases/")) {
            request = recorder.takeRequest(5, TimeUnit.SECONDS);
        }
        recorder.shutdown();
        assertEquals("/v1/purchases/rikka.appops", request.getPath());
        // Each device header is compared with the value the test environment gives for it: the
        // install ID, the locale from Prefs and the default time zone.
        assertEquals("Robolectric", request.getHeader("DeviceModel"));
        assertEquals(String.valueOf(AppCenter.getInstallId().get()), request.getHeader("DeviceInstanceId"));
        assertEquals(Prefs.getLocale().toString(), request.getHeader("Locale"));
        assertEquals(TimeZone.getDefault().getID(), request.getHeader("TimeZone"));
        assertEquals(List.of("no-cache", "1708", "3", "true"), List.of(request.getHeader("Cache-Control"),
                request.getHeader("Version"), request.getHeader("API"), request.getHeader("Encoded")));
    }

    @Test
    public void googlePlayPurchaseEndsUnpaidWithMessage() throws Exception {
        RecyclerView list = openPurchaseScreen();
        // No Play Store here, so no product is loaded and the Google Play row stands alone.
        View googlePlay = list.getChildAt(list.getChildCount() - 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).hasOnClickListeners()) {
                googlePlay = list.getChildAt(i);
                break;
            }
        }
        googlePlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The product list isn't loaded. Google Play must be installed and signed in.", latestDialogMessage());
    }

    @Test
    public void redeemCodeIsRefused() throws Exception {
        RecyclerView list = openPurchaseScreen();
        rowWithText(list, "Enter a redeem code").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the row opens an AlertDialog, and the code is typed into the first EditText
        // found in it.
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> inputs = new ArrayList<>();
        findEditTexts(entry.getWindow().getDecorView(), inputs);
        inputs.get(0).setText("ABCD-1234");
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refusal arrives as a new dialog once the server answers, so the test waits until the
        // latest dialog is no longer the entry dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != entry);
        assertEquals("The payment server didn't accept this code.", latestDialogMessage());
    }

    @Test
    public void alipayRowShowsThePaymentDialogOfTheConfig() throws Exception {
        RecyclerView list = openPurchaseScreen();
        // The Alipay row is built but this build's flag leaves it out of the list: tap its item.
        PurchaseFragment fragment = androidx.fragment.app.FragmentManager.findFragment(list);
        ((PurchaseItem) fragment.controller.footerItems.get(1)).listener.onClick(list);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("Alipay", "Pay with Alipay",
                "Pay with Alipay, then enter the order number here.")));
        ArrayList<View> buttons = new ArrayList<>();
        // The OK button is found by its text; tapping it is expected to dismiss the dialog.
        dialog.getWindow().getDecorView().findViewsWithText(buttons, "OK", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    /**
     * Depth-first collection of every EditText in the tree, whatever its visibility.
     */
    private static void findEditTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findEditTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void myPurchaseShowsOrderAndPlanOfAPurchaseSetHere() throws Exception {
        // The constructor's strings are preference keys. The test writes purchase, order_id and
        // purchase_time under them but no expiry_time, and the screen is expected to list the plan
        // as Lifetime.
        GooglePlayBilling googlePlay = new GooglePlayBilling("purchase", "order_id", "purchase_time", "expiry_time", "token", "auto_renewing");
        // For this test, AppGlobals.schedules holds only this one entry.
        AppGlobals.schedules = new ConfigEntry[]{googlePlay};
        AppGlobals.preferenceStore.edit().putString("purchase", "unlock@@@token-set-by-this-test-0123456789")
                .putString("order_id", "GPA.1234-5678-9012").putLong("purchase_time", 1_700_000_000_000L).apply();
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(MyPurchaseFragment.class)).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.findViewById(R.id.fragment_container), texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("GPA.1234-5678-9012", "Lifetime plan", "Google Play")));
    }
}
