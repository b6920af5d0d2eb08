/*
 * Shows package offers in the same screen layout that Offers uses, and books a chosen package into
 * the cart. After Data1.menuOpenTime the top bar slides in; when the slide ends the list is made
 * visible and callInitialCall sends the login request. Its "package_offer" array is wrapped under
 * "package" and parsed by jsonLoad into a PackageAdapter. BookPackage posts the package to the
 * cart and then either returns to the "book_cart" fragment through onClick or opens UserCart.
 * Which path is taken depends on the static key read from the fragment arguments.
 */
package com.brirovik.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.adapters.PackageAdapter;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class Package extends Fragment implements WorkingModules, View.OnClickListener {


    private View rootView;
    RelativeLayout closeBtn;
    TextView title;
    ListView listoffer;
    com.brirovik.models.Offers offer;
    TextView noOffers;
    RelativeLayout topbar;
    /**
     * Static and shared across instances. A value of 1 means both closing and booking go back to
     * the "book_cart" fragment; any other value sends close to HomeSelect and booking to UserCart.
     */
    public static int key=0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.packages, container, false);
        RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
        new ASSL(getActivity(), rv, 1134, 720, false);
        initialization();
        fontSet();
        animationForward();
        SharedPreferencesName.c_frag=8;
        Bundle args = getArguments();
        // Resetting to 0 when there is no argument keeps a 1 left by an earlier instance from
        // redirecting this one.
        if (args != null && args.containsKey("key")){
            key=args.getInt("key");
        }else{
            key=0;

        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("PACKAGE SCREEN started");

    }
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Data1.checkLeak(getActivity());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void initialization() {
        // The title text is not set here, so it keeps whatever the layout defines.
        title = (TextView) rootView.findViewById(R.id.tittle);
        topbar = (RelativeLayout)rootView.findViewById(R.id.topBar);
        closeBtn = (RelativeLayout) rootView.findViewById(R.id.closeLay);
        topbar.setVisibility(View.GONE);
        closeBtn.setOnClickListener(this);
        listoffer=(ListView) rootView.findViewById(R.id.listView);
        listoffer.setVisibility(View.GONE);
        noOffers=(TextView)rootView.findViewById(R.id.noBooking);
        noOffers.setVisibility(View.GONE);
    }

    @Override
    public void fontSet() {
        title.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        noOffers.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeLay:
                // The work is posted to run on a later pass of the message loop. The "book_cart"
                // fragment reloads the cart JSON from CART, then the back stack is popped to
                // return to it.
                if(key==1){
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BookCart fragmentThis=
                                        (BookCart) getFragmentManager().findFragmentByTag("book_cart");
                                fragmentThis.jsonLoad(Prefs.with(getActivity()).getString(SharedPreferencesName.CART,""));
                                getFragmentManager().popBackStack();
                            }
                            catch (Exception e){e.printStackTrace();}
                        }
                    });
                }
                else{
                    try {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.fragmentMain, new HomeSelect()).commit();
                    }catch (Exception e){e.printStackTrace();}
                }
            // The closeLay case falls through to here and stops at this break.
            default:
                break;
        }
    }
    /**
     * Waits Data1.menuOpenTime ms, then slides the top bar down from -110 × ASSL.Yscale() to its
     * place over 400 ms, decelerating.
     */
    private void animationForward() {
        Handler	handler	=	new	Handler();
        handler.postDelayed(new	Runnable() {
            public	void	run()	{
                topbar.setVisibility(View.VISIBLE);
                TranslateAnimation ta1 = new TranslateAnimation(0f, 0f, -110f*ASSL.Yscale(), 0f);
                ta1.setFillAfter(false);
                ta1.setInterpolator(new DecelerateInterpolator());
                ta1.setDuration(400);
                topbar.setAnimation(ta1);
                ta1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The list is shown before any data arrives, so jsonLoad never needs to
                        // show it; on an empty or failed load the empty message can appear
                        // alongside the empty list.
                        listoffer.setVisibility(View.VISIBLE);
                        // Any exception thrown by callInitialCall before the request is handed off
                        // is printed and the screen stays without data.
                        try {
                            callInitialCall();
                        }catch(Exception e){e.printStackTrace();}
                    }
                });
            }
        },	Data1.menuOpenTime);
    }
    /**
     * Sends the same login request as the offers screen: access token, device token, "1",
     * versionCode and Data1.get_imei. The response's data.package_offer is handed to jsonLoad.
     */
    void callInitialCall() {
        Data1.loading_box(getActivity(), "Loading...", false);
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        int version = pInfo.versionCode;
        RestClient.getApiService().login(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""),
                Prefs.with(getActivity()).getString(SharedPreferencesName.DEVICE_TOKEN, ""), "1", version + "",
                Data1.get_imei(getActivity()), new Callback<String>() {
                    @Override
                    public void success(String result, Response res) {
                        Data1.loading_box_stop();
                        try {
                            JSONObject  data=new JSONObject(result);
                            // On a false status it shows a fixed error and clears the stored
                            // access token.
                            if (!data.getBoolean("status")) {
                                new DialogPopup().alertPopup(getActivity(), "ERROR!","There is some problem Please try later", false,data.getInt("flag"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.ACCESSTOKEN, "");
                            } else {
                                try
                                {
                                    JSONObject job = new JSONObject(result);
                                    JSONObject job2=new JSONObject(job.getString("data"));
                                    // Wraps the array text under the key jsonLoad reads: [{...}]
                                    // becomes { "package":[{...}]}. A missing "data" or
                                    // "package_offer" shows the empty message.
                                    String offers="{ \"package\":"+job2.getString("package_offer")+"}";
                                    jsonLoad(offers);

                                } catch (Exception d) {
                                    noOffers.setVisibility(View.VISIBLE);
                                }

                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON, or has no "status", is only printed, and
                            // no message is shown.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Data1.loading_box_stop();
                        new DialogPopup().alertPopup(getActivity(), "ERROR!",
                                "Please check your internet connectivity and try again.", false, 0);
                    }
                });
    }
    /**
     * Parses {"package":[...]} into five parallel lists (code, description, package_price,
     * service_id, code_id), so index i describes one package. Unlike the offers version, it does
     * not touch the list's visibility. An empty array or any parse error shows the empty message.
     */
    private void jsonLoad(String offerIte) throws  JSONException{
        List<String> pk_title = new ArrayList<String>();
        List<String> pk_desc = new ArrayList<String>();
        List<String> pk_price = new ArrayList<String>();
        List<String> pk_service=new ArrayList<String>();
        List<String> pk_code=new ArrayList<String>();
        // Logs the whole wrapped payload at error level under the tag "Ss".
        Log.e("Ss","S"+offerIte);
        try {
            JSONObject obj = new JSONObject(offerIte);
            JSONArray ja = new JSONArray(obj.getString("package"));
            if (ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj2 = ja.getJSONObject(i);
                    pk_title.add( obj2.getString("code"));
                    pk_desc.add(obj2.getString("description"));
                    pk_price.add(obj2.getString("package_price"));
                    pk_service.add(obj2.getString("service_id"));
                    pk_code.add(obj2.getString("code_id"));
                }
                // PackageAdapter receives the lists in this order, with "code" as the title and
                // "code_id" last.
                PackageAdapter adapter =new PackageAdapter(getActivity(),pk_title,pk_desc,pk_price,pk_service,pk_code);
                listoffer.setAdapter(adapter);

            } else {
                noOffers.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            noOffers.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }

    }

    /**
     * Always posts to add_offer_into_cart, with "1" as the final argument, behind a loading box
     * that both callbacks stop.
     */
    public void BookPackage(final String price, final String offer_code, final String serviceIds){
        Data1.loading_box(getActivity(),"",false);
        RestClient.getApiService().add_offer_into_cart(
                Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN,""),
                serviceIds,price,offer_code,"1",new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        Data1.loading_box_stop();
                        try {
                            JSONObject data=new JSONObject(s);
                            if (!data.getBoolean("status")) {
                                // A false status shows the server's "error" text and "flag".
                                new DialogPopup().alertPopup(getActivity(), "ERROR!",data.getString("error"), false,data.getInt("flag"));
                            } else {
                                JSONObject obj = new JSONObject(data.getString("data"));
                                Data1.fragmentMain = new UserCart();
                                // The cart has to be saved before onClick below runs, because the
                                // posted reload there reads CART to refresh the "book_cart"
                                // fragment.
                                Prefs.with(getActivity()).save(
                                        SharedPreferencesName.CART,
                                        obj.getString("cart"));
                                if(key==1){
                                    // Reuses the close handling, so a booking made from the cart
                                    // flow returns to "book_cart" with the new cart loaded.
                                    onClick(closeBtn);
                                }
                                else{
                                    try {
                                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                                        // Any key other than 1 opens UserCart in the main
                                        // container after booking.
                                        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.fragmentMain, new UserCart()).commit();
                                    }catch (Exception e){e.printStackTrace();}
                                }

                            }


                        }
                        catch (JSONException e){e.printStackTrace();}
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Data1.loading_box_stop();
                        // The loading box is closed first, and the generic alert is skipped when
                        // the fragment is no longer attached.
                        if (getActivity() == null) {
                            return;
                        }
                        Data1.getAlertDialog(getActivity());
                    }
                });

    }
}
