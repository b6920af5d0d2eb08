package com.brirovik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovik.fragments.OTP;
import com.brirovik.fragments.Offers;
import com.brirovik.fragments.Package;
import com.brirovik.fragments.UserCart;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in listens on 127.0.0.1:2002, which the surefire
 * hosts file names backend.example (Config's LIVE address), and MainActivity runs under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The app's popup for a reply it cannot read. */
    protected static final String PROBLEM = "There is some problem Please try later";
    protected static BackendServer backend;
    /**
     * Whether this test stopped the backend server; restoreBackend then starts a fresh one.
     */
    private static boolean replaced;
    private static HttpServer replacement;
    protected MainActivity activity;

    @BeforeClass
    public static void startBackend() {
        // One backend server per test class, on the port the app calls.
        backend = BackendServer.start(2002);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Stops the stand-in (or the last body's server); from now on every call gets body as its reply, or no answer at all when body is null. */
    protected static void backendAnswers(String body) throws Exception {
        // Only the first call in a test stops the backend server. Later calls stop the previous
        // body's server, so the port is free before it is bound again.
        if (replacement != null) {
            replacement.stop(0);
            replacement = null;
        } else if (!replaced) {
            backend.stop();
        }
        replaced = true;
        if (body != null) {
            replacement = HttpServer.create(new InetSocketAddress("127.0.0.1", 2002), 0);
            replacement.createContext("/", exchange -> {
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                // Answers status 200 with the same body for every path and method.
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            replacement.start();
        }
    }

    @After
    public void restoreBackend() {
        if (replacement != null) {
            replacement.stop(0);
            replacement = null;
        }
        if (replaced) {
            replaced = false;
            backend = BackendServer.start(2002);
        }
    }

    /** Each test starts the app as a new process would, with the screens' statics at their start values. */
    @Before
    public void resetStatics() {
        // Statics keep their values from test to test in the same run, so a value left by an
        // earlier test would otherwise carry over.
        SharedPreferencesName.c_frag = 0;
        UserCart.key = UserCart.makeup = UserCart.position = 0;
        Offers.key = Offers.makeup = Offers.position = 0;
        Package.key = 0;
        OTP.backChk = 0;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    /** Starts the app as launch() does, keeping its controller to send it to the background. */
    protected ActivityController<MainActivity> launchKept() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        return app;
    }

    protected MainActivity launch() {
        return launch(new Intent(context(), MainActivity.class));
    }

    /** Runs the main looper, with its clock, until the condition holds; HTTP answers arrive meanwhile. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // Twenty seconds before the test fails with the condition's name.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idleFor moves the looper's clock on by 50 ms so delayed posts and animations run.
            // The sleep lets HTTP threads deliver replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    protected <T extends Fragment> T waitFor(Class<T> screenClass) {
        // The view check makes sure view() has a screen to search.
        idleUntil(screenClass.getSimpleName(), () -> screenClass.isInstance(screen()) && screen().getView() != null);
        return screenClass.cast(screen());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Searches the current screen only, not dialogs, and returns null for an id the screen
        // does not hold.
        return (T) screen().getView().findViewById(id);
    }

    /** Waits until the list shows the row at position, and returns it. */
    protected View row(int list, int position) {
        ListView rows = view(list);
        idleUntil("the rows", () -> rows.getChildCount() > position);
        return rows.getChildAt(position);
    }

    /** The first cart row's price column ends within its list, so no price is cut off. */
    protected void assertCartRowFitsList() {
        ListView list = view(R.id.list_cart);
        View cost = row(R.id.list_cart, 0).findViewById(R.id.cost);
        int[] costAt = new int[2];
        int[] listAt = new int[2];
        cost.getLocationInWindow(costAt);
        list.getLocationInWindow(listAt);
        // Both positions are in window coordinates, so the right edges compare directly.
        assertTrue(costAt[0] + cost.getWidth() <= listAt[0] + list.getWidth());
    }

    /** Waits for a popup (DialogPopup / DialogPopupTwoButtons) and returns its message. */
    protected static String waitForPopup() {
        idleUntil("a popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
    }

    /** Clicks the OK button of the popup in view. */
    protected static void popupOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Runs what the click posted, such as a screen change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button, leaves for another screen before the reply comes, and waits until the reply has closed the loading box. */
    protected void leaveBeforeTheReply(int button, Fragment to) {
        view(button).performClick();
        // Right after the tap, the latest dialog is the loading box.
        Dialog loadingBox = ShadowDialog.getLatestDialog();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, to).commit();
        // The screen is gone at once, before the reply can arrive.
        activity.getSupportFragmentManager().executePendingTransactions();
        idleUntil("the reply", () -> !loadingBox.isShowing());
    }

    /** Posts a form straight to the backend stand-in, as a second device would. */
    protected static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields come in name, value pairs and only values are encoded. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:2002" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw IOException, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A verified account made on the backend; returns its access token. */
    protected static String account(String email, String password) throws Exception {
        String token = post("/register_from_email", "first_name", "Asha", "last_name", "Rao", "email", email,
                "password", password, "mobile", "+919876543210", "user_type", "1", "user_city", "Delhi", "age", "25-30")
                .getJSONObject("data").getString("access_token");
        // The code is read from the backend server, and the verified token is the one used
        // afterwards.
        return post("/otp_verification", "access_token", token, "otp_code", backend.lastOtp(email))
                .getJSONObject("data").getString("access_token");
    }

    /** Starts the app with a stored session, as after an earlier login, and waits for HomeSelect. */
    protected MainActivity signedIn(String email) throws Exception {
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account(email, "secret12"));
        launch();
        waitFor(com.brirovik.fragments.HomeSelect.class);
        return activity;
    }
}
