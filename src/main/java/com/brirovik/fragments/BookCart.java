/*
 * Shows a booking summary for the user's cart and lets them apply a promo code, confirm the
 * booking or move to other screens. On view creation it reads city, date, address and person count
 * from the arguments and calls the login endpoint, whose response carries the cart JSON that
 * jsonLoad parses into user_cart and writes into the price, time and credit labels. The promo and
 * booking calls read the cart id from user_cart, and the promo call also updates it and saves it
 * to preferences. While the fragment is started, a receiver fed by ServiceUpdateCredits reloads
 * the cart from broadcast data the same way.
 */
package com.brirovik.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.models.UserCartData;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.ServiceUpdateCredits;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;

import rmn.androidscreenlibrary.ASSL;

/**
 * Serves as its own click listener; initialization registers it on the back, confirm, apply-promo
 * and more-offers views, and onClick switches on the clicked id.
 */
@SuppressLint({"ValidFragment", "ResourceAsColor"})
public class BookCart extends Fragment implements
        WorkingModules, OnClickListener {

    private View rootView;
    private TextView title, yourBooking, avalCredit, TimeCostLable;
    private TextView total_time, total_Cost, total_cost_pre, total_time_pre, used_credits, promo_applied_detail, getPromoHeader;
    Button applyPromo, ConfirmCart;
    EditText applyPromoet;
    private ImageView back;
    ScrollView scroll;
    // Booking details copied from the arguments in onCreateView; they stay null unless the bundle
    // has a "city" key, and apiBookCart sends them as they are.
    String city = null, dateTime = null, address = null, no_person = null;
    RelativeLayout topbar, moreoffer;
    // Cart built by jsonLoad from server or broadcast JSON; apiBookCart and apiAppPromo read its
    // cart id, so they depend on jsonLoad having run first.
    UserCartData user_cart;
    TextView moreofferTxt;


    // Created once in onCreateView and reused so onStart and onStop start and stop the same
    // ServiceUpdateCredits service.
    private Intent serviceIntent;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cart_book, container, false);
        RelativeLayout rv = (RelativeLayout) rootView
                .findViewById(R.id.container);
        new ASSL(getActivity(), rv, 1134, 720, false);

        // Views must be looked up before fontSet styles them and before callInitialCall, whose
        // callback writes into them.
        initialization();
        fontSet();

        Bundle args = getArguments();
        // Only a bundle holding "city" fills the four fields; the other three keys are read
        // unchecked, and getString gives null for any that is absent.
        if (args != null) {
            if (getArguments().containsKey("city")) {
                city = getArguments().getString("city");
                dateTime = getArguments().getString("date");
                address = getArguments().getString("address");
                no_person = getArguments().getString("person");
            }
        }

        // Sets the shared c_frag value to 9; jsonLoad sets the same value again each time cart
        // data is loaded.
        SharedPreferencesName.c_frag = 9;
        // Starts the asynchronous cart fetch; the loading box shown there stays up until its
        // callback stops it.
        callInitialCall();

        Drawable d = getActivity().getResources().getDrawable(R.drawable.blur);
        Bitmap icon = ((BitmapDrawable) d).getBitmap();
        BitmapDrawable draw = new BitmapDrawable(icon);
        draw.setGravity(Gravity.TOP);
        // The service is started here and again in each onStart; onStop stops it.
        serviceIntent = new Intent(getActivity(), ServiceUpdateCredits.class);
        getActivity().startService(serviceIntent);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens a Flurry session with the key of the current app mode, then logs that this screen
        // started.
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("BOOK THE CART SCREEN started");

        // Registered here and unregistered in onStop, so broadcast cart updates reach jsonLoad
        // only while the fragment is started.
        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter(ServiceUpdateCredits.BROADCAST_ACTION));
        getActivity().startService(serviceIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
        getActivity().stopService(serviceIntent);
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Data1.checkLeak(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not call super.
    }

    // Looks up every view and wires the four clickable ones to onClick; the summary scroll starts
    // hidden and is shown only when jsonLoad finds at least one cart item.
    @Override
    public void initialization() {
        applyPromo = (Button) rootView.findViewById(R.id.apply_promo);
        ConfirmCart = (Button) rootView.findViewById(R.id.confirm);
        title = (TextView) rootView.findViewById(R.id.tittle);
        yourBooking = (TextView) rootView.findViewById(R.id.your_booking);
        avalCredit = (TextView) rootView.findViewById(R.id.avail_credit);
        TimeCostLable = (TextView) rootView.findViewById(R.id.time_cost_header);
        total_time = (TextView) rootView.findViewById(R.id.cart_total_time);
        total_Cost = (TextView) rootView.findViewById(R.id.cart_total_price);
        total_cost_pre = (TextView) rootView
                .findViewById(R.id.cart_total_price_pre);
        total_time_pre = (TextView) rootView
                .findViewById(R.id.cart_total_time_pre);
        used_credits = (TextView) rootView.findViewById(R.id.used_credits);
        getPromoHeader = (TextView) rootView.findViewById(R.id.get_promo_header);
        applyPromoet = (EditText) rootView.findViewById(R.id.promoEditText);
        scroll = (ScrollView) rootView.findViewById(R.id.scroll);
        scroll.setVisibility(View.GONE);
        promo_applied_detail = (TextView) rootView
                .findViewById(R.id.used_promot);
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(this);
        ConfirmCart.setOnClickListener(this);
        applyPromo.setOnClickListener(this);
        moreofferTxt = (TextView) rootView.findViewById(R.id.moreofferTxt);

        moreoffer = (RelativeLayout) rootView.findViewById(R.id.moreoffer);
        moreoffer.setOnClickListener(this);
    }

    // Buttons and the title get the Book face, every label and the promo field get Light; Fonts
    // caches each face, so only the first request per style reads an asset.
    @Override
    public void fontSet() {
        applyPromo.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Book));
        ConfirmCart.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Book));
        title.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Book));
        yourBooking.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        getPromoHeader.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        total_cost_pre.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        total_time_pre.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        used_credits.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        avalCredit.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        TimeCostLable.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        total_time.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        total_Cost.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        applyPromoet.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
        promo_applied_detail.setTypeface(Fonts.GetTypeface(getActivity(),
                Fonts.TypefaceType.Light));
    }

    // Most navigation cases store a new fragment in Data1.fragmentMain and swap it into
    // R.id.fragmentMain with a slide animation; an exception from the transaction is printed and
    // the screen stays as it is.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setDate:

                Data1.fragmentMain = new SetDate();

                try {
                    if (Data1.fragmentMain != null) {
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                                .replace(R.id.fragmentMain, Data1.fragmentMain).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.setAddress:

                try {
                    Data1.fragmentMain = new SetLocation();
                    if (Data1.fragmentMain != null) {
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                                .replace(R.id.fragmentMain, Data1.fragmentMain).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.back:
                // Clears the saved date and time before returning to the cart screen.
                Prefs.with(getActivity()).save(SharedPreferencesName.DATE_TIME, "");
                Data1.fragmentMain = new UserCart();
                try {
                    if (Data1.fragmentMain != null) {
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                                .replace(R.id.fragmentMain, new UserCart()).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.apply_promo:
                Data1.hideKeyBoard(applyPromoet, getActivity());
                // Codes shorter than two characters get an inline error instead of a request; for
                // example "A" is rejected while "AB" goes to apiAppPromo.
                if (applyPromoet.getText().toString().length() > 1) {
                    apiAppPromo();
                } else {
                    applyPromoet.setError("Please enter promo code first");
                    applyPromoet.requestFocus();
                }
                break;
            case R.id.confirm:

                boolean flag = true;
                if (flag) {
                    // Hides the keyboard before the booking request opens its loading box.
                    Data1.hideKeyBoard(applyPromoet, getActivity());
                    apiBookCart();
                }
                break;
            case R.id.lin_cart:
                editCart();
                break;
            case R.id.moreoffer:
                // Unlike the other cases this adds Offers on top instead of replacing: this
                // fragment, found by its "book_cart" tag, is hidden and the step goes on the back
                // stack as "bookingClass", so pressing back shows this screen again with its
                // fields intact. Offers receives key 1 in its arguments.
                Offers offers = new Offers();

                BookCart bookCart = (BookCart) getFragmentManager()
                        .findFragmentByTag("book_cart");
                Bundle bun = new Bundle();
                bun.putInt("key", 1);
                try {
                    offers.setArguments(bun);
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right,
                                    R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                            .addToBackStack("bookingClass").hide(bookCart)
                            .add(R.id.fragmentMain, offers, "offers")
                            .commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    // Parses the cart JSON with Gson into user_cart and fills the summary labels, casting each
    // amount to int, which drops any fractional part, so a value of 499.75 would show as Rs.499.
    // Total time is shown in both time labels. A cart with no items, or any exception while
    // reading it such as a null cart list, hides the summary.
    public void jsonLoad(String res) throws JSONException {
        SharedPreferencesName.c_frag = 9;

        Gson gson = new Gson();
        user_cart = gson.fromJson(res.toString(), UserCartData.class);
        try {
            if (user_cart.getCart_data().size() > 0) {
                avalCredit.setText("Available Credits Rs."
                        + (int) user_cart.getCredits());
                total_Cost.setText("Rs."
                        + (int) user_cart.getRemaining_price());
                total_time.setText(user_cart.getTotal_time() + " Mins");
                total_time_pre.setText(user_cart.getTotal_time() + " Mins");
                total_cost_pre.setText("Rs."
                        + (int) user_cart.getTotal_price());
                used_credits.setText("Credits Used Rs."
                        + (int) user_cart.getUsed_credits());
                promo_applied_detail.setText("Promo Code Discount of Rs."
                        + (int) user_cart.getPromo_code_discount_price());
                // Puts the cart's current promo in the field; apiAppPromo restores this value when
                // a code is rejected.
                applyPromoet.setText(user_cart.getPromo_code());
                scroll.setVisibility(View.VISIBLE);
            } else {
                scroll.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            scroll.setVisibility(View.GONE);

        }
    }

    // Books the loaded cart using its id, the saved access token, the arguments' address, city and
    // person count, and dateTime passed through Data1.timeZoneConverter; the other three values
    // are fixed strings. The loading box is closed in both callbacks.
    public void apiBookCart() {
        Data1.loading_box(getActivity(), "", false);

        RestClient.getApiService().cart_booking(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""), ""
                + user_cart.getCart_id(), Data1.timeZoneConverter(dateTime), address, "0.0", "0.0", "330", city, no_person, new Callback<String>() {
            @Override
            public void success(String response, retrofit.client.Response response2) {
                Data1.loading_box_stop();
                // The saved date and time are cleared on every successful response, whether the
                // server accepted the booking or not.
                Prefs.with(getActivity()).save(SharedPreferencesName.DATE_TIME, "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    // A false status shows the server's error text with the server's flag; a true
                    // one clears the saved cart and shows the server's message with code 7.
                    if (status == false) {
                        new DialogPopup().alertPopup(getActivity(), "ERROR!",
                                jsonObject.getString("error"), false,jsonObject.getInt("flag"));
                    } else {
                        Prefs.with(getActivity()).save(SharedPreferencesName.CART, "");
                        new DialogPopup().alertPopup(getActivity(), "SUCCESS!",
                                jsonObject.getString("message"), false,7);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or lacks the status, error, message or flag member
                    // its branch reads, ends up here with a generic dialog.
                    new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Data1.loading_box_stop();
                // No dialog is shown once the fragment has lost its activity.
                if (getActivity() == null) {
                    return;
                }
                Data1.getAlertDialog(getActivity());
            }
        });
    }

    // Sends the typed code with the cart id and access token. A false status with flag 106 shows
    // the error as a toast and leaves the typed text; any other false status shows a dialog and
    // puts the cart's earlier code back. A true status copies the new remaining price, discount
    // and credits used into the labels and user_cart.
    public void apiAppPromo() {
        Data1.loading_box(getActivity(), "", false);
        RestClient.getApiService().apply_special_offer_at_booking(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""),
                applyPromoet.getText().toString(), "" + user_cart.getCart_id(), new Callback<String>() {
            @Override
            public void success(String response, retrofit.client.Response response2) {
                Data1.loading_box_stop();
                // The saved date and time are cleared here too, for accepted and rejected codes
                // alike.
                Prefs.with(getActivity()).save(SharedPreferencesName.DATE_TIME, "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    if (status == false) {
                        int flag = jsonObject.getInt("flag");
                        if (flag == 106) {
                            Data1 dd = new Data1();
                            Data1.ToastActivity toast = dd.new ToastActivity();
                            toast.getCustomToast(getActivity(), jsonObject.getString("error"));
                        } else {
                            new DialogPopup().alertPopup(getActivity(), jsonObject.getString("error"),
                                    " ", false, 12);
                            applyPromoet.setText(user_cart.getPromo_code());
                        }
                    } else {
                        Data1 dd = new Data1();
                        Data1.ToastActivity toast = dd.new ToastActivity();
                        toast.getCustomToast(getActivity(), "Code applied successfully");

                        // The data member is read as text and parsed into its own object before
                        // the amounts are taken from it.
                        JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                        // The label takes the server's text while user_cart gets the value as an
                        // int, so "350" shows as Rs.350 and is stored as 350.
                        total_Cost.setText("Rs." + dataJson.getString("remaining_price"));
                        user_cart.setRemaining_price(dataJson.getInt("remaining_price"));
                        promo_applied_detail.setText("Promo Code Discount of Rs."
                                + dataJson.getInt("promo_code_discount_price"));
                        user_cart.setPromo_code_discount_price(dataJson.getInt("promo_code_discount_price"));
                        used_credits.setText("Credits Used Rs." + dataJson.getInt("credits_used"));
                        user_cart.setUsed_credits(dataJson.getInt("credits_used"));
                        // Records the code as typed by the user.
                        user_cart.setPromo_code(applyPromoet.getText().toString());

                        String userJson = "";
                        Gson gson = new Gson();
                        // The updated cart is serialised back to JSON and replaces the saved cart,
                        // keeping preferences in step with the labels.
                        userJson = gson.toJson(user_cart);
                        Prefs.with(getActivity()).save(SharedPreferencesName.CART, userJson);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Data1.loading_box_stop();
                if (getActivity() == null) {
                    return;
                }
                Data1.getAlertDialog(getActivity());
            }
        });
    }

    // Replaces the screen with EditCart under the tag "EditCart", sliding in from the left;
    // onClick calls it for the lin_cart id.
    public void editCart() {
        Data1.fragmentMain = new EditCart();
        try {
            if (Data1.fragmentMain != null) {

                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_right)
                        .replace(R.id.fragmentMain, Data1.fragmentMain,
                                "EditCart").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Fetches the cart through the login endpoint, sending the saved access and device tokens, the
    // fixed value "1", the app's versionCode and the id from Data1.get_imei. On a true status the
    // nested data object's cart text is saved and then passed to jsonLoad.
    void callInitialCall() {

        Data1.loading_box(getActivity(), "Loading...", false);
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }

        int version = pInfo.versionCode;
        RestClient.getApiService().login(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""),
                Prefs.with(getActivity()).getString(SharedPreferencesName.DEVICE_TOKEN, ""), "1", "" + version,
                Data1.get_imei(getActivity()), new Callback<String>() {
                    @Override
                    public void success(String s, retrofit.client.Response response) {
                        Data1.loading_box_stop();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            boolean status = jsonObject.getBoolean("status");
                            if (status == false) {
                                new DialogPopup().alertPopup(getActivity(), "ERROR!",
                                        "There is some problem Please try later", false, jsonObject.getInt("flag"));
                                // Clears the saved token after the error dialog is built, so later
                                // requests send an empty access token.
                                Prefs.with(getActivity()).save(SharedPreferencesName.ACCESSTOKEN, "");

                            } else {
                                try {
                                    JSONObject job = new JSONObject(s);
                                    JSONObject job2 = new JSONObject(job.getString("data"));
                                    String cartJson = job2.getString("cart");

                                    // The server's cart text is saved before parsing, so
                                    // preferences hold it even if jsonLoad fails; any exception
                                    // here ends in a generic dialog.
                                    Prefs.with(getActivity()).save(SharedPreferencesName.CART, job2.getString("cart"));

                                    jsonLoad(cartJson);
                                } catch (Exception e) {
                                    new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Data1.loading_box_stop();
                        // Any transport failure, including no network, gets the connectivity
                        // message.
                        new DialogPopup().alertPopup(getActivity(), "ERROR!",
                                "Please check your internet connectivity and try again.", false, 0);
                    }
                });

    }

    // Fed by ServiceUpdateCredits broadcasts while registered between onStart and onStop; each
    // intent's "cart" extra is saved to preferences and reloaded through jsonLoad, and any
    // exception is only printed.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }

        private void updateUI(Intent intent) {
            try {
                Prefs.with(getActivity()).save(SharedPreferencesName.CART, intent.getStringExtra("cart"));
                jsonLoad(intent.getStringExtra("cart"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
