/*
 * Drives the booking screens end to end under Robolectric. Each test creates an account and
 * bookings directly on the backend through post() and book(), as a second device would. It then
 * launches MainActivity, clicks through MyBookings, BookingDetails, CancelBookings and
 * ServiceFeedBack, and asserts on list rows, detail fields and popup texts after waiting with
 * idleUntil and waitFor. Before every test the default time zone is set to India, and it is
 * restored afterwards, so the UTC time that book() sends renders as LOCAL_DATE. Error paths come
 * from backendAnswers, which makes the backend return a given body for the requests that follow,
 * or fail as a network would when given null.
 */
package com.brirovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirovik.fragments.BookingDetails;
import com.brirovik.fragments.CancelBookings;
import com.brirovik.fragments.HomeSelect;
import com.brirovik.fragments.Menu;
import com.brirovik.fragments.MyBookings;
import com.brirovik.fragments.ServiceFeedBack;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.ServiceMyBooking;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import backend.BackendServer;

/** My bookings (with the polling service), booking details and cancellation, service rating. */
public class BookingsTest extends AppTest {

    /**
     * book() sends this as booking_date. India is 5 h 30 min ahead of UTC, so 03:00 becomes 08:30
     * AM on the same day, which is LOCAL_DATE and what the list and details must show.
     */
    private static final String UTC_DATE = "2026-01-05 03:00:00";
    private static final String LOCAL_DATE = "Mon, 05 Jan 2026 08:30 AM";
    /**
     * Compared character for character with the noBooking text, so it has to match the app's
     * string exactly, line break included.
     */
    private static final String UNFETCHED = "Unable to fetch data.\nPleasec check your internet connection and try again.";
    /**
     * The default zone seen before the test, kept so restoreZone can put it back.
     */
    private TimeZone zone;

