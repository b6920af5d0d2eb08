/*
 * Exercises the shopping flow after sign-in. Home's tiles open a Servicedetail pager, and Book
 * adds a service to the cart and shows a badge. UserCart collects a date, an address and a number
 * of persons through SetDate and SetLocation, and BookCart then applies credits and promo codes
 * and confirms. Tests read state from views, toasts, popups, the cached SERVICE and CART prefs and
 * backend posts, and several rewrite the cached SERVICE JSON before opening Home to make a
 * category empty or malformed. The local click doesn't idle the looper, so every check waits first
 * with waitFor, idleUntil, answered or popup. clockAt shifts the default time zone to set the
 * local clock that SetDate's first slot depends on.
 */
package com.brirovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirovik.fragments.BookCart;
import com.brirovik.fragments.EditCart;
import com.brirovik.fragments.HomeSelect;
import com.brirovik.fragments.Menu;
import com.brirovik.fragments.Offers;
import com.brirovik.fragments.Package;
import com.brirovik.fragments.Servicedetail;
import com.brirovik.fragments.SetDate;
import com.brirovik.fragments.SetLocation;
import com.brirovik.fragments.UserCart;
import com.brirovik.models.UserCartData;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.ServiceUpdateCredits;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Home, browse and add, cart, book, offers, packages. */
public class ShoppingTest extends AppTest {

