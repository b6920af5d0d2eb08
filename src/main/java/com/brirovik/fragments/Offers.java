/*
 * Shows a list of offers fetched from the server and lets one be booked into the cart.
 * onCreateView inflates the layout with the top bar, list and empty message hidden, and copies the
 * navigation arguments into static fields. After Data1.menuOpenTime the top bar slides in, and
 * only when that slide ends does callInitialCall send the login request. Its "offers" array is
 * wrapped and handed to jsonLoad, which fills an OfferAdapter. The public BookPackage either
 * restarts MainActivity or posts the offer to the cart. The static key, set at creation, decides
 * where closing and a successful booking navigate.
 */
package com.brirovik.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.MainActivity;
import com.brirovik.R;
import com.brirovik.adapters.OfferAdapter;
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

public class Offers extends Fragment implements WorkingModules, View.OnClickListener {


    private View rootView;
    RelativeLayout closeBtn;
    TextView title;
    ListView listoffer;
    com.brirovik.models.Offers offer;
    TextView noOffers;
    RelativeLayout topbar;
    /**
     * Static, so it is shared by every Offers instance and outlives this one. On close, 2 returns
     * to Servicedetail, 1 pops back to the "book_cart" fragment, 3 opens HomeSelect, and any other
     * value does nothing. In BookPackage, 1 restarts MainActivity and anything else opens
     * UserCart.
     */
    public static int key=0;
    /**
     * makeup and position are only passed on when key is 2, and are reset to 0 after that
     * transaction is committed.
     */
    public static int makeup=0;
    public static int position=0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.packages, container, false);
        RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
        new ASSL(getActivity(), rv, 1134, 720, false);
        initialization();
        fontSet();
        // Only schedules the top-bar slide; the offer request starts from the end of that
        // animation, not here.
        animationForward();
        SharedPreferencesName.c_frag=11;
        Bundle args = getArguments();
        // Without a "key" argument, key falls back to 0 but makeup and position keep whatever
        // static values an earlier instance left in them.
        if (args != null && args.containsKey("key")){
            key=args.getInt("key");
            makeup=args.getInt("makeup");
            position=args.getInt("position");
        }else{
            key=0;

        }
        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("OFFERS SCREEN started");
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

    /**
     * The body is empty and super is not called, so nothing is written into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * All three views start GONE: animationForward later shows the top bar, and jsonLoad shows
     * either the list or the empty message.
     */
    @Override
    public void initialization() {
        title = (TextView) rootView.findViewById(R.id.tittle);
        title.setText("CURRENT OFFERS");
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
                // Rebuilds Servicedetail from the makeup and position captured at creation, then
                // clears both so a later instance without arguments does not reuse them.
                if(key==2){
                    Servicedetail fragment=new Servicedetail();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("makeup",makeup);
                    bundle1.putInt("position", position);
                    fragment.setArguments(bundle1);
                    try {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out).replace(R.id.fragmentMain,fragment, "service_detail").commit();
                        makeup=0;
                        position=0;
                    }catch (Exception e){e.printStackTrace();}
                }
                else if(key==1){
                    // The work is posted to run on a later pass of the message loop rather than
                    // inside the click. The "book_cart" fragment reloads the cart JSON from
                    // preferences before the back stack is popped, so it reflects any cart that
                    // BookPackage saved here.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BookCart fragmentThis=
                                        (BookCart) getFragmentManager().findFragmentByTag("book_cart");
                                // Reads the cart string stored under SharedPreferencesName.CART,
                                // with "" when nothing has been saved yet.
                                fragmentThis.jsonLoad(Prefs.with(getActivity()).getString(SharedPreferencesName.CART,""));
                                getFragmentManager().popBackStack();
                            }
                            catch (Exception e){e.printStackTrace();}
                        }
                    });
                }
                else if(key==3){
                    try {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.fragmentMain, new HomeSelect()).commit();
                    }catch (Exception e){e.printStackTrace();}
                }

            // The closeLay case has no break of its own and ends here.
            default:
                break;
        }
    }
    /**
     * Waits Data1.menuOpenTime ms, then slides the top bar down from -110 × ASSL.Yscale() to its
     * place over 400 ms with a decelerating curve. For example, with Yscale 1.5 it starts 165 px
     * above.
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
                        // Loading starts only after the slide, so the request goes out about
                        // menuOpenTime + 400 ms after the view is created.
                        callInitialCall();
                    }
                });
            }
        },	Data1.menuOpenTime);
    }

    /**
     * Expects {"offers":[...]}, where each element carries code, description, package_price,
     * service_id and code_id. These fill five parallel lists, so index i in every list belongs to
     * the same offer. An empty array, a missing key or bad JSON shows the empty message, and the
     * list stays hidden.
     */
    private void jsonLoad(String offerIte) throws  JSONException{
        // Both views are hidden first, so a repeat call ends with exactly one of them visible.
        noOffers.setVisibility(View.GONE);
        listoffer.setVisibility(View.GONE);
        List<String> pk_title = new ArrayList<String>();
        List<String> pk_desc = new ArrayList<String>();
        List<String> pk_price = new ArrayList<String>();
        List<String> pk_service=new ArrayList<String>();
        List<String> pk_code=new ArrayList<String>();
        try {
            JSONObject obj = new JSONObject(offerIte);
            // getString returns the array's text, which is parsed again into a JSONArray.
            JSONArray ja = new JSONArray(obj.getString("offers"));
            if (ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj2 = ja.getJSONObject(i);
                    // "code" goes into the title list and "code_id" into the last list;
                    // OfferAdapter receives them in that order.
                    pk_title.add(obj2.getString("code"));
                    pk_desc.add(obj2.getString("description"));
                    pk_price.add(obj2.getString("package_price"));
                    pk_service.add(obj2.getString("service_id"));
                    pk_code.add(obj2.getString("code_id"));
                }
                OfferAdapter adapter =new OfferAdapter(getActivity(),pk_title,pk_desc,pk_price,pk_service,pk_code);
                listoffer.setAdapter(adapter);
                listoffer.setVisibility(View.VISIBLE);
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
     * With chk 0 it clears c_frag, restarts MainActivity with bookings=200 and finishes the
     * current activity. Otherwise it posts the access token, service ids, price, offer code and
     * "0" to add_offer_into_cart behind a loading box that both callbacks close.
     */
    public void BookPackage(final String price, final String offer_code, final String serviceIds,int chk){
        if(chk==0){
            try{
                Intent in=new Intent(getActivity(),MainActivity.class);
                SharedPreferencesName.c_frag=0;
                in.putExtra("bookings", 200);
                getActivity().startActivity(in);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }catch (Exception e){e.printStackTrace();}
        }else{
            Data1.loading_box(getActivity(),"",false);
            RestClient.getApiService().add_offer_into_cart(
                    Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN,""),
                    serviceIds,price,offer_code,"0",new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            Data1.loading_box_stop();
                            try {
                                JSONObject data=new JSONObject(s);
                                // A false status shows the server's "error" text with its "flag".
                                if (!data.getBoolean("status")) {
                                    new DialogPopup().alertPopup(getActivity(), "ERROR!",data.getString("error"), false,data.getInt("flag"));
                                } else {
                                    // The "data" field holds JSON text. Its "cart" is saved under
                                    // CART, which is the value the "book_cart" reload in onClick
                                    // reads.
                                    JSONObject obj = new JSONObject(data.getString("data"));
                                    Data1.fragmentMain = new UserCart();
                                    Prefs.with(getActivity()).save(
                                            SharedPreferencesName.CART,
                                            obj.getString("cart"));
                                        new DialogPopup().alertPopup(getActivity(), "Success", "Services added to cart", false, 0);
                                    // The success popup is shown before navigating. With key 1 it
                                    // restarts MainActivity with bookings=300; otherwise it
                                    // replaces the main container with UserCart.
                                    if(key==1){
                                        try{
                                            Intent in=new Intent(getActivity(),MainActivity.class);
                                            in.putExtra("bookings", 300);
                                            startActivity(in);
                                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            getActivity().finish();
                                        }catch (Exception e){e.printStackTrace();}
                                    }else{
                                        try {
                                            FragmentTransaction ft = getFragmentManager().beginTransaction();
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
                            // The loading box is stopped before the detach check, so it is
                            // dismissed even when the fragment no longer has an activity.
                            if (getActivity() == null) {
                                return;
                            }
                            Data1.getAlertDialog(getActivity());
                        }
                    });
        }

    }

    /**
     * Sends the stored access token, the device token, "1", the installed versionCode as a string
     * and Data1.get_imei to the login endpoint. On success, the response's data.offers is fed to
     * jsonLoad.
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
                            // On a false status it shows a fixed error and then clears the stored
                            // access token to "".
                            if (!data.getBoolean("status")) {
                                new DialogPopup().alertPopup(getActivity(), "ERROR!","There is some problem Please try later", false,data.getInt("flag"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.ACCESSTOKEN, "");
                            } else {
                                try
                                {
                                    JSONObject job = new JSONObject(result);
                                    JSONObject job2=new JSONObject(job.getString("data"));
                                    // Wraps the raw array text into the object shape jsonLoad
                                    // expects: data.offers [{...}] becomes { "offers":[{...}]}. A
                                    // missing "data" or "offers" lands in the catch below and
                                    // shows the empty message.
                                    String offers="{ \"offers\":"+job2.getString("offers")+"}";
                                    jsonLoad(offers);

                                } catch (Exception d) {
                                    noOffers.setVisibility(View.VISIBLE);
                                }

                            }

                        } catch (JSONException e) {
                            // If the reply is not JSON or has no "status", the error is only
                            // printed; the list and the empty message both stay hidden.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On a network failure only a connectivity alert appears; both the list
                        // and the empty message remain hidden.
                        Data1.loading_box_stop();
                        new DialogPopup().alertPopup(getActivity(), "ERROR!",
                                "Please check your internet connectivity and try again.", false, 0);
                    }
                });
    }
}