    @Before
    public void india() {
        zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so the @After below must restore it or later test
        // classes would format dates in India time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Returns "" when no token is saved; callers use it only after signedIn or after saving the
     * account's token.
     */
    private static String token() {
        return Prefs.with(context()).getString(SharedPreferencesName.ACCESSTOKEN, "");
    }

    /** Adds one service to a new cart and books it, as a second device would; returns the cart id. */
    private static int book(String token, String serviceId) throws Exception {
        // cart_id "0" asks for a new cart; the id the backend assigns is read from
        // data.cart.cart_id and reused for the booking call.
        String cartId = post("/add_to_cart", "access_token", token, "service_id", serviceId, "service_type", "1",
                "cart_id", "0").getJSONObject("data").getJSONObject("cart").getString("cart_id");
        // Fails the test at once if the backend refuses the booking, so later assertions never run
        // against a booking that was not made.
        assertTrue(post("/cart_booking", "access_token", token, "cart_id", cartId, "booking_date", UTC_DATE,
                "address", "12,Green Park,Delhi", "city", "Delhi", "number_of_persons", "1").getBoolean("status"));
        // Parsed to int because setBookingStatus takes the cart id as a number.
        return Integer.parseInt(cartId);
    }

    private ListView list() {
        return view(R.id.listBookings);
    }

    private View row(int i) {
        // Rows appear only after the asynchronous fetch and layout, so this waits until the
        // ListView has more than i children. getChildAt counts laid-out children, so i is a
        // visible position.
        idleUntil("booking row " + i, () -> list().getChildCount() > i);
        return list().getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for a message popup (not the loading box) and returns its message. */
    private static String message() {
        // A loading dialog lacks R.id.textMessage, so requiring that view keeps the wait from
        // stopping on the spinner shown while a request runs.
        idleUntil("a message popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);
        return waitForPopup();
    }

    /** HomeSelect's menu (once its bar has slid in) -> Menu -> My Bookings. */
    private MyBookings openMyBookings() {
        idleUntil("HomeSelect's top bar", () -> view(R.id.topBar).getVisibility() == View.VISIBLE);
        view(R.id.menuLay).performClick();
        waitFor(Menu.class);
        view(R.id.myBooking).performClick();
        return waitFor(MyBookings.class);
    }

    @Test
    public void myBookingsListsUpcomingAndPastAndFollowsThePoll() throws Exception {
        signedIn("list@example.com");
        // Once marked completed, this first booking belongs to the past tab, which leaves only the
        // pending service-7 booking in upcoming; hence the count of 1.
        int done = book(token(), "1");
        backend.setBookingStatus(done, BackendServer.COMPLETED);
        book(token(), "7");
        openMyBookings();
        View upcoming = row(0);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(LOCAL_DATE, text(upcoming, R.id.dateTxt));
        assertEquals("Pending", text(upcoming, R.id.statusTxt));
        // Rs.350 is the backend's price for service 7; the nested cartItemsList shows that one
        // service's name.
        assertEquals("Rs.350", text(upcoming, R.id.costTxt));
        assertEquals("Full Arms Wax - Rica", text(((ListView) upcoming.findViewById(R.id.cartItemsList)).getChildAt(0), R.id.text));

        // ServiceMyBooking, started by the screen, polls my_booking_cart and broadcasts it to the list.
        Intent started = shadowOf((Application) context()).getNextStartedService();
        // Robolectric only records started services, so the test checks which one was requested
        // and then runs it itself with the same intent.
        assertEquals(ServiceMyBooking.class.getName(), started.getComponent().getClassName());
        // Booked before the service starts, so its first poll returns two upcoming bookings and
        // the broadcast must grow the list from 1 row to 2.
        book(token(), "9");
        ServiceController<ServiceMyBooking> poll = Robolectric.buildService(ServiceMyBooking.class, started).create().startCommand(0, 1);
        try {
            idleUntil("the polled booking", () -> list().getAdapter().getCount() == 2);
        } finally {
            // Destroyed in finally so the service stops polling even when the wait times out.
            poll.destroy();
        }

        view(R.id.past).performClick();
        idleUntil("the past tab", () -> list().getAdapter().getCount() == 1);
        // The completed booking of service 1, priced Rs.500.
        assertEquals("Completed", text(row(0), R.id.statusTxt));
        assertEquals("Rs.500", text(row(0), R.id.costTxt));
    }

    @Test
    public void cancellingWithAReasonTakesTheBookingOutOfUpcoming() throws Exception {
        // With an ongoing booking, resuming the session opens MyBookings straight away.
        String token = account("cancel@example.com", "secret12");
        // The ongoing booking of service 5 makes resuming the session open MyBookings; the pending
        // booking of service 4, at Rs.1999, is row 0.
        backend.setBookingStatus(book(token, "5"), BackendServer.ONGOING);
        book(token, "4");
        // Saving the token before launch makes the app resume a signed-in session instead of
        // showing sign-in.
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, token);
        launch();
        waitFor(MyBookings.class);
        row(0).performClick();
        BookingDetails details = waitFor(BookingDetails.class);
        assertEquals(LOCAL_DATE, details.dateText.getText().toString());
        assertEquals("Pending", details.statusText.getText().toString());
        assertEquals("Rs.1999", details.finalPriceTxt.getText().toString());

        view(R.id.cancelBtn).performClick();
        assertEquals("Are you sure you want to cancel this booking?", waitForPopup());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(CancelBookings.class);
        // The reason spinner is set directly; the wait then checks that option_cancel shows
        // cancelReasonArray[1], proving the selection was copied into the visible field.
        view(R.id.genderLayout).performClick();
        ((Spinner) view(R.id.reason)).setSelection(1);
        idleUntil("the reason", () -> ((TextView) view(R.id.option_cancel)).getText().toString().equals(Data1.cancelReasonArray[1]));
        ((EditText) view(R.id.notecancel)).setText("Travelling that day");
        view(R.id.cancelBtn).performClick();

        // After a successful cancel the app starts a new activity instead of popping back;
        // Robolectric only records it, so the test relaunches it itself.
        idleUntil("the restart on MyBookings", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The bookings extra 100 is what opens MyBookings on launch, as other tests here use
        // directly.
        assertEquals(100, restart.getIntExtra("bookings", 0));
        launch(restart);
        waitFor(MyBookings.class);
        // The upcoming tab is now empty: the cancelled booking has left it, and the ongoing one is
        // not listed there.
        idleUntil("no upcoming bookings", () -> view(R.id.noBooking).getVisibility() == View.VISIBLE);
        view(R.id.past).performClick();
        // The cancelled booking is row 0 of the past tab.
        assertEquals("Cancelled", text(row(0), R.id.statusTxt));
    }

    @Test
    public void ratingFromAPushWithFlag2() throws Exception {
        ratingOfACompletedBooking("rate@example.com");
        ((RatingBar) view(R.id.ratingBar)).setRating(4);
        ((EditText) view(R.id.notecancel)).setText("Lovely pedicure");
        // ServiceFeedBack reuses the cancel screen's ids: notecancel holds the note and cancelBtn
        // sends it. A successful send leads to HomeSelect.
        view(R.id.cancelBtn).performClick();
        waitFor(HomeSelect.class);
    }

    @Test
    public void statusStringsAndTimeZonesBothWays() {
        String[] names = {"Pending", "Confirmed", "Ongoing", "Completed", "Cancelled", ""};
        for (int i = 0; i < names.length; i++) {
            // Status codes 0 to 4 map to the five names; 5, outside that range, gives "".
            assertEquals(names[i], Data1.statusString(i));
        }
        // Local to UTC subtracts 5 h 30 min (08:30 AM becomes 03:00), and the reverse adds it
        // back; each direction also switches between the two formats.
        assertEquals(UTC_DATE, Data1.timeZoneConverter(LOCAL_DATE));
        assertEquals(LOCAL_DATE, Data1.timeZoneConverterReverse(UTC_DATE));
        // Across midnight: 01:15 AM in India is the evening before in UTC.
        assertEquals("2026-01-31 19:45:00", Data1.timeZoneConverter("Sun, 01 Feb 2026 01:15 AM"));
        assertEquals("Sun, 01 Feb 2026 01:15 AM", Data1.timeZoneConverterReverse("2026-01-31 19:45:00"));
    }

    // Taller than the default 470px: Robolectric's legacy graphics measure each text line at ~35px, which
    // leaves Booking Details' list no height at 470px.
    @Test
    @Config(qualifiers = "h1000dp")
    public void cancelWithoutAReasonIsRefusedAndTheBookingStays() throws Exception {
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account("noreason@example.com", "secret12"));
        book(token(), "2");
        // The bookings extra 100 opens MyBookings directly on launch.
        launch(new Intent(context(), MainActivity.class).putExtra("bookings", 100));
        waitFor(MyBookings.class);
        row(0).performClick();
        waitFor(BookingDetails.class);
        assertCartRowFitsList();
        view(R.id.cancelBtn).performClick();
        waitForPopup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(CancelBookings.class);
        // No reason is selected, so the app has to refuse before any request is sent.
        view(R.id.cancelBtn).performClick();
        assertEquals("Please select a reason for cancellation", message());
        // Asks the backend directly: the booking is still among upcoming, so no cancellation
        // reached it.
        assertEquals(1, post("/my_booking_cart", "access_token", token()).getJSONObject("data").getJSONArray("upcoming").length());
    }

    @Test
    public void statusFalseShowsTheServerError() throws Exception {
        String token = account("other@example.com", "secret12");
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, token);
        // Booking 999 does not exist for this account, so the rating request gets status false and
        // the app must show the backend's own message.
        launch(new Intent(context(), MainActivity.class).putExtra("flag", 2).putExtra("booking_id", "999"));
        waitFor(ServiceFeedBack.class);
        ((RatingBar) view(R.id.ratingBar)).setRating(3);
        view(R.id.cancelBtn).performClick();
        assertEquals("Booking not found", message());
        // A failed send keeps the user on ServiceFeedBack so they can retry.
        assertTrue(screen() instanceof ServiceFeedBack);
        popupOk();

        // A token the backend does not know makes my_booking_cart fail with status false.
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, "stale");
        launch(new Intent(context(), MainActivity.class).putExtra("bookings", 100));
        waitFor(MyBookings.class);
        assertEquals("Invalid access token", message());
        popupOk();
        view(R.id.past).performClick();
        // With no successful fetch, the past tab shows UNFETCHED instead of rows.
        assertEquals(UNFETCHED, text(screen().getView(), R.id.noBooking));
    }

