/*
 * Drives MainActivity through the session flows against the backend. Each test seeds its state
 * either through backend calls (account, pending, post) or through Prefs, then launches, clicks
 * views and waits for fragments and popups. It asserts on the screen reached, the popup text and
 * the stored preferences. The local click idles the main looper after each tap, so a fragment
 * change or dialog that the tap posts has run before the next line checks it. Some tests make the
 * backend answer with unreadable text ("oops") or with null; the tests expect these to show
 * PROBLEM and the noInternet string. inBackground stops the activity while a reply is handled and
 * resumes it afterwards.
 */
package com.brirovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovik.fragments.ForgetPassword;
import com.brirovik.fragments.HomeSelect;
import com.brirovik.fragments.LoginOrRegister;
import com.brirovik.fragments.LoginScreen;
import com.brirovik.fragments.Menu;
import com.brirovik.fragments.MyBookings;
import com.brirovik.fragments.OTP;
import com.brirovik.fragments.RegisterScreen;
import com.brirovik.fragments.UserCart;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Session: launch, resume, email and Facebook login, register, OTP, forgot password, logout. */
public class SessionTest extends AppTest {

    /**
     * A missing key reads as "", so one assertion of "" covers both a cleared value and a value
     * that was never set.
     */
    private static String pref(String key) {
        return Prefs.with(context()).getString(key, "");
    }

    /**
     * Taps Yes on the most recent dialog, then drains the main looper so that the screen change or
     * finish it triggers is done before the caller asserts.
     */
    private static void popupYes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The idle after the click runs the work the listener posts, such as fragment transactions and
     * dialogs. ShoppingTest's click has no such idle and relies on a wait after it.
     */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text with no looper idle; the value only matters when a later click submits the
     * form.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns null when the field has no error, so a test can tell an unflagged field from one
     * flagged with a message.
     */
    private String error(int id) {
        CharSequence e = ((TextView) view(id)).getError();
        return e == null ? null : e.toString();
    }

    /** LoginOrRegister's login (or register) button, once the buttons show. */
    private void open(int button) {
        waitFor(LoginOrRegister.class);
        // Tapping before the buttons are visible would hit them while they are still hidden; this
        // is the same condition LaunchTest waits on.
        idleUntil("the buttons", () -> view(R.id.login).getVisibility() == View.VISIBLE);
        click(button);
    }

    /**
     * Starts a fresh launch and taps login, returning once LoginScreen is current; the email,
     * Facebook and forgot-password tests start from here.
     */
    private void loginScreen() {
        launch();
        open(R.id.login);
        waitFor(LoginScreen.class);
    }

