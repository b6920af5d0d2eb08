/*
 * Tests behaviour tied to the device rather than to one screen. It covers the push token
 * registered on launch and sent at login, and push broadcasts that GCMIntentService turns into
 * notification 100, whose intent opens a screen. It also covers update prompts driven by the
 * backend's release setting, and Back across the sign-in, menu, cart and booking screens. Helpers
 * wrap the common steps: fromHomeMenu and profileEditFromHome navigate, back presses Back and
 * waits for the expected fragment, and deliver runs a push the way the system would. noNewRelease
 * resets the backend's release after each test.
 */
package com.brirovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.brirovik.config.Config;
import com.brirovik.fragments.BookCart;
import com.brirovik.fragments.BookingDetails;
import com.brirovik.fragments.CancelBookings;
import com.brirovik.fragments.ForgetPassword;
import com.brirovik.fragments.HomeSelect;
import com.brirovik.fragments.LoginOrRegister;
import com.brirovik.fragments.LoginScreen;
import com.brirovik.fragments.Menu;
import com.brirovik.fragments.MyBookings;
import com.brirovik.fragments.OTP;
import com.brirovik.fragments.Offers;
import com.brirovik.fragments.Package;
import com.brirovik.fragments.Profile;
import com.brirovik.fragments.ProfileEdit;
import com.brirovik.fragments.RegisterScreen;
import com.brirovik.fragments.ServiceFeedBack;
import com.brirovik.fragments.SetDate;
import com.brirovik.fragments.UserCart;
import com.brirovik.fragments.VIPPromotion;
import com.brirovik.gcm.GCMIntentService;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowResolveInfo;

/** Push registration, push messages, update prompts, Back. */
public class DeviceTest extends AppTest {

    /**
     * The Google Cloud Messaging receive action; deliver broadcasts it with a JSON string in the
     * message extra.
     */
    private static final String PUSH = "com.google.android.c2dm.intent.RECEIVE";

    @After
    public void noNewRelease() {
        // Version 0, not critical, no message: undoes the release(2, ...) calls of the update
        // tests so their prompt does not appear in a later test.
        backend.release(0, false, "");
    }

    @Test
    public void pushTokenIsStoredAndSentWithTheNextLogin() throws Exception {
        // The account exists but is not signed in, so the launch ends at LoginOrRegister while
        // push registration runs in the background.
        account("token@example.com", "secret12");
        launch();
        idleUntil("the push token", () -> !Prefs.with(context()).getString(SharedPreferencesName.DEVICE_TOKEN, "").isEmpty());
        String token = Prefs.with(context()).getString(SharedPreferencesName.DEVICE_TOKEN, "");
        // The stored token must equal what GCM registration returns for the configured project
        // number.
        assertEquals(GoogleCloudMessaging.getInstance(context()).register(Config.getGCMProjectNumber()), token);

        loginButtons();
        click(R.id.login);
        waitFor(LoginScreen.class);
        ((EditText) view(R.id.userNameET)).setText("token@example.com");
        ((EditText) view(R.id.passwordET)).setText("secret12");
        click(R.id.loginEmail);
        waitFor(HomeSelect.class);
        // The backend has recorded the device token that the login request carried.
        assertEquals(token, backend.deviceToken("token@example.com"));
    }

    @Test
    public void pushMessageNotifiesAndOpensItsScreen() throws Exception {
        // The payload keys are title, Message and flag, and cart_id becomes the booking_id extra;
        // flag 1 leads to VIPPromotion.
        Notification n = deliver("{\"title\":\"VIP week\",\"Message\":\"Share your code\",\"flag\":1,\"cart_id\":\"7\"}");
        assertEquals("VIP week", shadowOf(n).getContentTitle());
        assertEquals("Share your code", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("7", open.getStringExtra("booking_id"));

        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account("vip@example.com", "secret12"));
        launch(open);
        waitFor(VIPPromotion.class);
        // Notification 100 is cancelled once the app opens it.
        assertNull("opening the app clears it", notifications().getNotification(100));
    }