    /** Opens My Bookings again and waits for its message in place of the list. */
    private String myBookingsMessage() {
        // Relaunching with bookings 100 builds a fresh MyBookings, so its list request goes
        // through backendAnswers again.
        launch(new Intent(context(), MainActivity.class).putExtra("bookings", 100));
        waitFor(MyBookings.class);
        idleUntil("the message", () -> view(R.id.noBooking).getVisibility() == View.VISIBLE);
        return text(screen().getView(), R.id.noBooking);
    }

    @Test
    public void bookingsReportAReplyLackingItsData() throws Exception {
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account("lacking@example.com", "secret12"));
        book(token(), "2");
        launch(new Intent(context(), MainActivity.class).putExtra("bookings", 100));
        waitFor(MyBookings.class);
        View first = row(0);
        // Set only after row 0 has loaded, so the list came from real data and the next request,
        // for the details, gets status true without data.
        backendAnswers("{\"status\":true}");
        first.performClick();
        assertEquals(PROBLEM, message());
        popupOk();
        // The details screen still opens, but with nothing loaded it hides cancelBtn.
        waitFor(BookingDetails.class);
        assertEquals(View.GONE, view(R.id.cancelBtn).getVisibility());
        // The reply still applies, so a fresh list fetch also fails.
        assertEquals(UNFETCHED, myBookingsMessage());
    }

    /** List -> details -> cancellation, then the server gives reply to the cancel, the details and the list. */
    private void cancelDetailsAndListWhileServerAnswers(String email, String reply, String popup) throws Exception {
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, account(email, "secret12"));
        book(token(), "2");
        launch(new Intent(context(), MainActivity.class).putExtra("bookings", 100));
        waitFor(MyBookings.class);
        row(0).performClick();
        waitFor(BookingDetails.class);
        view(R.id.cancelBtn).performClick();
        waitForPopup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(CancelBookings.class);
        // Set only once CancelBookings is up, so the list and details loaded normally; the same
        // reply then serves the cancel, the refetched details and the new list.
        backendAnswers(reply);
        view(R.id.cancelBtn).performClick();
        assertEquals(popup, message());
        popupOk();
        // Two Backs return to the MyBookings that still holds row 0; clicking it refetches the
        // details, which hit the same reply.
        view(R.id.back).performClick();
        waitFor(BookingDetails.class);
        view(R.id.back).performClick();
        waitFor(MyBookings.class);
        row(0).performClick();
        assertEquals(popup, message());
        popupOk();
        assertEquals(UNFETCHED, myBookingsMessage());
    }

    @Test
    public void bookingsReportANonJsonReply() throws Exception {
        cancelDetailsAndListWhileServerAnswers("nonjson@example.com", "oops", PROBLEM);
    }

    @Test
    public void bookingsReportAFailedNetwork() throws Exception {
        // A null reply makes the request fail as it would with no network, giving the noInternet
        // string.
        cancelDetailsAndListWhileServerAnswers("offline@example.com", null, context().getString(R.string.noInternet));
    }

    @Test
    public void aRatingAnsweredAfterBackIsDropped() throws Exception {
        ServiceFeedBack rating = ratingOfACompletedBooking("rateback@example.com");
        // The stand-in answers only once the test lets go of it, as a slow server would.
        synchronized (backend) {
            view(R.id.cancelBtn).performClick();
            activity.onBackPressed();
            idleUntil("the screen gone", () -> rating.getActivity() == null);
        }
        // The loading popup closes once the reply is handled; the app must stay on HomeSelect
        // rather than act on the dropped reply.
        idleUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        waitFor(HomeSelect.class);
    }

    @Test
    public void ratingReportsAFailedOrUnreadableReply() throws Exception {
        ratingOfACompletedBooking("ratedown@example.com");
        // null gives the network-failure popup. After OK the screen stays, so the same send can be
        // retried with a non-JSON reply, which gives PROBLEM.
        backendAnswers(null);
        view(R.id.cancelBtn).performClick();
        assertEquals(context().getString(R.string.noInternet), message());
        popupOk();
        backendAnswers("oops");
        view(R.id.cancelBtn).performClick();
        assertEquals(PROBLEM, message());
    }

    /** Opens the rating screen of a completed booking from a push with flag 2, signed in. */
    private ServiceFeedBack ratingOfACompletedBooking(String email) throws Exception {
        String token = account(email, "secret12");
        // Service 10, marked completed so that it can be rated.
        int cartId = book(token, "10");
        backend.setBookingStatus(cartId, BackendServer.COMPLETED);
        Prefs.with(context()).save(SharedPreferencesName.ACCESSTOKEN, token);
        // booking_id goes as a string extra; "" + cartId converts the int.
        launch(new Intent(context(), MainActivity.class).putExtra("flag", 2).putExtra("booking_id", "" + cartId));
        return waitFor(ServiceFeedBack.class);
    }
}