    /** Waits for HomeSelect with its bars slid in, as a user sees it before tapping. */
    private void home() {
        waitFor(HomeSelect.class);
        idleUntil("the bars", () -> view(R.id.bottomLayout).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * No looper idle here: every caller follows the click with a wait, and the work the click
     * posts runs inside that wait.
     */
    private void click(int id) {
        view(id).performClick();
    }

    /** The text of the latest toast (the app's custom_toast view). */
    private static String toast() {
        // The toast uses a custom view, so its message is read from that view's R.id.text and not
        // from the toast's own text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Idles until a call's loading box has closed. */
    private static void answered() {
        // The wait ends in three cases: no dialog has been shown at all, the latest dialog is
        // closed, or the latest dialog contains R.id.textMessage. That last case means a message
        // popup has replaced the loading box as the latest dialog.
        idleUntil("the answer", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);
    }

    /** The message of the popup that follows the loading box. */
    private static String popup() {
        // Waits out the loading box first, so that waitForPopup reads the message popup that
        // follows the call.
        answered();
        return waitForPopup();
    }

    private String error(int id) {
        // String.valueOf turns a missing error into the text "null" rather than null, so callers
        // compare strings only.
        return String.valueOf(((TextView) view(id)).getError());
    }

    private static UserCartData cachedCart() {
        // Gson gives null for an empty string, which is how the failed-add test sees a cart that
        // was never cached.
        return new Gson().fromJson(Prefs.with(context()).getString(SharedPreferencesName.CART, ""), UserCartData.class);
    }

    @Test
    public void homeOpensEachCategoryAndTheMenu() throws Exception {
        signedIn("home@example.com");
        home();
        // With an empty cart, Home shows shake, its Offers entry, and hides the cart badge.
        assertEquals(View.VISIBLE, view(R.id.shake).getVisibility());
        assertEquals(View.GONE, view(R.id.cart).getVisibility());
        int[] tiles = {R.id.hairLayout, R.id.makeupLayout, R.id.waxing, R.id.pamper};
        // The first service of each tile, in the same order, with the trailing space the detail
        // screen shows.
        String[] first = {"Haircut ", "Party Makeup ", "Full Arms Wax ", "Manicure "};
        for (int i = 0; i < 4; i++) {
            home();
            click(tiles[i]);
            waitFor(Servicedetail.class);
            assertEquals(first[i], text(R.id.service));
            click(R.id.back);
            // Back goes to HomeSelect; the loop waits until the current screen is a HomeSelect
            // before the next home() call.
            idleUntil("home", () -> screen() instanceof HomeSelect);
        }
        home();
        click(R.id.menuLay);
        waitFor(Menu.class);
    }

    @Test
    public void browseAHairServiceAndBookIt() throws Exception {
        signedIn("browse@example.com");
        home();
        click(R.id.hairLayout);
        waitFor(Servicedetail.class);
        ViewPager pager = view(R.id.pager);
        // The hair category holds three services, one page each.
        assertEquals(3, pager.getAdapter().getCount());
        ImageView pic = pager.getChildAt(0).findViewById(R.id.servicePic);
        // The first page's image is checked only once its drawable is set, so the test polls for
        // it.
        idleUntil("the image", () -> pic.getDrawable() != null);
        // Page 0 is the Haircut: Rs.600 list price, Rs.500 offer price and 45 minutes.
        assertEquals("Rs.600 Rs.500 45 Mins", text(R.id.price) + " " + text(R.id.price_offer) + " " + text(R.id.Minutes));
        pager.setCurrentItem(2);
        assertEquals("Blow Dry ", text(R.id.service));
        // Blow Dry on page 2 hides its list price, and paging back to 1 shows it again, so
        // visibility is set page by page.
        assertEquals(View.GONE, view(R.id.price).getVisibility());
        pager.setCurrentItem(1);
        assertEquals("Hair Spa ", text(R.id.service));
        assertEquals(View.VISIBLE, view(R.id.price).getVisibility());
        assertEquals("Rs.1200 Rs.999 60 Mins", text(R.id.price) + " " + text(R.id.price_offer) + " " + text(R.id.Minutes));
        // Book on page 1 adds Hair Spa, which is cached at its offer price of 999.
        click(R.id.book);
        idleUntil("the badge", () -> view(R.id.cart).getVisibility() == View.VISIBLE);
        assertEquals("1", text(R.id.count));
        assertEquals("Service added to cart", toast());
        // Book stays enabled after a successful add; the failed-add test shows it disabled after a
        // refusal.
        assertTrue(view(R.id.book).isEnabled());
        assertEquals(999, cachedCart().getCart_data().get(0).getService_price());
        click(R.id.back);
        waitFor(HomeSelect.class);
        assertEquals(View.VISIBLE, view(R.id.cart).getVisibility());
        assertEquals("1", text(R.id.count));
        // With one item in the cart, Home shows the badge and hides shake, the reverse of the
        // empty-cart state.
        assertEquals(View.GONE, view(R.id.shake).getVisibility());
        click(R.id.cart);
        waitFor(UserCart.class);
    }

    /** Home -> a category -> Book its first service -> the cart badge -> UserCart. */
    private void bookFirstAndOpenCart(int tile) {
        home();
        click(tile);
        waitFor(Servicedetail.class);
        // The pager opens on page 0, so Book adds the category's first service.
        click(R.id.book);
        idleUntil("the badge", () -> view(R.id.cart).getVisibility() == View.VISIBLE);
        click(R.id.cart);
        waitFor(UserCart.class);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cartTakesAddressDateEditAndPersons() throws Exception {
        signedIn("cart@example.com");
        bookFirstAndOpenCart(R.id.hairLayout);
        View line = row(R.id.list_cart, 0);
        // The first cart line shows the name with its description, quantity 1, 45 minutes and a
        // cost of 500.
        assertEquals("Haircut - Wash, cut and blow-dry 1 45 500", rowText(line, R.id.service) + " " + rowText(line, R.id.qty)
                + " " + rowText(line, R.id.time) + " " + rowText(line, R.id.cost));
        assertEquals("Rs.500", text(R.id.total_costs));
        assertCartRowFitsList();

        click(R.id.setAddress);
        waitFor(SetLocation.class);
        type(R.id.houseno, "12");
        type(R.id.society, "Green Park");
        type(R.id.sector, "Sector 5");
        // age_layout2 opens the city spinner. Selection 1 is Gurgaon, which shows in R.id.city
        // once the selection listener has run.
        click(R.id.age_layout2);
        ((Spinner) view(R.id.citys)).setSelection(1);
        idleUntil("the city", () -> text(R.id.city).equals("Gurgaon"));
        // rateapp is the confirm button on SetLocation, UserCart and EditCart alike.
        click(R.id.rateapp);
        waitFor(UserCart.class);
        // The address is joined from house, society, sector and city with commas.
        assertEquals("12,Green Park,Sector 5,Gurgaon", text(R.id.select_city));

        click(R.id.setDate);
        waitFor(SetDate.class);
        NumberPicker day = view(R.id.day);
        // Day picker value 3. Only the format of the chosen date is checked: weekday, two-digit
        // day, month, year, and a time whose minutes end in 0.
        day.setValue(3);
        click(R.id.done);
        waitFor(UserCart.class);
        assertTrue(text(R.id.select_time).matches("\\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d0 [AP]M"));

        click(R.id.lin_cart);
        waitFor(EditCart.class);
        // add raises the line's quantity from 1 to 2, so 2 x 500 gives Rs.1000, and UserCart shows
        // the same after the edit is confirmed.
        row(R.id.list_cart, 0).findViewById(R.id.add).performClick();
        assertEquals("Rs.1000", text(R.id.cart_total_price));
        click(R.id.rateapp);
        waitFor(UserCart.class);
        assertEquals("2", rowText(row(R.id.list_cart, 0), R.id.qty));
        assertEquals("Rs.1000", text(R.id.total_costs));

        // With the date, the address and 2 persons set, rateapp goes on to BookCart.
        type(R.id.no_person, "2");
        click(R.id.rateapp);
        waitFor(BookCart.class);
    }

    /** UserCart -> BookCart with a returning user's saved address, a date and 2 persons. */
    private void cartToBookCart() {
        // The address is stored as prefs, so UserCart treats it as set and only the date is
        // chosen, accepting SetDate's default with done.
        Prefs.with(context()).save(SharedPreferencesName.HOUSENO, "12");
        Prefs.with(context()).save(SharedPreferencesName.SECTOR, "Sector 5");
        Prefs.with(context()).save(SharedPreferencesName.CITY, "Delhi");
        click(R.id.setDate);
        waitFor(SetDate.class);
        click(R.id.done);
        waitFor(UserCart.class);
        type(R.id.no_person, "2");
        click(R.id.rateapp);
        waitFor(BookCart.class);
        idleUntil("the totals", () -> view(R.id.scroll).getVisibility() == View.VISIBLE);
    }

    private static String token() {
        return Prefs.with(context()).getString(SharedPreferencesName.ACCESSTOKEN, "");
    }

    @Test
    public void bookCartAppliesCreditsAndPromoAndBooks() throws Exception {
        signedIn("book@example.com");
        // WELCOME100 gives Rs.100 of credits before the cart exists. On a Rs.500 cart all 100 are
        // used, leaving Rs.400.
        post("/apply_promotion_code", "access_token", token(), "promo_code", "WELCOME100");
        bookFirstAndOpenCart(R.id.hairLayout);
        cartToBookCart();
        assertEquals("Rs.500 Available Credits Rs.100 Credits Used Rs.100 Rs.400", text(R.id.cart_total_price_pre) + " "
                + text(R.id.avail_credit) + " " + text(R.id.used_credits) + " " + text(R.id.cart_total_price));

        // Credits added meanwhile reach the screen through ServiceUpdateCredits' broadcast.
        post("/apply_promotion_code", "access_token", token(), "promo_code", "BEAUTY250");
        // The backend call adds 250 credits, making 100 + 250 = 350. Robolectric records the
        // service the app started without running it, so the test runs it from that intent with
        // startCommand. The total becomes 500 - 350 = Rs.150.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ServiceUpdateCredits.class, started).create().startCommand(0, 1);
        idleUntil("the credits", () -> text(R.id.avail_credit).equals("Available Credits Rs.350"));
        assertEquals("Rs.150", text(R.id.cart_total_price));

        // FIRST20 is worth Rs.100 here, so 500 - 100 promo - 350 credits gives Rs.50.
        type(R.id.promoEditText, "FIRST20");
        click(R.id.apply_promo);
        idleUntil("the promo", () -> text(R.id.cart_total_price).equals("Rs.50"));
        assertEquals("Code applied successfully", toast());
        assertEquals("Promo Code Discount of Rs.100 Credits Used Rs.350", text(R.id.used_promot) + " " + text(R.id.used_credits));

        // The date BookCart was opened with is kept so it can be compared with the booking's
        // local_start_time after Data1.timeZoneConverter.
        String date = screen().getArguments().getString("date");
        click(R.id.confirm);
        assertEquals("Your booking is confirmed", popup());
        // Confirming clears the cached cart before the popup is dismissed; the "x" default tells
        // an emptied value from an absent key.
        assertEquals("", Prefs.with(context()).getString(SharedPreferencesName.CART, "x"));
        popupOk();
        waitFor(HomeSelect.class);
        JSONObject upcoming = post("/my_booking_cart", "access_token", token()).getJSONObject("data")
                .getJSONArray("upcoming").getJSONObject(0);
        assertEquals(Data1.timeZoneConverter(date), upcoming.getString("local_start_time"));
        assertEquals("12,Sector 5,Delhi", upcoming.getString("address"));
        // The booking's remaining price of 50 matches the Rs.50 total shown before confirming.
        assertEquals(50, upcoming.getInt("remaining_price"));
    }

    /** Offers opened from Home (key 3), a service page (key 2) and BookCart (key 1). */
    private void openOffers(int icon) {
        click(icon);
        waitFor(Offers.class);
        // The returned row is discarded; the call makes sure the list has its second offer before
        // the caller goes on.
        row(R.id.listView, 1);
    }

    @Test
    public void offersCloseToWhereTheyOpenedAndBookIntoTheCart() throws Exception {
        signedIn("offers@example.com");
        home();
        openOffers(R.id.shake);
        assertEquals("SMOOTH", rowText(row(R.id.listView, 1), R.id.offer_title));
        click(R.id.closeLay);
        home();
        click(R.id.waxing);
        waitFor(Servicedetail.class);
        ((ViewPager) view(R.id.pager)).setCurrentItem(1);
        openOffers(R.id.shake);
        click(R.id.closeLay);
        waitFor(Servicedetail.class);
        assertEquals("Full Legs Wax ", text(R.id.service));
        openOffers(R.id.shake);
        // Booking offer 0 from a service page adds its services and goes to UserCart, whose second
        // line is the Fruit cleanup facial.
        row(R.id.listView, 0).findViewById(R.id.book).performClick();
        assertEquals("Services added to cart", popup());
        waitFor(UserCart.class);
        assertEquals("Facial - Fruit cleanup", rowText(row(R.id.list_cart, 1), R.id.service));

        cartToBookCart();
        // moreoffer is BookCart's way into Offers, and closing it returns to a visible BookCart.
        openOffers(R.id.moreoffer);
        click(R.id.closeLay);
        idleUntil("BookCart again", () -> screen() instanceof BookCart && screen().isVisible());
        openOffers(R.id.moreoffer);
        row(R.id.listView, 1).findViewById(R.id.book).performClick();
        // Booking an offer opened from BookCart restarts the activity. It finishes, and the intent
        // it started is launched to reach UserCart, which now has four lines, the fourth being
        // Full Legs Wax - Rica.
        idleUntil("the restart", () -> activity.isFinishing());
        launch(shadowOf(activity).getNextStartedActivity());
        waitFor(UserCart.class);
        assertEquals(4, ((ListView) view(R.id.list_cart)).getAdapter().getCount());
        assertEquals("Full Legs Wax - Rica", cachedCart().getCart_data().get(3).getService_name());
    }

    @Test
    public void packageFromTheMenuGoesIntoTheCart() throws Exception {
        signedIn("package@example.com");
        openPackages();
        assertEquals("BRIDE", rowText(row(R.id.listView, 1), R.id.offer_title));
        View party = row(R.id.listView, 0);
        assertEquals("PARTYREADY", rowText(party, R.id.offer_title));
        // PARTYREADY, the first package, fills a fresh cart with three lines totalling Rs.2499.
        party.findViewById(R.id.book).performClick();
        waitFor(UserCart.class);
        assertEquals(3, ((ListView) view(R.id.list_cart)).getAdapter().getCount());
        assertEquals("Rs.2499", text(R.id.total_costs));
    }

    @Test
    public void emptyCategoryReturnsHomeAndAFailedAddLeavesTheCart() throws Exception {
        signedIn("empty@example.com");
        // The server's list has no waxing services.
        JSONObject body = new JSONObject(Prefs.with(context()).getString(SharedPreferencesName.SERVICE, ""));
        body.getJSONObject("data").getJSONObject("services").put("wax", new JSONArray());
        // It is saved back before the tap, so tapping waxing finds an empty wax array and reports
        // it in a popup.
        Prefs.with(context()).save(SharedPreferencesName.SERVICE, body.toString());
        home();
        click(R.id.waxing);
        assertEquals("Sorry no data for this catagory", popup());
        popupOk();
        home();

        // Signed out on another device: the add is refused and Book stays off.
        post("/user_logout", "access_token", token());
        click(R.id.hairLayout);
        waitFor(Servicedetail.class);
        click(R.id.book);
        // answered waits only for the loading box to close. The refused add leaves no badge, Book
        // disabled and no cached cart.
        answered();
        assertEquals(View.GONE, view(R.id.cart).getVisibility());
        assertFalse(view(R.id.book).isEnabled());
        assertNull(cachedCart());
    }

    @Test
    public void cartRefusesMissingDateAddressAndPersons() throws Exception {
        signedIn("refuse@example.com");
        bookFirstAndOpenCart(R.id.hairLayout);
        // The refusals come in a fixed order: the date first, then the address.
        click(R.id.rateapp);
        assertEquals("Select Date and time", error(R.id.select_time));
        click(R.id.setDate);
        waitFor(SetDate.class);
        click(R.id.done);
        waitFor(UserCart.class);
        click(R.id.rateapp);
        assertEquals("Select Address", error(R.id.select_city));

        click(R.id.setAddress);
        waitFor(SetLocation.class);
        // SetLocation checks the house number first, then the city. The society is left empty and
        // still passes.
        click(R.id.rateapp);
        assertEquals("Enter house/flat no", error(R.id.houseno));
        type(R.id.houseno, "12");
        type(R.id.sector, "Sector 5");
        click(R.id.rateapp);
        assertEquals("Select City", error(R.id.city));
        click(R.id.age_layout2);
        ((Spinner) view(R.id.citys)).setSelection(0);
        idleUntil("the city", () -> text(R.id.city).equals("Delhi"));
        click(R.id.rateapp);
        waitFor(UserCart.class);

        // 0 persons is refused with a field error, while 10 is accepted.
        type(R.id.no_person, "0");
        click(R.id.rateapp);
        assertEquals("set no of persons", error(R.id.no_person));
        type(R.id.no_person, "10");
        click(R.id.rateapp);
        waitFor(BookCart.class);
    }

    /** Back from BookCart and on to it again through SetDate, as after a booking that cleared the date. */
    private String bookCartAgain() {
        click(R.id.back);
        waitFor(UserCart.class);
        click(R.id.setDate);
        waitFor(SetDate.class);
        click(R.id.done);
        waitFor(UserCart.class);
        type(R.id.no_person, "2");
        click(R.id.rateapp);
        // Returns the message of the popup that ends BookCart's load, for the tests that feed it a
        // bad reply.
        return popup();
    }

    @Test
    public void bookCartReportsAReplyLackingItsData() throws Exception {
        signedIn("lacking@example.com");
        bookFirstAndOpenCart(R.id.hairLayout);
        cartToBookCart();
        // The reply has status true but no data, and BookCart's load reports it as PROBLEM.
        backendAnswers("{\"status\":true}");
        assertEquals(PROBLEM, bookCartAgain());
    }

    /** Book Cart's promo and booking calls get reply, and each shows message. */
    private void promoAndBookingReport(String email, String reply, String message) throws Exception {
        signedIn(email);
        bookFirstAndOpenCart(R.id.hairLayout);
        cartToBookCart();
        // The same reply answers both the promo call and the booking call, and each popup is
        // dismissed before the next action.
        backendAnswers(reply);
        ((EditText) view(R.id.promoEditText)).setText("FLAT150");
        click(R.id.apply_promo);
        assertEquals(message, popup());
        popupOk();
        click(R.id.confirm);
        assertEquals(message, popup());
        popupOk();
    }

    /** From Book Cart back to My Cart, where confirming an edit shows message. */
    private void editingReports(String message) {
        // Back from BookCart, then into EditCart, where confirming makes a call that meets the
        // current reply.
        click(R.id.back);
        waitFor(UserCart.class);
        click(R.id.lin_cart);
        waitFor(EditCart.class);
        click(R.id.rateapp);
        assertEquals(message, popup());
    }

    @Test
    public void promoBookingAndEditingReportANonJsonReply() throws Exception {
        promoAndBookingReport("nonjson@example.com", "oops", PROBLEM);
        // After both calls fail, reaching BookCart again also ends in PROBLEM, and then editing
        // fails the same way.
        assertEquals(PROBLEM, bookCartAgain());
        popupOk();
        editingReports(PROBLEM);
    }

    @Test
    public void promoBookingAndEditingReportAFailedNetwork() throws Exception {
        String noInternet = context().getString(R.string.noInternet);
        promoAndBookingReport("offline@example.com", null, noInternet);
        editingReports(noInternet);
    }

    /** Sets the default zone so that the local clock reads hour:minute now. */
    private static void clockAt(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // The offset is the target local time minus UTC now, in minutes, folded into [-720, 720).
        // For 10:10 with UTC at 08:00: 610 - 480 + 720 = 850, floorMod gives 850, minus 720 is
        // +130 minutes. With UTC at 23:00: 610 - 1380 + 720 = -50, floorMod gives 1390, so the
        // offset is +670 minutes.
        int offset = Math.floorMod(hour * 60 + minute - now + 720, 1440) - 720;
        // SimpleTimeZone takes its offset in milliseconds, and the new default sets what the app
        // reads as now.
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "clock"));
    }

    @Test
    public void setDateStartsTwoHoursAheadAroundNoon() throws Exception {
        signedIn("noon@example.com");
        bookFirstAndOpenCart(R.id.hairLayout);
        // The default zone is shared by the whole JVM, so it is saved here and restored in finally
        // for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // At 10:10 the first slot is 12:30 PM.
            clockAt(10, 10);
            click(R.id.setDate);
            waitFor(SetDate.class);
            NumberPicker hours = view(R.id.hours);
            assertEquals(12, hours.getValue());
            click(R.id.back);
            waitFor(UserCart.class);
            // At 11:45 the first slot is 2:00 PM, so 1 PM goes back up to 2.
            clockAt(11, 45);
            click(R.id.setDate);
            waitFor(SetDate.class);
            hours = view(R.id.hours);
            hours.setValue(1);
            // setValue doesn't notify the listener, so the listener is called by hand with the old
            // value 2 and the new value 1, as a scroll from 2 down to 1 would.
            shadowOf(hours).getOnValueChangeListener().onValueChange(hours, 2, 1);
            assertEquals(2, hours.getValue());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void promoCodesRefusedByFlag() throws Exception {
        signedIn("promo@example.com");
        bookFirstAndOpenCart(R.id.hairLayout);
        cartToBookCart();
        EditText promo = view(R.id.promoEditText);
        promo.setText("NOPE");
        // NOPE is refused with a toast, and the total stays at Rs.500.
        click(R.id.apply_promo);
        answered();
        assertEquals("Invalid promo code", toast());
        assertEquals("Rs.500", text(R.id.cart_total_price));
        promo.setText("FLAT150");
        click(R.id.apply_promo);
        // FLAT150 takes 150 off Rs.500, giving Rs.350.
        idleUntil("the promo", () -> text(R.id.cart_total_price).equals("Rs.350"));
        promo.setText("FIRST20");
        click(R.id.apply_promo);
        popup();
        // A second code is refused with this popup head, and the field keeps FLAT150.
        assertEquals("Promo code already applied",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textHead)).getText().toString());
        assertEquals("FLAT150", promo.getText().toString());
    }

    @Test
    public void editingTheCartToNothingEmptiesIt() throws Exception {
        signedIn("edit@example.com");
        bookFirstAndOpenCart(R.id.hairLayout);
        click(R.id.lin_cart);
        waitFor(EditCart.class);
        // red lowers the only line from 1 to 0, so the total reads Rs.0 and confirming empties the
        // cart.
        row(R.id.list_cart, 0).findViewById(R.id.red).performClick();
        assertEquals("Rs.0", text(R.id.cart_total_price));
        click(R.id.rateapp);
        assertEquals("Your cart is empty", popup());
        waitFor(UserCart.class);
        assertEquals(View.VISIBLE, view(R.id.txtEmpty).getVisibility());
        assertEquals("", Prefs.with(context()).getString(SharedPreferencesName.CART, "x"));
    }

    @Test
    public void bundledImagePagesShowTheirTextOrAnErrorAndABrokenServiceGoesHome() throws Exception {
        signedIn("bundled@example.com");
        JSONObject body = new JSONObject(Prefs.with(context()).getString(SharedPreferencesName.SERVICE, ""));
        JSONObject services = body.getJSONObject("data").getJSONObject("services");
        // Removing this field from the first hair service makes it unreadable, and tapping hair
        // later sends the app back to Home.
        services.getJSONArray("hair_style").getJSONObject(0).remove("service_product_name");
        // Six pampering pages with a bundled image, one more than the app bundles.
        JSONArray pamper = services.getJSONArray("pamper");
        for (int i = 0; i < 6; i++) {
            // Copies of the first three pampering services (i % 3) with image_status 1 fill
            // indices 0 to 5; put at an index past the end appends.
            pamper.put(i, new JSONObject(pamper.getJSONObject(i % 3).toString()).put("image_status", 1));
        }
        Prefs.with(context()).save(SharedPreferencesName.SERVICE, body.toString());
        home();
        click(R.id.pamper);
        waitFor(Servicedetail.class);
        ViewPager pager = view(R.id.pager);
        assertEquals("Soak, shape, cuticle care and polish.", rowText(pager.getChildAt(0), R.id.serviceDetail));
        // The pager also builds its neighbouring pages, so moving to 4 brings in index 5, the
        // sixth page, which is reported as PROBLEM.
        pager.setCurrentItem(4);
        assertEquals(PROBLEM, popup());
        popupOk();
        click(R.id.back);
        home();
        Fragment first = screen();
        click(R.id.hairLayout);
        // A HomeSelect other than first shows that Home was opened again rather than the detail
        // screen.
        idleUntil("HomeSelect again", () -> screen() instanceof HomeSelect && screen() != first);
    }

    @Test
    public void leavingServiceDetailDropsItsLateReplyAndEndsTheShakeLoops() throws Exception {
        signedIn("leave@example.com");
        home();
        click(R.id.hairLayout);
        Fragment detail = waitFor(Servicedetail.class);
        // The stand-in answers only once the test lets go of it, as a slow server would.
        synchronized (backend) {
            click(R.id.book);
            activity.onBackPressed();
            // Book is tapped, then Back is pressed, and the wait ends once the detail fragment is
            // detached (getActivity() is null), all before the reply.
            idleUntil("the screen gone", () -> detail.getActivity() == null);
        }
        answered();
        home();
        click(R.id.menuLay);
        waitFor(Menu.class);
        // Thirty seconds of looper time pass on Menu. No task left scheduled shows that the detail
        // screen's shake loops ended when it was left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Home -> Menu -> Package. */
    private void openPackages() {
        home();
        click(R.id.menuLay);
        waitFor(Menu.class);
        click(R.id.packages);
        waitFor(Package.class);
    }

    /** Opens Offers from home while every call gets reply, and waits for the empty message. */
    private void offersShowTheEmptyMessageFor(String reply) throws Exception {
        home();
        // Set before tapping shake, so the offers call already gets the reply.
        backendAnswers(reply);
        click(R.id.shake);
        waitFor(Offers.class);
        emptyMessage();
    }

    /** Waits for the screen's empty-list message. */
    private void emptyMessage() {
        idleUntil("the empty message", () -> view(R.id.noBooking).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOfferLackingAFieldAndAReplyWithoutPackagesShowTheEmptyMessage() throws Exception {
        signedIn("brokenlists@example.com");
        // One offer with only a code is enough for the whole list to show the empty message and
        // hide listView. The same reply then reaches the packages call, which has no packages in
        // it.
        offersShowTheEmptyMessageFor("{\"status\":true,\"data\":{\"offers\":[{\"code\":\"X\"}]}}");
        assertEquals(View.GONE, view(R.id.listView).getVisibility());
        click(R.id.closeLay);
        openPackages();
        emptyMessage();
    }

    @Test
    public void aReplyWithoutOffersShowsTheEmptyMessage() throws Exception {
        signedIn("nooffers@example.com");
        // A reply whose data holds no offers key also leads to the empty message.
        offersShowTheEmptyMessageFor("{\"status\":true,\"data\":{}}");
    }

    @Test
    public void aPackageAddOnAFailedNetworkIsReported() throws Exception {
        signedIn("packagedown@example.com");
        openPackages();
        // The row is fetched while the backend still answers, so only the add meets the failed
        // call.
        View party = row(R.id.listView, 0);
        backendAnswers(null);
        party.findViewById(R.id.book).performClick();
        assertEquals(context().getString(R.string.noInternet), popup());
    }

    @Test
    public void anOfferAddOnAFailedNetworkIsReported() throws Exception {
        signedIn("offerdown@example.com");
        home();
        openOffers(R.id.shake);
        backendAnswers(null);
        // Offer 0 is booked once every call fails, and the failure shows as the noInternet popup.
        row(R.id.listView, 0).findViewById(R.id.book).performClick();
        assertEquals(context().getString(R.string.noInternet), popup());
    }
}