    @Test
    public void ratingPushWithoutCartIdOpensFeedbackAndBadPushShowsNothing() throws Exception {
        // Without cart_id the intent still carries booking_id, as "", and that value reaches
        // ServiceFeedBack's arguments unchanged.
        Notification n = deliver("{\"title\":\"Rate us\",\"Message\":\"How was it?\",\"flag\":2}");
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("", open.getStringExtra("booking_id"));
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account("rate@example.com", "secret12"));
        launch(open);
        assertEquals("", waitFor(ServiceFeedBack.class).getArguments().getString("booking_id"));

        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertNull(deliver("not json"));
        // The service must release its wake lock even when the message fails to parse.
        assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void updatePromptOpensTheStorePage() throws Exception {
        // Release 2, not critical, so the prompt offers both Yes and No.
        backend.release(2, false, "Version 2 is out");
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account("update@example.com", "secret12"));
        launch();
        assertEquals("Version 2 is out", waitForPopup());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Yes opens the store through the market scheme.
        assertEquals("market://details?id=com.brirovik", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void criticalUpdateFallsBackToTheWebPageAndOptionalOneCanBeSkipped() throws Exception {
        backend.release(2, true, "Please update");
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account("critical@example.com", "secret12"));
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // nothing resolves, so the market link fails. Only the web URL has a resolver, registered
        // below, and the app must fall back to it.
        shadowOf((Application) context()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brirovik"));
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(web,
                ShadowResolveInfo.newResolveInfo("Browser", "com.example.browser", "com.example.browser.Main"));
        launch();
        assertEquals("Please update", waitForPopup());
        // A critical prompt is dismissed with OK; the app then opens the web page and finishes.
        popupOk();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        // A non-critical release on the next launch can be declined with No, which continues to
        // HomeSelect.
        backend.release(2, false, "Later maybe");
        launch();
        assertEquals("Later maybe", waitForPopup());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        waitFor(HomeSelect.class);
    }

    @Test
    public void backFromAScreenGoesHomeAndHomeOffersToExit() throws Exception {
        signedIn("back@example.com");
        fromHomeMenu(R.id.profile, Profile.class);
        back(HomeSelect.class);
        activity.onBackPressed();
        // Back on HomeSelect asks before exiting; Yes finishes the activity.
        assertEquals("Do you really want to exit the Application?", waitForPopup());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backThroughTheSignInScreens() throws Exception {
        // Registered directly on the backend and never verified, so logging in triggers the
        // verification prompt.
        post("/register_from_email", "first_name", "Ria", "last_name", "Sen", "email", "pending@example.com",
                "password", "secret12", "mobile", "+919876543210", "user_type", "1", "user_city", "Delhi", "age", "25-30");
        launch();
        loginButtons();
        click(R.id.login);
        waitFor(LoginScreen.class);
        click(R.id.forgetPassword);
        waitFor(ForgetPassword.class);
        back(LoginScreen.class);
        back(LoginOrRegister.class);
        loginButtons();
        click(R.id.register);
        waitFor(RegisterScreen.class);
        back(LoginOrRegister.class);
        loginButtons();
        click(R.id.login);
        waitFor(LoginScreen.class);
        ((EditText) view(R.id.userNameET)).setText("pending@example.com");
        ((EditText) view(R.id.passwordET)).setText("secret12");
        click(R.id.loginEmail);
        // Waits for a popup with a Yes button, so the login request's loading dialog is not
        // mistaken for the prompt.
        idleUntil("the verify prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        assertEquals("Your account verification is pending. Click Yes to verify", waitForPopup());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(OTP.class);
        // Back from OTP skips LoginScreen and lands on LoginOrRegister.
        back(LoginOrRegister.class);
    }

    @Test
    public void backThroughTheMenuScreens() throws Exception {
        signedIn("menu@example.com");
        profileEditFromHome();
        back(Profile.class);
        back(HomeSelect.class);
        fromHomeMenu(R.id.packages, Package.class);
        back(HomeSelect.class);
        // The offers button is clicked only once it is shown.
        idleUntil("the offers button", () -> view(R.id.shake).isShown());
        click(R.id.shake);
        waitFor(Offers.class);
        back(HomeSelect.class);
    }

    @Test
    public void backThroughTheCartScreens() throws Exception {
        String token = account("cart@example.com", "secret12");
        // A service put in the cart before launch gives HomeSelect a cart to open.
        post("/add_to_cart", "access_token", token, "service_id", "1", "service_type", "1", "cart_id", "0");
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, token);
        // An address chosen on an earlier visit.
        Prefs.with(context()).save(SharedPreferencesName.HOUSENO, "12");
        Prefs.with(context()).save(SharedPreferencesName.SECTOR, "Green Park");
        Prefs.with(context()).save(SharedPreferencesName.CITY, "Delhi");
        launch();
        waitFor(HomeSelect.class);
        idleUntil("the cart badge", () -> view(R.id.cart).isShown());
        click(R.id.cart);
        waitFor(UserCart.class);
        click(R.id.setDate);
        waitFor(SetDate.class);
        back(UserCart.class);
        // A date picked on an earlier visit.
        Prefs.with(context()).save(SharedPreferencesName.DATE_TIME, "Mon, 05 Jan 2026 08:30 AM");
        back(HomeSelect.class);
        click(R.id.cart);
        waitFor(UserCart.class);
        ((EditText) view(R.id.no_person)).setText("1");
        click(R.id.rateapp);
        waitFor(BookCart.class);
        click(R.id.moreoffer);
        waitFor(Offers.class);
        back(BookCart.class);
        back(UserCart.class);
        // Back from ProfileEdit leaves the back stack, which still holds the visit to SetDate, alone.
        back(HomeSelect.class);
        profileEditFromHome();
        int entries = activity.getSupportFragmentManager().getBackStackEntryCount();
        back(Profile.class);
        assertEquals(entries, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backThroughTheBookingScreens() throws Exception {
        signedIn("bookings@example.com");
        String token = Prefs.with(context()).getString(SharedPreferencesName.ACCESSTOKEN, "");
        // The booking is made on the backend after sign-in, so MyBookings finds it when opened.
        String cartId = post("/add_to_cart", "access_token", token, "service_id", "4", "service_type", "1", "cart_id", "0")
                .getJSONObject("data").getJSONObject("cart").getString("cart_id");
        post("/cart_booking", "access_token", token, "cart_id", cartId, "booking_date", "2026-01-05 03:00:00",
                "address", "12,Green Park,Delhi", "city", "Delhi", "number_of_persons", "1");
        fromHomeMenu(R.id.myBooking, MyBookings.class);
        // Waits for row 0 of listBookings to exist before clicking it.
        row(R.id.listBookings, 0).performClick();
        waitFor(BookingDetails.class);
        click(R.id.cancelBtn);
        waitForPopup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(CancelBookings.class);
        // Back retraces the chain in reverse: from CancelBookings to BookingDetails, then
        // MyBookings, then HomeSelect.
        back(BookingDetails.class);
        back(MyBookings.class);
        back(HomeSelect.class);
    }

    /** Home -> Menu -> the entry's screen. */
    private void fromHomeMenu(int entry, Class<? extends Fragment> screen) {
        // Waits for HomeSelect's bars first, so the menu button is tapped as a user would tap it.
        home();
        click(R.id.menuLay);
        waitFor(Menu.class);
        click(entry);
        waitFor(screen);
    }

    /** Home -> Menu -> Profile -> ProfileEdit. */
    private void profileEditFromHome() {
        fromHomeMenu(R.id.profile, Profile.class);
        // The edit entry appears only after Profile has loaded, hence the wait.
        idleUntil("the edit entry", () -> view(R.id.edit).isShown());
        click(R.id.edit);
        waitFor(ProfileEdit.class);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /** Waits for HomeSelect with its bars slid in, as a user sees it before tapping. */
    private void home() {
        waitFor(HomeSelect.class);
        // Treats bottomLayout being shown as the sign that the bars have slid in.
        idleUntil("the bars", () -> view(R.id.bottomLayout).isShown());
    }

    private void loginButtons() {
        waitFor(LoginOrRegister.class);
        idleUntil("the login button", () -> view(R.id.login).isShown());
    }

    /** Presses Back and waits for the screen it should lead to. */
    private void back(Class<? extends Fragment> to) {
        // Each Back is followed by waitFor, which fails the test if a different fragment ends up
        // on screen.
        activity.onBackPressed();
        waitFor(to);
    }

    private static ShadowNotificationManager notifications() {
        // Shadow of the system notification service, used to read posted notifications by id.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Sends a push broadcast, runs the service it starts as the system would, returns notification 100. */
    private static Notification deliver(String message) {
        // setPackage limits the broadcast to this app's receiver.
        context().sendBroadcast(new Intent(PUSH).setPackage(context().getPackageName()).putExtra("message", message));
        // Runs the receiver, which asks for GCMIntentService to be started.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services but does not run them, so the service is built and
        // started here with the recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        // The service stops itself once the message is handled, which marks the end of its work.
        idleUntil("the push to be handled", () -> shadowOf(service.get()).isStoppedBySelf());
        // Lets work that the service posted to the main thread run before the notification is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the message posted no notification.
        return notifications().getNotification(100);
    }
}
