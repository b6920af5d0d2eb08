package com.brirovik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirovik.R;
import com.brirovik.font.Fonts;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared state and helpers used by every screen: the fragment in view, the loading box, popups,
 * toasts, the picker lists and the bundled service images.
 */
public class Data1 {

    /**
     * The screen last put into R.id.fragmentMain.
     */
    public static Fragment fragmentMain;

    /**
     * Milliseconds a screen waits for the menu to close before sliding its top bar in.
     */
    public static int menuOpenTime = 400;

    // Picker lists for SpinnerAdaptar, which shows every entry but the last; the last entry is the
    // prompt a Spinner shows when it is set to the last index.
    public static String[] cityarray = {"Delhi", "Gurgaon", "Noida", "Faridabad", "Ghaziabad", "Select City"};
    /**
     * A new choice goes before the prompt, which must stay last; ageArray has 7 entries, shows 6
     * and puts its prompt at index 6.
     */
    public static String[] ageArray = {"Below 18", "18-24", "25-30", "31-40", "41-50", "Above 50", "Select Age Group"};
    public static String[] cancelReasonArray = {"Change of plans", "Booked by mistake", "Booked another time slot",
            "Therapist not available", "Other", "Select a reason"};

    // Bundled images shown by ViewPagerAdapter for services with image_status 1, by page position.
    public static int[] face_image = {R.drawable.party_makeup, R.drawable.glamerize, R.drawable.glow_facial,
            R.drawable.fruit_facial, R.drawable.pearl_facial};
    /**
     * Order follows page position, not service id; hair has 6 images, the other lists 5.
     */
    public static int[] hair_image = {R.drawable.harcut, R.drawable.headmsage, R.drawable.blowdry,
            R.drawable.haircolor, R.drawable.straghtning, R.drawable.root_touchup};
    public static int[] wax_image = {R.drawable.arms, R.drawable.legs, R.drawable.fullwax,
            R.drawable.armwax_honey, R.drawable.leg_waxhoney};
    public static int[] pamper_image = {R.drawable.manicure, R.drawable.pedicure, R.drawable.facial,
            R.drawable.bodymassage, R.drawable.foot_massage};

    // Booking times: local text as SetDate builds it, and the server's UTC text.
    private static final String LOCAL_FORMAT = "EEE, dd MMM yyyy hh:mm a";
    /**
     * HH is 24-hour; the local form uses hh with "a", 12-hour.
     */
    private static final String UTC_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * One loading box for the whole app; a second call replaces the first.
     */
    private static Dialog loadingDialog;