    /** Picks entries of the city and age pickers. */
    private void pickCityAndAge(int city, int age) {
        // Each pair holds the view that opens a picker and the list position to pick. The first
        // pair is the city picker, whose choice shows in R.id.age (position 0 gives "Delhi" in the
        // register test); the second is the age picker. Each dialog is read right after the click
        // that opened it.
        for (int[] p : new int[][] {{R.id.age_layout, city}, {R.id.age_layout2, age}}) {
            click(p[0]);
            // Clicking through the ListView shadow fires the item-click listener as a tap would,
            // which closes the choice into the form.
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandableListView)).performItemClick(p[1]);
        }
    }

    /** An account on the backend whose verification is pending; returns its token. */
    private static String pending(String email) throws Exception {
        // Registers through the backend without the app, so the account exists but is unverified.
        // Only data.access_token is returned; the OTP tests store it under "actoken".
        return post("/register_from_email", "first_name", "Mira", "last_name", "Sen", "email", email, "password", "secret12",
                "mobile", "+919876543210", "user_city", "Noida", "age", "18-24").getJSONObject("data").getString("access_token");
    }

    /** Opens the registration form and fills it in. */
    private void registrationOf(String email) {
        // Expects a launched activity showing LoginOrRegister. The form is filled but not
        // submitted, so each caller chooses how the submit and its reply happen.
        open(R.id.register);
        waitFor(RegisterScreen.class);
        type(R.id.firtNameET, "Neha");
        type(R.id.lastNameET, "Gupta");
        type(R.id.emailET, email);
        type(R.id.passwordET, "secret12");
        type(R.id.ConfirmPasswordET, "secret12");
        type(R.id.mobileET, "9876543210");
        pickCityAndAge(0, 2);
    }

    /** Taps the button, keeps the app in the background until the reply is handled, then brings it back. */
    private void inBackground(ActivityController<MainActivity> app, int button, BooleanSupplier handled) {
        // The click sends the request, and the pause and stop come right after it, so the reply is
        // handled while the activity is stopped. Because the UI can't be checked then, handled
        // must look at a stored side effect such as a pref. Resuming afterwards lets the caller
        // wait for the next screen.
        view(button).performClick();
        app.pause().stop();
        idleUntil("the reply", handled);
        app.start().resume();
    }

    private static void facebookAccount(String id, String email) {
        // Sets the account LoginManager reports when loginFB is tapped. The token is "fb-" plus
        // the id. The email decides whether the backend sees a known, an unverified or a new
        // account.
        LoginManager.setSignedInAccount("fb-" + id, "{\"id\":\"" + id + "\",\"first_name\":\"Kiran\",\"last_name\":\"Das\","
                + "\"email\":\"" + email + "\",\"gender\":\"female\"}");
    }

    @Test
    public void launchExtrasOpenTheirScreensAndBackAsksToExit() throws Exception {
        signedIn("launch@example.com");
        // The "bookings" extra picks the first screen after sign-in: 100 gives MyBookings, 300
        // UserCart and 200 HomeSelect, as the waits assert.
        launch(new Intent(context(), MainActivity.class).putExtra("bookings", 100));
        waitFor(MyBookings.class);
        launch(new Intent(context(), MainActivity.class).putExtra("bookings", 300));
        waitFor(UserCart.class);
        launch(new Intent(context(), MainActivity.class).putExtra("bookings", 200));
        waitFor(HomeSelect.class);
        // Back on HomeSelect asks before exiting, and Yes finishes the activity.
        activity.onBackPressed();
        assertEquals("Do you really want to exit the Application?", waitForPopup());
        popupYes();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeCachesTheSessionAndOpensHome() throws Exception {
        signedIn("resume@example.com");
        // After signedIn, the prefs hold what the session resume cached: the first name, the
        // services list under data.services, the offers JSON and an empty card list.
        assertEquals("Asha", pref(SharedPreferencesName.F_NAME));
        assertTrue(new JSONObject(pref(SharedPreferencesName.SERVICE)).getJSONObject("data").has("services"));
        assertTrue(pref(SharedPreferencesName.OFFER_CODE).startsWith("{ \"offers\":[{"));
        assertEquals("{ cards:[]}", pref(SharedPreferencesName.CARD));
    }

    @Test
    public void resumeWithAnOngoingBookingOpensMyBookings() throws Exception {
        String token = account("ongoing@example.com", "secret12");
        // Builds a booking through the backend: one service goes into a new cart (cart_id 0), that
        // cart is booked, and its status is then set to ONGOING. The assert on setBookingStatus
        // makes sure the status took effect before launching.
        int cartId = post("/add_to_cart", "access_token", token, "service_id", "1", "cart_id", "0")
                .getJSONObject("data").getJSONObject("cart").getInt("cart_id");
        post("/cart_booking", "access_token", token, "cart_id", "" + cartId, "booking_date", "2030-01-05 03:00:00",
                "address", "12,Sector 5,Delhi");
        assertTrue(backend.setBookingStatus(cartId, BackendServer.ONGOING));
        // Only the token is stored, so the launch goes through the resume call, which opens
        // MyBookings for an ongoing booking rather than Home.
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, token);
        launch();
        waitFor(MyBookings.class);
    }

    @Test
    public void resumeWithARejectedTokenClearsItAndShowsTheButtons() {
        // The backend doesn't know this token. The assert after waitForPopup shows the app has
        // already cleared it while the popup is still open.
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, "stale-token");
        launch();
        assertEquals("Invalid access token", waitForPopup());
        assertEquals("", pref(SharedPreferencesName.ACCESSTOKEN));
        popupOk();
        idleUntil("the buttons", () -> view(R.id.login).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emailLoginOpensHome() throws Exception {
        account("login@example.com", "secret12");
        loginScreen();
        type(R.id.userNameET, "login@example.com");
        type(R.id.passwordET, "secret12");
        click(R.id.loginEmail);
        waitFor(HomeSelect.class);
        assertEquals("login@example.com", pref(SharedPreferencesName.EMAIL));
        assertEquals("email", pref(SharedPreferencesName.LOGIN_VIA));
        assertNotEquals("", pref(SharedPreferencesName.ACCESSTOKEN));
    }

    @Test
    public void emailLoginRefusesBadFieldsAndWrongPasswordAndGoesBack() throws Exception {
        account("rules@example.com", "secret12");
        loginScreen();
        // With both fields empty, only the email error shows. Each click reports one fault, in
        // this order: email empty, email malformed, password empty.
        click(R.id.loginEmail);
        assertEquals("Enter Email", error(R.id.userNameET));
        // "rules@example" has no dot in its domain, and the app rejects it as Invalid Email.
        type(R.id.userNameET, "rules@example");
        click(R.id.loginEmail);
        assertEquals("Invalid Email", error(R.id.userNameET));
        type(R.id.userNameET, "rules@example.com");
        click(R.id.loginEmail);
        assertEquals("Enter Password", error(R.id.passwordET));
        // getLatestDialog being null means no dialog of any kind has opened yet, so none of the
        // three refusals sent a request.
        assertNull("no call (no loading box) yet", ShadowDialog.getLatestDialog());
        // A wrong password does reach the backend, and its refusal comes back as a popup rather
        // than as a field error.
        type(R.id.passwordET, "wrong12");
        click(R.id.loginEmail);
        assertEquals("Invalid email or password", waitForPopup());
        popupOk();
        click(R.id.back);
        waitFor(LoginOrRegister.class);
    }

    /** Email login (type 17) and Facebook login (type 15) of an unverified account both lead to OTP. */
    @Test
    public void loginOfAnUnverifiedAccountOffersVerification() throws Exception {
        // Creates the unverified account through the backend; the same email is then used for both
        // the email route and the Facebook route.
        pending("unverified@example.com");
        loginScreen();
        type(R.id.userNameET, "unverified@example.com");
        type(R.id.passwordET, "secret12");
        click(R.id.loginEmail);
        assertEquals("Your account verification is pending. Click Yes to verify", waitForPopup());
        popupYes();
        waitFor(OTP.class);
        // Back from OTP lands on LoginOrRegister, so the login button has to be opened again
        // before the Facebook try.
        activity.onBackPressed();
        open(R.id.login);
        waitFor(LoginScreen.class);
        facebookAccount("502", "unverified@example.com");
        click(R.id.loginFB);
        assertEquals("Your account verification is pending. Click Yes to verify", waitForPopup());
        popupYes();
        waitFor(OTP.class);
    }

    @Test
    public void facebookLoginOpensHome() throws Exception {
        account("fb@example.com", "secret12");
        facebookAccount("501", "fb@example.com");
        loginScreen();
        // The account already exists under this email, so the Facebook login goes straight to
        // Home. F_NAME is then taken from the Facebook profile ("Kiran").
        click(R.id.loginFB);
        waitFor(HomeSelect.class);
        assertEquals("fb", pref(SharedPreferencesName.LOGIN_VIA));
        assertEquals("Kiran", pref(SharedPreferencesName.F_NAME));
    }

    @Test
    public void facebookLoginOfAnUnknownEmailLeadsToAPrefilledRegistration() {
        // No backend account has this email. The app asks for a full registration, prefills it
        // from the profile and hides the password, so only the mobile, city and age are filled in.
        facebookAccount("503", "fbnew@example.com");
        loginScreen();
        click(R.id.loginFB);
        assertEquals("Complete your full Registration", waitForPopup());
        popupOk();
        waitFor(RegisterScreen.class);
        assertEquals("Kiran", text(R.id.firtNameET));
        assertEquals("fbnew@example.com", text(R.id.emailET));
        assertEquals(View.GONE, view(R.id.passwordET).getVisibility());
        type(R.id.mobileET, "9876543210");
        pickCityAndAge(1, 2);
        // The submit leads to OTP, as an email registration does.
        click(R.id.RegisterEmail);
        waitFor(OTP.class);
    }

    @Test
    public void registerOpensOtpAndBackClearsTheForm() {
        launch();
        open(R.id.register);
        waitFor(RegisterScreen.class);
        type(R.id.firtNameET, "Neha");
        type(R.id.lastNameET, "Gupta");
        type(R.id.emailET, "neha@example.com");
        type(R.id.passwordET, "secret12");
        type(R.id.ConfirmPasswordET, "secret12");
        type(R.id.mobileET, "9876543210");
        pickCityAndAge(0, 2);
        assertEquals("Delhi", text(R.id.age));
        click(R.id.RegisterEmail);
        waitFor(OTP.class);
        // to_otp set to 1 marks a pending OTP; it is the same flag the pending-OTP test stores
        // before launching. The temporary email is kept, but t_PWD stays empty.
        assertEquals(1, Prefs.with(context()).getInt("to_otp", 0));
        assertEquals("neha@example.com", pref(SharedPreferencesName.t_EMAIL));
        assertEquals("the password is not stored", "", pref(SharedPreferencesName.t_PWD));
        // Back from OTP shows the kept form; Back from the form clears it.
        activity.onBackPressed();
        waitFor(RegisterScreen.class);
        assertEquals("Neha", text(R.id.firtNameET));
        // The field still holds secret12 even though t_PWD is empty, so this value doesn't come
        // from that pref.
        assertEquals("secret12", text(R.id.passwordET));
        activity.onBackPressed();
        waitFor(LoginOrRegister.class);
        // The temporary prefs are emptied only by this second Back, the one that leaves the form.
        assertEquals("", pref(SharedPreferencesName.t_F_NAME));
        assertEquals("", pref(SharedPreferencesName.t_EMAIL));
    }

    @Test
    public void registerRefusesBadFieldsBeforeAnyCall() {
        launch();
        open(R.id.register);
        waitFor(RegisterScreen.class);
        type(R.id.firtNameET, "Ravi");
        type(R.id.lastNameET, "Kumar");
        type(R.id.emailET, "ravi@example.com");
        type(R.id.passwordET, "secret12");
        // Two faults are entered at once: a five-digit mobile and passwords that don't match. The
        // mobile field error shows first, and the mismatch appears as a popup only after the
        // mobile is corrected.
        type(R.id.ConfirmPasswordET, "secret34");
        type(R.id.mobileET, "98765");
        pickCityAndAge(1, 1);
        click(R.id.RegisterEmail);
        assertEquals("Enter valid mobile number", error(R.id.mobileET));
        type(R.id.mobileET, "9876543210");
        click(R.id.RegisterEmail);
        assertEquals("Passwords don't match.", waitForPopup());
        // lastOtp is still null, so no registration reached the backend for this email.
        assertNull(backend.lastOtp("ravi@example.com"));
    }

    /** OTP, reached through a resume with a stored pending OTP. */
    @Test
    public void pendingOtpResumesAtOtpWhichVerifies() throws Exception {
        // actoken holds the pending account's token, and to_otp 1 makes the launch open OTP
        // directly.
        Prefs.with(context()).save("actoken", pending("otp@example.com"));
        Prefs.with(context()).save("to_otp", 1);
        launch();
        waitFor(OTP.class);
        // A guessed code, which the backend refuses, as the assertion shows; real codes are only
        // read through lastOtp.
        type(R.id.ConfirmPasswordET, "0000");
        click(R.id.scheduleOnlyLayout);
        assertEquals("Invalid verification code", waitForPopup());
        popupOk();
        // The old code is kept so the test can check that resend issued a different one, and then
        // the new code is typed.
        String first = backend.lastOtp("otp@example.com");
        click(R.id.resendOtp);
        assertEquals("OTP sent again", waitForPopup());
        popupOk();
        assertNotEquals(first, backend.lastOtp("otp@example.com"));
        type(R.id.ConfirmPasswordET, backend.lastOtp("otp@example.com"));
        click(R.id.scheduleOnlyLayout);
        waitFor(HomeSelect.class);
        // to_otp falls back to 0 once the code is verified; the default of 1 makes sure a missing
        // key would fail here.
        assertEquals(0, Prefs.with(context()).getInt("to_otp", 1));
        assertEquals("otp@example.com", pref(SharedPreferencesName.EMAIL));
        assertNotEquals("", pref(SharedPreferencesName.ACCESSTOKEN));
    }

    @Test
    public void forgotPasswordChecksTheEmailThenShowsTheServerMessage() throws Exception {
        account("forgot@example.com", "secret12");
        loginScreen();
        click(R.id.forgetPassword);
        waitFor(ForgetPassword.class);
        // "forgot@" fails the local email check, so no call is made.
        type(R.id.email, "forgot@");
        click(R.id.submitt);
        assertEquals("Invalid Email", error(R.id.email));
        // An address the backend doesn't know comes back as the server's message in a popup.
        type(R.id.email, "nobody@example.com");
        click(R.id.submitt);
        assertEquals("Email not registered", waitForPopup());
        popupOk();
        type(R.id.email, "forgot@example.com");
        click(R.id.submitt);
        assertEquals("A new password has been sent to your email", waitForPopup());
        // The success popup carries "SUCCESS!" as its head, as well as its message.
        assertEquals("SUCCESS!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textHead)).getText().toString());
        // The old password no longer logs in, which shows the backend replaced it.
        assertFalse(post("/email_login", "email", "forgot@example.com", "password", "secret12").getBoolean("status"));
    }

    @Test
    public void logoutFromTheMenuClearsTheSession() throws Exception {
        // The token is taken before logout so it can be tried against the backend afterwards.
        String token = menuOpenedAs("logout@example.com");
        click(R.id.logout);
        assertEquals("Do you really want to logout?", waitForPopup());
        popupYes();
        waitFor(LoginOrRegister.class);
        assertEquals("", pref(SharedPreferencesName.ACCESSTOKEN));
        // The old token now fails initial_call, so the logout reached the server and wasn't only
        // cleared locally.
        assertFalse(post("/initial_call", "access_token", token).getBoolean("status"));
    }

    @Test
    public void registrationReportsAnUnreadableReplyAndLeavingBeforeItIsSafe() throws Exception {
        launch();
        registrationOf("early@example.com");
        // Every call from here on gets "oops", a body that isn't JSON, and the submit reports it
        // with PROBLEM.
        backendAnswers("oops");
        click(R.id.RegisterEmail);
        assertEquals(PROBLEM, waitForPopup());
        popupOk();
        // Presses the same submit again and moves to a new LoginOrRegister before the reply is
        // handled.
        leaveBeforeTheReply(R.id.RegisterEmail, new LoginOrRegister());
    }

    @Test
    public void signUpGoesOnWhenItsRepliesArriveInTheBackground() {
        // launchKept hands back the controller that inBackground needs to pause, stop and resume
        // the activity.
        ActivityController<MainActivity> app = launchKept();
        registrationOf("away@example.com");
        // to_otp turning 1 is the sign that the registration reply was handled while the activity
        // was stopped.
        inBackground(app, R.id.RegisterEmail, () -> Prefs.with(context()).getInt("to_otp", 0) == 1);
        waitFor(OTP.class);
        type(R.id.ConfirmPasswordET, backend.lastOtp("away@example.com"));
        // A non-empty access token is the sign that the verification reply was handled while the
        // activity was stopped.
        inBackground(app, R.id.scheduleOnlyLayout, () -> !pref(SharedPreferencesName.ACCESSTOKEN).isEmpty());
        waitFor(HomeSelect.class);
    }

    @Test
    public void otpCallsLeftFailedOrUnreadableAreSafeAndReported() throws Exception {
        // Three rounds follow: leaving before the reply, a failed call (null) and an unreadable
        // reply. Verify and resend are each checked to report the failure. After leaving, each
        // round relaunches, and the launch opens OTP again, since the stored token and to_otp are
        // still there.
        Prefs.with(context()).save("actoken", pending("otpoff@example.com"));
        Prefs.with(context()).save("to_otp", 1);
        launch();
        waitFor(OTP.class);
        type(R.id.ConfirmPasswordET, backend.lastOtp("otpoff@example.com"));
        leaveBeforeTheReply(R.id.scheduleOnlyLayout, new RegisterScreen());
        launch();
        waitFor(OTP.class);
        // From here every call fails, so both verify and resend must show the noInternet string.
        backendAnswers(null);
        type(R.id.ConfirmPasswordET, "1234");
        click(R.id.scheduleOnlyLayout);
        assertEquals(context().getString(R.string.noInternet), waitForPopup());
        popupOk();
        click(R.id.resendOtp);
        assertEquals(context().getString(R.string.noInternet), waitForPopup());
        popupOk();
        leaveBeforeTheReply(R.id.scheduleOnlyLayout, new RegisterScreen());
        launch();
        waitFor(OTP.class);
        // The next round answers with a non-JSON body, which both calls report as PROBLEM.
        backendAnswers("oops");
        type(R.id.ConfirmPasswordET, "1234");
        click(R.id.scheduleOnlyLayout);
        assertEquals(PROBLEM, waitForPopup());
        popupOk();
        click(R.id.resendOtp);
        assertEquals(PROBLEM, waitForPopup());
    }

    @Test
    public void resumeReportsAMalformedReply() throws Exception {
        // A token is stored so that the launch makes the resume call, whose "oops" reply must be
        // reported as PROBLEM.
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, "some-token");
        backendAnswers("oops");
        launch();
        assertEquals(PROBLEM, waitForPopup());
    }

    @Test
    public void closingTheAppDuringTheSessionCheckIsSafe() throws Exception {
        // A stored device token makes the session check send it. The backend recording it for the
        // account is the sign that the check's request has arrived.
        Prefs.with(context()).save(SharedPreferencesName.DEVICE_TOKEN, "device-17");
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account("closed@example.com", "secret12"));
        ActivityController<MainActivity> app = launchKept();
        idleUntil("the session check", () -> !backend.deviceToken("closed@example.com").isEmpty());
        // The activity is destroyed while the reply may still be pending. The looper then keeps
        // running for one second of wall time so a late reply is processed; the test ends without
        // an assertion after that.
        app.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        idleUntil("its reply", () -> System.currentTimeMillis() > end);
    }

    /** A session stored meanwhile, as a login that saved its token but stopped short of Home leaves it. */
    @Test
    public void backFromLoginScreenWithAStoredSessionOpensHome() throws Exception {
        loginScreen();
        // The token is stored after LoginScreen has opened, so Back finds a session and goes to
        // Home rather than LoginOrRegister.
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account("kept@example.com", "secret12"));
        activity.onBackPressed();
        waitFor(HomeSelect.class);
    }

    @Test
    public void facebookLoginReportsAProfileOrReplyItCannotRead() throws Exception {
        // The profile has no email, so the app can't read it, reports PROBLEM and closes its
        // loading box. The second try has an email, but the backend reply can't be read.
        LoginManager.setSignedInAccount("fb-504", "{\"id\":\"504\",\"first_name\":\"Kiran\",\"last_name\":\"Das\"}");
        loginScreen();
        click(R.id.loginFB);
        assertEquals(PROBLEM, waitForPopup());
        popupOk();
        // Every dialog shown so far is checked rather than only the latest, since the loading box
        // and the popup are both dialogs.
        assertFalse("the loading box is closed", ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        backendAnswers("oops");
        facebookAccount("504", "kiran@example.com");
        click(R.id.loginFB);
        assertEquals(PROBLEM, waitForPopup());
    }

    @Test
    public void facebookLoginReportsAFailedCall() throws Exception {
        facebookAccount("505", "kiran@example.com");
        loginScreen();
        // The account is set before the launch, and only the login call meets the failed backend.
        backendAnswers(null);
        click(R.id.loginFB);
        assertEquals(context().getString(R.string.noInternet), waitForPopup());
    }

    @Test
    public void facebookLoginGoesOnWhenItsReplyArrivesInTheBackground() throws Exception {
        account("fbaway@example.com", "secret12");
        facebookAccount("506", "fbaway@example.com");
        ActivityController<MainActivity> app = launchKept();
        open(R.id.login);
        waitFor(LoginScreen.class);
        // A non-empty token after the background reply shows that the Facebook login finished
        // while the activity was stopped.
        inBackground(app, R.id.loginFB, () -> !pref(SharedPreferencesName.ACCESSTOKEN).isEmpty());
        waitFor(HomeSelect.class);
    }

    @Test
    public void forgotPasswordReportsAMalformedOrFailedReplyStaysAndIsSafeOnceLeft() throws Exception {
        loginScreen();
        click(R.id.forgetPassword);
        waitFor(ForgetPassword.class);
        // The email stays typed between submits. An unreadable reply and then a failed call each
        // show their popup, and ForgetPassword stays open, since the activity isn't finishing.
        backendAnswers("oops");
        type(R.id.email, "forgot@example.com");
        click(R.id.submitt);
        assertEquals(PROBLEM, waitForPopup());
        popupOk();
        backendAnswers(null);
        click(R.id.submitt);
        assertEquals(context().getString(R.string.noInternet), waitForPopup());
        popupOk();
        assertFalse(activity.isFinishing());
        // The final submit is left for a new LoginScreen before its reply arrives.
        leaveBeforeTheReply(R.id.submitt, new LoginScreen());
    }

    @Test
    public void logoutReportsAFailedCallAndKeepsTheSession() throws Exception {
        String token = menuOpenedAs("logoutoff@example.com");
        backendAnswers(null);
        click(R.id.logout);
        // The confirm popup's text isn't checked here, since the logout test does that; only Yes
        // is needed.
        waitForPopup();
        popupYes();
        assertEquals(context().getString(R.string.noInternet), waitForPopup());
        // After the failed call the stored token is unchanged, so the user stays signed in.
        assertEquals(token, pref(SharedPreferencesName.ACCESSTOKEN));
    }

    /** Signs email in, opens Menu from home and returns the session's access token. */
    private String menuOpenedAs(String email) throws Exception {
        signedIn(email);
        String token = pref(SharedPreferencesName.ACCESSTOKEN);
        // Waits for the top bar before tapping menuLay, as a user would see it on Home.
        idleUntil("the home bar", () -> view(R.id.topBar).getVisibility() == View.VISIBLE);
        click(R.id.menuLay);
        waitFor(Menu.class);
        return token;
    }
}
