/*
 * Drives MainActivity's account screens under Robolectric against the BackendServer that AppTest
 * runs on port 2002. Each test taps views as a user would and waits on the main looper for screens
 * and popups. It then checks what the screen shows and what the backend kept, read back through
 * post as a second device would. Most tests begin at signedIn with their own email, so each works
 * on a fresh account; fromMenu and entry walk from HomeSelect's menu button to a Menu entry, and
 * the failure tests swap the replies through backendAnswers.
 */
package com.brirovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovik.fragments.ChangePassword;
import com.brirovik.fragments.ContactClass;
import com.brirovik.fragments.Feedback;
import com.brirovik.fragments.HomeSelect;
import com.brirovik.fragments.Menu;
import com.brirovik.fragments.MyBookings;
import com.brirovik.fragments.Package;
import com.brirovik.fragments.Profile;
import com.brirovik.fragments.ProfileEdit;
import com.brirovik.fragments.VIPPromotion;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Profile, edit profile, change password, Menu, VIP promotion, contact and feedback. */
public class AccountTest extends AppTest {

    /**
     * status true with an empty data object, so a screen that reads its fields from data finds
     * none; the tests expect the PROBLEM popup for it.
     */
    private static final String LACKING_DATA = "{\"status\":true,\"data\":{}}";

    /**
     * The token signedIn stored; passing it to post reads the account as the server holds it.
     */
    private String token() {
        return Prefs.with(context()).getString(SharedPreferencesName.ACCESSTOKEN, "");
    }

    /** The user's way in: HomeSelect's menu button, then the Menu entry. */
    private void fromMenu(int entry, Class<? extends Fragment> screenClass) {
        // fromMenu expects HomeSelect as the current screen and taps only once its top bar is
        // visible.
        idleUntil("the home bar", () -> view(R.id.topBar).getVisibility() == View.VISIBLE);
        view(R.id.menuLay).performClick();
        entry(entry, screenClass);
    }

