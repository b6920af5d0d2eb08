/*
 * Shows a modal Yes/No popup on a FragmentActivity and runs an action picked by an integer type
 * when Yes is tapped. alertPopup builds and styles the dialog and attaches both button listeners.
 * The Yes listener branches on type to log out, open the store listing, swap fragments, start
 * Facebook or login verification, or close the app, and can then finish the activity. logoutAPI
 * and rateApp are called from that listener and answer through Retrofit callbacks, using the
 * access token stored in Prefs. The dialog field is only assigned once, so a second alertPopup
 * call on the same instance shows nothing.
 */
package com.brirovik.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.font.Fonts;
import com.brirovik.fragments.BookingDetails;
import com.brirovik.fragments.LoginOrRegister;
import com.brirovik.fragments.LoginScreen;
import com.brirovik.fragments.ProfileEdit;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.facebook.login.LoginManager;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class DialogPopupTwoButtons {

    /**
     * Assigned on the first alertPopup call and never cleared, so each instance shows at most one
     * popup. Both listeners dismiss the dialog through this field.
     */
    private Dialog dialog;
    int flag = 0;
    Class<?> startclass;


    public DialogPopupTwoButtons() {

    }


    public DialogPopupTwoButtons(int flag, Class<?> startclass) {
        this.flag = flag;
        this.startclass = startclass;
    }

    /**
     * Yes actions by type: 1 logs out on the server and from Facebook, 2 opens the store listing,
     * 5 opens cancel bookings, 11 opens the store and calls rateApp, 9 shows ProfileEdit, 15 and
     * 17 clear Prefs and start verification, 19 closes the app. Any other value only dismisses the
     * popup. When finish is true the activity is also finished and sent back after whichever
     * branch ran.
     */
    public void alertPopup(final FragmentActivity activity, String title, String message, final boolean finish, final int type) {

        if (dialog == null) {
            try {
                // An empty title becomes "Alert", so the header is never blank for an empty
                // string.
                if ("".equalsIgnoreCase(title)) {
                    title = "Alert";
                }
                dialog = new Dialog(activity,
                        android.R.style.Theme_Translucent_NoTitleBar);

                dialog.getWindow().getAttributes().windowAnimations = R.style.com_facebook_loginview_default_style;
                dialog.setContentView(R.layout.custom_message_dialog2);
                FrameLayout rv = (FrameLayout) dialog.findViewById(R.id.rv);
                new ASSL(activity, rv, 1134, 720, true);


                // The dim amount of 0.6 only takes effect because FLAG_DIM_BEHIND is added on the
                // next line.
                dialog.getWindow().getAttributes().dimAmount = 0.6f;
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                // Neither Back nor a tap outside closes the popup; only the two buttons dismiss
                // it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
                textHead.setTypeface(Fonts.GetTypeface(activity, Fonts.TypefaceType.Book));

                TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
                textMessage.setTypeface(Fonts.GetTypeface(activity, Fonts.TypefaceType.Light));
                // The scrolling movement method lets long messages scroll within the maximum
                // height, which is 800 multiplied by ASSL's vertical factor.
                textMessage.setMovementMethod(new ScrollingMovementMethod());
                textMessage.setMaxHeight((int) (800f * ASSL.Yscale()));

                textHead.setText(title);
                textMessage.setText(message);


                Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                btnYes.setTypeface(Fonts.GetTypeface(activity, Fonts.TypefaceType.Light));
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismissing first keeps any follow-up popup or fragment change from
                        // sitting under this dialog.
                        dialog.dismiss();
                        if (type == 1) {
                            // Without a connection, the no-internet popup is shown and neither the
                            // server session nor the Facebook session is touched.
                            if (Data1.Internetcheck(activity)) {

                                logoutAPI(activity);

                                // logoutAPI is asynchronous, so the Facebook logout runs before
                                // the server answers. Its errors are swallowed so they cannot stop
                                // the listener.
                                try {
                                    LoginManager.getInstance().logOut();
                                } catch (Exception e) {
                                }

                            } else {
                                new DialogPopup().alertPopup(activity, "ERROR!", activity.getResources().getString(R.string.noInternet), false, 0);
                            }
                        } else if (type == 2) {

                            final String appPackageName = activity.getPackageName();

                            // The market URI opens the store app. If no activity handles it,
                            // ActivityNotFoundException sends the user to the web listing instead.
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                // show in browser if google play not found in device
                                activity.startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + appPackageName)));
                            }

                        } else if (type == 5) {
                            BookingDetails bookingDetails = (BookingDetails) activity.getSupportFragmentManager().findFragmentByTag("BookingDetails");
                            bookingDetails.openCancelBookings();
                        } else if (type == 11) {
                            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                activity.startActivity(goToMarket);
                                // rateApp only runs when the store app opened. On the browser
                                // fallback the server is never told about the rating.
                                rateApp(activity);
                            } catch (ActivityNotFoundException e) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                            }

                        } else if (type == 9) {

                            try {
                                activity.getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(android.R.anim.fade_in,
                                                android.R.anim.fade_out)
                                        .replace(R.id.fragmentMain, new ProfileEdit())
                                        .commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type == 15) {

                            if (Data1.Internetcheck(activity)) {

                                // Prefs are cleared before verification. FacebookUtils.verify
                                // reads its static actoken field rather than Prefs, so the pending
                                // token survives the clearing.
                                Prefs.with(activity).removeAll();
                                FacebookUtils.verify(activity);

                            } else {
                                new DialogPopup().alertPopup(activity, "ERROR!", activity.getResources().getString(R.string.noInternet), false, 0);
                            }
                        } else if (type == 17) {

                            if (Data1.Internetcheck(activity)) {
                                Prefs.with(activity).removeAll();
                                LoginScreen.verify(activity);

                            } else {
                                new DialogPopup().alertPopup(activity, "ERROR!", activity.getResources().getString(R.string.noInternet), false, 0);
                            }
                        } else if (type == 19) {
                            // When type is 19 and finish is also true, finish and moveTaskToBack
                            // run twice.
                            activity.finish();
                            activity.moveTaskToBack(true);
                        }
                        // This runs after any branch, including when the internet check failed and
                        // an error popup was just shown.
                        if (finish) {
                            activity.finish();
                            activity.moveTaskToBack(true);
                        }
                    }
                });

                Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                btnNo.setTypeface(Fonts.GetTypeface(activity, Fonts.TypefaceType.Light));
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // For type 2, No reloads data on the fragment tagged "loginOrRegister". A
                        // JSONException from that call is only printed.
                        if (type == 2) {
                            LoginOrRegister loginOrRegister = (LoginOrRegister) activity.getSupportFragmentManager().findFragmentByTag("loginOrRegister");

                            try {
                                loginOrRegister.jsonLoad();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });


                // An exception while building is printed and nothing is shown. The dialog field
                // may already be set by then, so later calls on this instance do nothing.
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Stored prefs are cleared and LoginOrRegister is shown only when the server confirms logout.
     * On failure the loading box closes, the no-internet popup shows and the session stays as it was.
     */
    private void logoutAPI(final FragmentActivity activity) {

        // Both callbacks below stop this loading box.
        Data1.loading_box(activity, "Loading...", false);
        RestClient.getApiService().user_logout(Prefs.with(activity).
                getString(SharedPreferencesName.ACCESSTOKEN, ""), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                Data1.loading_box_stop();
                // The response body is not parsed; any successful HTTP result clears Prefs and
                // replaces the main fragment with LoginOrRegister, which is also stored in
                // Data1.fragmentMain.
                Prefs.with(activity).removeAll();
                Data1.fragmentMain = new LoginOrRegister();
                try {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in,
                                    android.R.anim.fade_out)
                            .replace(R.id.fragmentMain, Data1.fragmentMain)
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the loading box is closed and Data1's generic alert is shown; Prefs
                // are left unchanged.
                Data1.loading_box_stop();
                Data1.getAlertDialog(activity);
            }
        });
    }

    /**
     * Sends a one-time rating request with the stored token and ignores the response. Failure only
     * stops the loading box.
     */
    private void rateApp(final FragmentActivity activity) {

        RestClient.getApiService().app_rate_message_one_time(Prefs.with(activity).
                getString(SharedPreferencesName.ACCESSTOKEN, ""), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                Data1.loading_box_stop();
            }
        });
    }


}
