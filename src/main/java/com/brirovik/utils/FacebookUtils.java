/*
 * Completes Facebook sign-in against the app server. getData_fromResponse copies the Facebook
 * profile JSON into default SharedPreferences, then APIloginFacebook posts those values, the
 * device token and the app version to fb_login. On success the session is saved to Prefs and
 * HomeSelect is shown; a failed status leads to OTP verification, a registration prompt or an
 * error popup. Register and verify are static and read the static prefs and actoken fields, so a
 * FacebookUtils must have been constructed earlier in the process.
 */
package com.brirovik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.brirovik.R;
import com.brirovik.fragments.HomeSelect;
import com.brirovik.fragments.OTP;
import com.brirovik.fragments.RegisterScreen;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FacebookUtils {

    /**
     * Static but set by each constructor. Register reads it, so Register needs at least one
     * earlier construction in the process.
     */
    private static SharedPreferences prefs;
    /**
     * Holds the access token from the last "Verification code" error. The initial "a" has length
     * 1, so verify's length > 3 check fails until the server has supplied a token.
     */
    public static String actoken = "a";

    public Context ctx;

    public FacebookUtils(Context c) {
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        ctx = c;
    }


    /**
     * Shows the loading box. It is closed by the fb_login callbacks or by the JSON catch below.
     */
    public void getData_fromResponse(String response, String ac_token) {

        Data1.loading_box(ctx, "Loading...", false);

        try {
            JSONObject data = new JSONObject(response);
            SharedPreferences.Editor edit = prefs.edit();
            // Email is optional and stored as "" when missing. Missing id, first_name, last_name
            // or gender throws JSONException and shows the error popup.
            try {
                edit.putString("email", data.getString("email"));
            } catch (Exception e) {
                edit.putString("email", "");
            }
            edit.putString("fbid", data.getString("id"));
            edit.putString("firstName", data.getString("first_name"));
            edit.putString("lastName", data.getString("last_name"));
            edit.putString("gender", data.getString("gender"));
            edit.putString("fbToken", ac_token);
            // commit writes synchronously before APIloginFacebook reads the same keys back.
            edit.commit();

            APIloginFacebook(ctx);
        } catch (JSONException e) {
            e.printStackTrace();
            Data1.loading_box_stop();
            new DialogPopup().alertPopup((FragmentActivity) ctx, "ERROR!", "There is some problem Please try later", false, 0);
        }

    }

    private void APIloginFacebook(final Context c) {

        PackageInfo pInfo = null;
        try {
            pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;
        // The arguments are sent in this order: first name, last name, email, an empty string,
        // Facebook token, device token, "1", version name, Facebook id.
        RestClient.getApiService().fb_login(prefs.getString("firstName", ""),
                prefs.getString("lastName", ""), prefs
                        .getString("email", ""), "", prefs
                        .getString("fbToken", ""),
                Prefs.with(c).getString(SharedPreferencesName.DEVICE_TOKEN, ""),
                "1", versionName, prefs
                        .getString("fbid", ""), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                Data1.loading_box_stop();
                FacebookSdk.sdkInitialize(ctx);
                try {
                    JSONObject data = new JSONObject(s);


                    FragmentActivity activity = (FragmentActivity) c;
                    // When status is false, the start of the error text chooses the path.
                    if (!data.getBoolean("status")) {
                        // A "Verification code" error prepares an OTP fragment and shows a type-15
                        // two-button popup. Tapping Yes there clears Prefs and calls verify, which
                        // builds its own OTP from the actoken assigned just below.
                        if (data.getString("error").startsWith("Verification code")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("actoken", data.getString("access_token"));

                            Data1.fragmentMain = new OTP();
                            Data1.fragmentMain.setArguments(bundle);
                            new DialogPopupTwoButtons().alertPopup(activity, "Verify your account", "Your account verification is pending. Click Yes to verify", false, 15);
                            actoken = data.getString("access_token");
                        } else if (data.getString("error").startsWith("Email not registered")) {
                            // An unregistered email shows a type-10 popup with finish true,
                            // handled by DialogPopup.
                            new DialogPopup().alertPopup(activity, " ", "Complete your full Registration", true, 10);
                        } else {
                            new DialogPopup().alertPopup(activity, " ", data.getString("error"), false, 0);
                        }

                    } else {
                        // Each getString or getJSONArray throws if its key is missing. In that
                        // case the values saved so far stay in Prefs and the error popup is shown.
                        JSONObject jsonData = data.getJSONObject("data");
                        Prefs.with(c).save(SharedPreferencesName.LOGIN_VIA, "fb");
                        Prefs.with(c).save(SharedPreferencesName.ACCESSTOKEN, jsonData.getString("access_token"));
                        Prefs.with(c).save(SharedPreferencesName.F_NAME, prefs.getString("firstName", ""));
                        Prefs.with(c).save(SharedPreferencesName.L_NAME, prefs.getString("lastName", ""));
                        Prefs.with(c).save(SharedPreferencesName.MOBILE, jsonData.getString("mobile"));
                        Prefs.with(c).save(SharedPreferencesName.P_PIC, jsonData.getString("image"));
                        Prefs.with(c).save(SharedPreferencesName.EMAIL, jsonData.getString("email"));
                        Prefs.with(c).save(SharedPreferencesName.USERID, jsonData.getString("user_id"));
                        Prefs.with(c).save(SharedPreferencesName.CART, jsonData.getString("cart"));
                        Prefs.with(c).save(SharedPreferencesName.AGE, jsonData.getString("age"));
                        Prefs.with(c).save(SharedPreferencesName.USER_CITY, jsonData.getString("user_city"));
                        Prefs.with(c).save(SharedPreferencesName.SERVICE, s);
                        Prefs.with(c).save(SharedPreferencesName.CREDIT, jsonData.getString("credits"));
                        Prefs.with(c).save(SharedPreferencesName.REFERRALCODE, jsonData.getString("referral_code"));
                        // The offers and package arrays are wrapped in objects under "offers" and
                        // "package" so they can be stored as one JSON object string. The cards key
                        // at the end is unquoted, which org.json's lenient parser accepts.
                        Prefs.with(c).save(SharedPreferencesName.OFFER_CODE, "{ \"offers\":" + jsonData.getString("offers") + "}");
                        Prefs.with(c).save(SharedPreferencesName.PACKAGES, "{ \"package\":" + jsonData.getString("package_offer") + "}");
                        Prefs.with(c).save("to_otp",0);
                        Prefs.with(c).save(SharedPreferencesName.CARD, "{ cards:" + jsonData.getJSONArray("cards").toString() + "}");

                        Data1.checkProfile(activity);
                        // commitAllowingStateLoss avoids an exception if the response arrives
                        // after the activity has saved its state.
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right,
                                        R.anim.slide_out_left)
                                .replace(R.id.fragmentMain, new HomeSelect(),"start")
                                .commitAllowingStateLoss();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    new DialogPopup().alertPopup((FragmentActivity) c, "ERROR!", "There is some problem Please try later", false, 0);

                }

            }

            @Override
            public void failure(RetrofitError error) {
                Data1.loading_box_stop();
                Data1.getAlertDialog((FragmentActivity) c);
            }
        });
    }


    /**
     * Builds RegisterScreen arguments from the stored Facebook profile, with fbcheck set to "1" so
     * the screen is opened in its Facebook mode.
     */
    public static void Register(final FragmentActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("fname", prefs.getString("firstName", ""));
        bundle.putString("lname", prefs.getString("lastName", ""));
        bundle.putString("email", prefs.getString("email", ""));
        bundle.putString("fb_id", "" + prefs.getString("fbid", ""));
        bundle.putString("fb_access_token", prefs.getString("fbToken", ""));
        bundle.putString("fbcheck", "1");
        Data1.fragmentMain = new RegisterScreen();

        Data1.fragmentMain.setArguments(bundle);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left)
                .replace(R.id.fragmentMain,
                        Data1.fragmentMain)
                .commit();
    }

    /**
     * Opens OTP with the stored token and from_login set to 1. If no token has arrived yet, it
     * shows a retry toast instead.
     */
    public static void verify(final FragmentActivity activity) {
        if (actoken.length() > 3) {
            Bundle bundle = new Bundle();
            bundle.putString("actoken", actoken);
            bundle.putInt("from_login", 1);

            Data1.fragmentMain = new OTP();
            Data1.fragmentMain.setArguments(bundle);

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left)
                    .replace(R.id.fragmentMain,
                            Data1.fragmentMain)
                    .commit();
        } else {
            Data1 dd = new Data1();
            dd.new ToastActivity().getCustomToast(activity, "Some problem\nplease try again");

        }
    }

}