    /** Taps a Menu entry and waits for its screen and, where it has one, its content to fade in. */
    private void entry(int entry, Class<? extends Fragment> screenClass) {
        // view() searches the current fragment's view, so each lookup waits for the screen that
        // owns the id; tapping earlier would search the previous screen.
        waitFor(Menu.class);
        view(entry).performClick();
        waitFor(screenClass);
        // findViewById returns null on screens without a mainLayer, and those skip the fade-in
        // wait.
        View content = view(R.id.mainLayer);
        if (content != null) {
            idleUntil(screenClass.getSimpleName() + " content", () -> content.getVisibility() == View.VISIBLE);
        }
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Waits for a message popup (not the loading box) and closes it with OK; returns its message. */
    private static String popup() {
        // OK is pressed before returning, so the dialog is no longer showing and the next popup()
        // call waits for a new one instead of reading this one again.
        idleUntil("a popup", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.textMessage) != null;
        });
        String message = waitForPopup();
        popupOk();
        return message;
    }

    /**
     * Robolectric hands out started intents in order and removes each one it returns, so
     * consecutive calls see consecutive starts; the result is null when none is left.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void profileShowsCachedProfileAndEditIsKept() throws Exception {
        signedIn("profile@example.com");
        fromMenu(R.id.profile, Profile.class);
        // account() registered Asha Rao, age 25-30 and city Delhi; Profile shows the city in the
        // view with id gender.
        assertEquals("Asha Rao", text(R.id.name));
        assertEquals("profile@example.com", text(R.id.email));
        assertEquals("25-30", text(R.id.age_group));
        assertEquals("Delhi", text(R.id.gender));

        view(R.id.edit).performClick();
        waitFor(ProfileEdit.class);
        // The field shows ten digits while the account holds +919876543210; the saved value read
        // at the end carries +91 again (+919123456789).
        assertEquals("9876543210", text(R.id.mobile));
        type(view(R.id.Fname), "Meera");
        type(view(R.id.mobile), "9123456789");
        view(R.id.city).performClick();
        // Tapping city opens the picker dialog; position 2 of its list is the one the test expects
        // as Noida.
        ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandableListView);
        cities.performItemClick(null, 2, 2);
        assertEquals("Noida", text(R.id.city));
        // The same edit button, on ProfileEdit, saves and returns to Profile.
        view(R.id.edit).performClick();

        waitFor(Profile.class);
        assertEquals("Meera Rao", text(R.id.name));
        assertEquals("Noida", text(R.id.gender));
        // initial_call, posted with the same token, shows what the backend kept: the first name,
        // the mobile with its country code and the city.
        JSONObject kept = post("/initial_call", "access_token", token()).getJSONObject("data");
        assertEquals("Meera", kept.getString("first_name"));
        assertEquals("+919123456789", kept.getString("mobile"));
        assertEquals("Noida", kept.getString("user_city"));
    }

    @Test
    public void incompleteProfileIsSentToProfileEdit() throws Exception {
        // Registered with an empty age and no user_type, unlike account(), then verified with the
        // OTP the backend recorded.
        String token = post("/register_from_email", "first_name", "Ira", "last_name", "Sen", "email", "noage@example.com",
                "password", "secret12", "mobile", "+919876543210", "user_city", "Delhi", "age", "")
                .getJSONObject("data").getString("access_token");
        token = post("/otp_verification", "access_token", token, "otp_code", backend.lastOtp("noage@example.com"))
                .getJSONObject("data").getString("access_token");
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, token);
        // Launched with only that token stored, the app itself must spot the missing age and send
        // the user to ProfileEdit, with the city already filled.
        launch();
        assertEquals("Please set your age group and city in your profile.", popup());
        waitFor(ProfileEdit.class);
        assertEquals("", text(R.id.age));
        assertEquals("Delhi", text(R.id.city));
    }

    @Test
    public void profileEditRefusesInvalidNamePhoneAgeAndCity() throws Exception {
        signedIn("invalid@example.com");
        fromMenu(R.id.profile, Profile.class);
        view(R.id.edit).performClick();
        waitFor(ProfileEdit.class);

        type(view(R.id.Fname), "");
        // Five digits, short of ten; both fields get an error and no dialog of any kind, loading
        // box included, has opened, so no call was made.
        type(view(R.id.mobile), "98765");
        view(R.id.edit).performClick();
        assertEquals("Enter First Name", ((EditText) view(R.id.Fname)).getError().toString());
        assertEquals("Enter valid mobile number", ((EditText) view(R.id.mobile)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // Age and city come only from the pickers; one left unset is refused by the server.
        type(view(R.id.Fname), "Asha");
        type(view(R.id.mobile), "9876543210");
        // Name and mobile are now valid but the age is empty, so this time the request goes out
        // and the server's refusal comes back as a popup; the screen stays and the backend keeps
        // 25-30.
        type(view(R.id.age), "");
        view(R.id.edit).performClick();
        assertEquals("Please set your age group and city", popup());
        assertTrue(screen() instanceof ProfileEdit);
        assertEquals("25-30", post("/initial_call", "access_token", token()).getJSONObject("data").getString("age"));
    }

    @Test
    public void changePasswordWorksAtNextLogin() throws Exception {
        // Both checks log in directly against the backend: the new password works and the old one
        // no longer does.
        changePasswordFilledIn("password@example.com");
        view(R.id.save).performClick();
        assertEquals("Password changed successfully", popup());
        waitFor(Profile.class);
        assertTrue(post("/email_login", "email", "password@example.com", "password", "newpass99").getBoolean("status"));
        assertFalse(post("/email_login", "email", "password@example.com", "password", "secret12").getBoolean("status"));
    }

    @Test
    public void profileEditReportsAReplyLackingItsDataOrAFailedCallAndLeavingBeforeItIsSafe() throws Exception {
        signedIn("editreply@example.com");
        fromMenu(R.id.profile, Profile.class);
        view(R.id.edit).performClick();
        waitFor(ProfileEdit.class);
        reportsALackingOrFailedReplyAndIsSafeOnceLeft(R.id.edit);
    }

    @Test
    public void changePasswordReportsAReplyLackingItsDataOrAFailedCallAndLeavingBeforeItIsSafe() throws Exception {
        changePasswordFilledIn("passreply@example.com");
        reportsALackingOrFailedReplyAndIsSafeOnceLeft(R.id.save);
    }

    /** Signs email in and fills Change Password from secret12 to newpass99, up to the tap on Save. */
    private void changePasswordFilledIn(String email) throws Exception {
        signedIn(email);
        fromMenu(R.id.profile, Profile.class);
        view(R.id.changePassWord).performClick();
        waitFor(ChangePassword.class);
        type(view(R.id.currentPassword), "secret12");
        type(view(R.id.changePassWord), "newpass99");
        type(view(R.id.confirmPassWord), "newpass99");
    }

    /** The button's call answered without data, then not at all, then answered after the screen gave way to Profile. */
    private void reportsALackingOrFailedReplyAndIsSafeOnceLeft(int button) throws Exception {
        // Three rounds on one screen. A reply with empty data gives PROBLEM, and no server at all
        // gives the noInternet text. A reply arriving after the screen was replaced by a new
        // Profile must be handled without the old screen.
        backendAnswers(LACKING_DATA);
        view(button).performClick();
        assertEquals(PROBLEM, popup());
        popupOk();
        // A null body leaves nothing listening on port 2002, so the call fails to connect.
        backendAnswers(null);
        view(button).performClick();
        assertEquals(context().getString(R.string.noInternet), popup());
        popupOk();
        backendAnswers(LACKING_DATA);
        // leaveBeforeTheReply returns only after the reply closed the loading box, so the late
        // reply is handled while Profile is showing.
        leaveBeforeTheReply(button, new Profile());
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongCurrent() throws Exception {
        signedIn("wrongpass@example.com");
        fromMenu(R.id.profile, Profile.class);
        view(R.id.changePassWord).performClick();
        waitFor(ChangePassword.class);
        type(view(R.id.currentPassword), "secret12");
        type(view(R.id.changePassWord), "newpass99");
        type(view(R.id.confirmPassWord), "newpass98");
        view(R.id.save).performClick();
        assertEquals("New Passwords don't match.", popup());

        // The new-password field still holds newpass99, so only the current and confirm fields are
        // retyped; now the old password is what gets refused, and secret12 still logs in
        // afterwards.
        type(view(R.id.currentPassword), "notmine1");
        type(view(R.id.confirmPassWord), "newpass99");
        view(R.id.save).performClick();
        assertEquals("Old password is incorrect", popup());
        assertTrue(screen() instanceof ChangePassword);
        assertTrue(post("/email_login", "email", "wrongpass@example.com", "password", "secret12").getBoolean("status"));
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        signedIn("menu@example.com");
        idleUntil("the home bar", () -> view(R.id.topBar).getVisibility() == View.VISIBLE);
        view(R.id.menuLay).performClick();
        waitFor(Menu.class);
        // trim() drops whatever spacing the title puts around the name.
        assertEquals("Asha Rao", text(R.id.profileTitle).trim());
        // The menu button closes the menu to HomeSelect.
        view(R.id.menu).performClick();
        waitFor(HomeSelect.class);
        fromMenu(R.id.myBooking, MyBookings.class);
        // Each screen's menu button comes back to the menu.
        int[] entries = {R.id.profile, R.id.contact, R.id.feedback, R.id.VIPpromotion, R.id.packages};
        Class<?>[] screens = {Profile.class, ContactClass.class, Feedback.class, VIPPromotion.class, Package.class};
        // entries and screens pair by index, e.g. R.id.contact with ContactClass; each round
        // starts on the previous screen, whose menu button returns to Menu, and asSubclass turns
        // the Class<?> into the Fragment type entry needs.
        for (int i = 0; i < entries.length; i++) {
            view(R.id.menu).performClick();
            entry(entries[i], screens[i].asSubclass(Fragment.class));
        }
    }

    @Test
    public void vipPromotionSharesCodeAndAppliesPromoAndReferralCodes() throws Exception {
        // A second account's referral code, applied later as a promo code.
        String friendCode = post("/initial_call", "access_token", account("friend@example.com", "secret12"))
                .getJSONObject("data").getString("referral_code");
        signedIn("vip@example.com");
        fromMenu(R.id.VIPpromotion, VIPPromotion.class);
        String code = Prefs.with(context()).getString(SharedPreferencesName.REFERRALCODE, "");
        assertEquals(code, text(R.id.mycode));
        // Checked non-empty because contains on an empty code would pass for any share text.
        assertFalse(code.isEmpty());

        view(R.id.share_with_facebook).performClick();
        // The started intent is a chooser that carries the real share intent in EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        view(R.id.share_with_mail).performClick();
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        type(view(R.id.promoCode), "WELCOME100");
        view(R.id.apply).performClick();
        assertEquals("Rs.100 credits added to your account", popup());
        assertEquals("", text(R.id.promoCode));
        type(view(R.id.promoCode), friendCode);
        view(R.id.apply).performClick();
        assertEquals("Rs.100 credits added to your account", popup());
        // The promo code and the friend's referral code add Rs.100 each, so 100 + 100 = 200.
        assertEquals("200", post("/initial_call", "access_token", token()).getJSONObject("data").getString("credits"));

        // status false: a code used once already
        type(view(R.id.promoCode), "welcome100");
        // The lower-case form counts as the same code, already used; after a refusal the field
        // keeps the code, unlike after a success.
        view(R.id.apply).performClick();
        assertEquals("Promo code already used", popup());
        assertEquals("welcome100", text(R.id.promoCode));
        view(R.id.menu).performClick();
        waitFor(Menu.class);
        assertEquals("Credits: 200", text(R.id.credit));
    }

    @Test
    public void contactStartsCallMailAndWebIntents() throws Exception {
        signedIn("contact@example.com");
        fromMenu(R.id.contact, ContactClass.class);
        view(R.id.mobilelable).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        // The scheme-specific part of the dial intent's tel URI is the bare number.
        assertEquals("+915550100001", call.getData().getSchemeSpecificPart());
        view(R.id.maillable).performClick();
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@songbird.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        view(R.id.weblable).performClick();
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://songbird.example/", web.getDataString());
    }

    @Test
    public void feedbackIsSentAndEmptyOrRefusedFeedbackIsKept() throws Exception {
        signedIn("feedback@example.com");
        fromMenu(R.id.feedback, Feedback.class);
        view(R.id.send).performClick();
        assertEquals("Enter your feedback", ((EditText) view(R.id.feedbackEdittext)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(view(R.id.feedbackEdittext), "Lovely pedicure, thank you");
        view(R.id.send).performClick();
        assertEquals("Thank you for your feedback", popup());
        assertEquals("", text(R.id.feedbackEdittext));

        // status false: the session was ended on another device
        post("/user_logout", "access_token", token());
        type(view(R.id.feedbackEdittext), "Second note");
        view(R.id.send).performClick();
        assertEquals("Invalid access token", popup());
        assertEquals("Second note", text(R.id.feedbackEdittext));
    }

    @Test
    public void contactSurvivesNoDialerAndTheAppLeftOnItsWayOut() throws Exception {
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account("nodialer@example.com", "secret12"));
        // launchKept keeps the controller, so the test can pause, stop and resume the activity.
        ActivityController<MainActivity> app = launchKept();
        waitFor(HomeSelect.class);
        fromMenu(R.id.contact, ContactClass.class);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves, as on a device without a dialer; the two taps must
        // survive that.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.mobilelable).performClick();
        view(R.id.call_line2).performClick();
        // Home pressed while the screen slides out to the menu: the app stops before the slide ends.
        View bar = view(R.id.topBar);
        view(R.id.menu).performClick();
        // The activity stops right after the menu tap, and the looper then runs while it is
        // stopped until the top bar is gone.
        app.pause().stop();
        idleUntil("the slide out", () -> bar.getVisibility() == View.GONE);
        // Back in front, the app must show Menu, where the slide was heading.
        app.start().resume();
        waitFor(Menu.class);
    }

    @Test
    public void feedbackOnAFailedNetworkIsReportedAndKept() throws Exception {
        signedIn("feedbackdown@example.com");
        fromMenu(R.id.feedback, Feedback.class);
        type(view(R.id.feedbackEdittext), "Lovely pedicure");
        // With no server answering, the send fails; the noInternet popup appears and the feedback
        // text is kept.
        backendAnswers(null);
        view(R.id.send).performClick();
        assertEquals(context().getString(R.string.noInternet), popup());
        assertEquals("Lovely pedicure", text(R.id.feedbackEdittext));
    }
}