    /**
     * Shows the loading box over the screen, replacing one already showing.
     */
    public static void loading_box(Context c, String message, boolean cancelable) {
        // The old box is dismissed first, so none is left showing without a reference to close it.
        loading_box_stop();
        loadingDialog = new Dialog(c, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(R.layout.loading_box);
        loadingDialog.setCancelable(cancelable);
        TextView text = (TextView) loadingDialog.findViewById(R.id.message);
        text.setTypeface(Fonts.GetTypeface(c, Fonts.TypefaceType.Light));
        text.setText(message);
        loadingDialog.show();
    }

    public static void loading_box_stop() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            // The window is already gone with its activity.
            e.printStackTrace();
        }
        // Cleared even when dismiss threw, so the next loading_box starts fresh.
        loadingDialog = null;
    }

    /**
     * Closes a loading box left open when its activity is finishing (or, with a non-activity
     * context, is destroyed), so the dialog's window does not leak.
     */
    public static void checkLeak(Context c) {
        // Only this static box is checked; an activity that is not finishing keeps its box.
        if (loadingDialog != null && (!(c instanceof Activity) || ((Activity) c).isFinishing())) {
            loading_box_stop();
        }
    }

    public static boolean Internetcheck(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only means a network is connected, not that the server can be reached.
        return info != null && info.isConnected();
    }

    /**
     * The no-connection popup.
     */
    public static void getAlertDialog(FragmentActivity activity) {
        new DialogPopup().alertPopup(activity, "ERROR!", activity.getResources().getString(R.string.noInternet), false, 0);
    }

    /**
     * An unset age or city (empty, "0" or containing "null", as ProfileEdit reads them) sends the
     * user to ProfileEdit through a type 9 popup.
     */
    public static void checkProfile(FragmentActivity activity) {
        // Both keys must be saved as text; one saved with save(String, int) would make getString
        // throw ClassCastException.
        String age = Prefs.with(activity).getString(SharedPreferencesName.AGE, "");
        String city = Prefs.with(activity).getString(SharedPreferencesName.USER_CITY, "");
        if (isUnset(age) || isUnset(city)) {
            new DialogPopup().alertPopup(activity, "Complete your profile",
                    "Please set your age group and city in your profile.", false, 9);
        }
    }

    private static boolean isUnset(String value) {
        // contains() matches anywhere, so "Delhi null" counts as unset as well as "null", "0" and
        // "".
        return value == null || value.equals("") || value.equals("0") || value.contains("null");
    }

    /**
     * The device id, or ANDROID_ID when the phone id can't be read (no permission or no phone).
     */
    public static String get_imei(Context c) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a SecurityException without phone-state permission, falls
            // through to ANDROID_ID.
            id = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id == null) {
            id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static void hideKeyBoard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window will do; only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Ten digits, as the mobile field's filter lets them be typed.
     */
    public static boolean isPhoneNumberValid(String number) {
        // The whole text must match: "9876543210" passes, "+919876543210" and nine digits fail. A
        // null number throws.
        return number.matches("[0-9]{10}");
    }

    /**
     * Keeps the fields from starting with a space.
     */
    public static void setTextWatcherTo(final EditText... fields) {
        for (final EditText field : fields) {
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Removes every leading space, typed or pasted: "  abc" becomes "abc". Each
                    // delete calls this watcher again, which returns at once once the first
                    // character is not whitespace.
                    while (s.length() > 0 && Character.isWhitespace(s.charAt(0))) {
                        s.delete(0, 1);
                    }
                }
            });
        }
    }

    /**
     * Server status codes; any other value gives an empty string, never null.
     */
    public static String statusString(int status) {
        switch (status) {
            case 0:
                return "Pending";
            case 1:
                return "Confirmed";
            case 2:
                return "Ongoing";
            case 3:
                return "Completed";
            case 4:
                return "Cancelled";
            default:
                return "";
        }
    }

    /**
     * Local "EEE, dd MMM yyyy hh:mm a" (e.g. "Mon, 05 Jan 2026 08:30 AM") to UTC
     * "yyyy-MM-dd HH:mm:ss". Text that does not parse is returned as it is.
     */
    public static String timeZoneConverter(String localTime) {
        try {
            // New formatters on each call, since SimpleDateFormat is not thread-safe. The local
            // text uses the device locale for day and month names; the UTC text uses Locale.US so
            // it keeps ASCII digits whatever the locale.
            SimpleDateFormat local = new SimpleDateFormat(LOCAL_FORMAT, Locale.getDefault());
            SimpleDateFormat utc = new SimpleDateFormat(UTC_FORMAT, Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // At UTC+05:30, 08:30 AM becomes 03:00:00 on the same day.
            return utc.format(local.parse(localTime));
        } catch (Exception e) {
            // Also catches null input, which comes back as null.
            return localTime;
        }
    }

    /**
     * UTC "yyyy-MM-dd HH:mm:ss" to local "EEE, dd MMM yyyy hh:mm a". Text that does not parse is
     * returned as it is.
     */
    public static String timeZoneConverterReverse(String utcTime) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat(UTC_FORMAT, Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat local = new SimpleDateFormat(LOCAL_FORMAT, Locale.getDefault());
            // At UTC+05:30, 03:00:00 becomes 08:30 AM on the same day.
            return local.format(utc.parse(utcTime));
        } catch (Exception e) {
            return utcTime;
        }
    }

    /**
     * Colours the status bar (Lollipop and later).
     */
    public static void ChangeStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor has no effect unless the window draws the system bar backgrounds;
            // older versions keep their default bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.orange));
        }
    }

    /**
     * A short toast in the app's own look (layout custom_toast).
     */
    public class ToastActivity {

        /**
         * ToastActivity is an inner class, so an instance needs a Data1 one: new Data1().new
         * ToastActivity().
         */
        public void getCustomToast(Context c, String message) {
            View layout = LayoutInflater.from(c).inflate(R.layout.custom_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setTypeface(Fonts.GetTypeface(c, Fonts.TypefaceType.Light));
            text.setText(message);
            Toast toast = new Toast(c.getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }
}
