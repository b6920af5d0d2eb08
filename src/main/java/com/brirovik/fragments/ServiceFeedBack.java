/*
 * Shows a screen where the user rates a booking with stars and a note, and sends that rating to
 * the server. onCreateView inflates the layout, looks up the views, sets their fonts and reads the
 * booking id from the arguments. The submit button calls apiGiveServiceRating, which opens the
 * home screen on success and shows a popup otherwise. The menu button runs animReverse, which
 * hides the form, slides the top bar and then swaps in the menu. Both paths put the new fragment
 * in the shared static Data1.fragmentMain before replacing the R.id.fragmentMain container, and an
 * analytics session runs from onStart to onStop.
 */
package com.brirovik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.adapters.SpinnerAdaptar;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class ServiceFeedBack extends Fragment implements View.OnClickListener{

    private ImageView menuButton;
    private Button cancel;
    private View rootView;
    EditText notecancel;
    RelativeLayout setReason;
    RatingBar ratingbar;
    public TextView orLayout;
    public TextView optionCancel,title;
    /**
     * Stays null unless the arguments carry a "booking_id" string.
     */
    String booking_id=null;
    RelativeLayout topBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.service_feedback,container, false);
        RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
        new ASSL(getActivity(), rv, 1134, 720, false);


        // initialization must run after rootView is set, and fontSet after initialization, because
        // each one reads fields the step before it fills.
        initialization();
        fontSet();

        // Sets the shared static c_frag to 6 each time this view is created.
        SharedPreferencesName.c_frag =6;
        Bundle args = this.getArguments();
        if (args != null && args.containsKey("booking_id")) {
            booking_id = args.getString("booking_id");
        }


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens a Flurry session that onStop ends, so every start is paired with one end.
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("BOOKING FEEDBACK SCREEN started");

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
     * Neither calls super nor writes anything to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    /**
     * Finds the views in rootView, which must already be inflated, and makes this fragment the
     * click listener for the menu icon, the submit button and the reason layout.
     */
    public void initialization(){

        ratingbar =(RatingBar)rootView.findViewById(R.id.ratingBar);
        cancel= (Button)rootView.findViewById(R.id.cancelBtn);
        menuButton = (ImageView)rootView.findViewById(R.id.menu);
        orLayout =(TextView)rootView.findViewById(R.id.orLayout2);
        optionCancel =(TextView)rootView.findViewById(R.id.title2);
        notecancel =(EditText)rootView.findViewById(R.id.notecancel);
        title =(TextView)rootView.findViewById(R.id.tittle);
        setReason=(RelativeLayout)rootView.findViewById(R.id.genderLayout);
        menuButton.setOnClickListener(this);
        cancel.setOnClickListener(this);
        setReason.setOnClickListener(this);


        topBar = (RelativeLayout)rootView.findViewById(R.id.topBar);

        new SpinnerAdaptar(getActivity(), Data1.cancelReasonArray);

    }


    /**
     * Uses the Book typeface for the title, the "or" text and the button, and the Light typeface
     * for the note field and the option text.
     */
    public void fontSet(){
        title.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        orLayout.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        notecancel.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        optionCancel.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        cancel.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));

    }



    private void animReverse() {

        // Does nothing unless the fragment is currently visible.
        if(isVisible())
        {

            // Clears any animation left on these views so that the new ones replace it.
            notecancel.clearAnimation();
            topBar.clearAnimation();


            // The fade is attached while the note is still visible, and the form controls are then
            // hidden at once. The slide and the fragment swap run only from the fade's end
            // callback.
            notecancel.setVisibility(View.VISIBLE);

            Animation animFadeOut = new AlphaAnimation(1.0f, 0.0f);
            animFadeOut.setInterpolator(new DecelerateInterpolator());
            animFadeOut.setDuration(400);

            notecancel.setAnimation(animFadeOut);



            notecancel.setVisibility(View.GONE);
            orLayout.setVisibility(View.GONE);
            optionCancel.setVisibility(View.GONE);
            setReason.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);

            animFadeOut
                    .setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            topBar.setVisibility(View.VISIBLE);

                            // Moves the bar up by 110 scaled by ASSL.Yscale(); for example, a
                            // scale of 1.5 gives a move of -165.
                            final TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0, -110 * ASSL.Yscale());
                            // With fill-after off, the bar snaps back when the slide ends, so the
                            // end callback hides it.
                            ta1.setFillAfter(false);
                            ta1.setInterpolator(new DecelerateInterpolator());
                            ta1.setDuration(400);

                            topBar.setAnimation(ta1);
                            ta1.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                   topBar.setVisibility(View.GONE);
                                    Data1.fragmentMain = new Menu();
                                    if( Data1.fragmentMain != null){
                                        // commitAllowingStateLoss lets the swap happen even after
                                        // the activity has saved its state. Any other exception is
                                        // only printed, and the screen stays as it is.
                                        try {
                                            getFragmentManager()
                                                    .beginTransaction()
                                                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                                    .replace(R.id.fragmentMain, Data1.fragmentMain, "menu")
                                                    .commitAllowingStateLoss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });



                        }
                    });

        }
    }


    @Override
    public void onClick(View v) {

        // Only the submit and menu ids are handled here; a click from any other view passes
        // through the switch with no effect.
        switch(v.getId()){

            case R.id.cancelBtn:
                apiGiveServiceRating();

                break;

            case R.id.menu:
                // The menu button is disabled before the animation starts, so a second tap cannot
                // start another exit.
                Data1.hideKeyBoard(notecancel,  getActivity());
                menuButton.setEnabled(false);
                animReverse();
                break;

        }

    }
    /**
     * Sends the access token, booking id, star rating, note and a fixed "1" to the service, and
     * handles the reply in the callback.
     */
    public void  apiGiveServiceRating(){
        // Opens the loading box before the request goes out; both callbacks close it before they
        // do anything else.
        Data1.loading_box(getActivity(),"please wait",false);
        // The token defaults to "" when none is saved. The booking id and rating are sent with a
        // leading space, so a rating of 4.5 goes as " 4.5" and a null booking id goes as " null".
        RestClient.getApiService().give_service_rating(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""), " " + booking_id,  " " + ratingbar.getRating(),notecancel.getText().toString(),"1", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Data1.loading_box_stop();
                // If the fragment is detached while the request is in flight, the reply is dropped
                // without touching any views.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(s);
                    // A false "status" shows the server's "error" text together with its integer
                    // "flag". If any of these keys is missing, the JSONException is caught and
                    // logged, and the problem popup shows.
                    if(!data.getBoolean("status")){
                        new DialogPopup().alertPopup(getActivity(), "ERROR!", data.getString("error"),false,data.getInt("flag"));
                    }else{
                        // On success the keyboard is hidden, a "Success" toast shows, and
                        // HomeSelect replaces this screen under the same "menu" tag that the menu
                        // swap uses.
                        Data1.hideKeyBoard(notecancel, getActivity());
                        Data1 dd =new Data1();
                        Data1.ToastActivity toast=dd.new ToastActivity();
                        toast.getCustomToast(getActivity(),"Success");
                        Data1.fragmentMain = new HomeSelect();
                        getFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.fragmentMain, Data1.fragmentMain, "menu").commitAllowingStateLoss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The fallback popup passes flag 0 in place of a server flag.
                    new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
                }


            }

            @Override
            public void failure(RetrofitError error) {
                // On a network or HTTP failure the loading box is closed and the no-internet popup
                // shows; the screen stays as it is.
                Data1.loading_box_stop();
                if (getActivity() == null) {
                    return;
                }
                // Shows the shared alert dialog, and the form keeps whatever the user has entered.
                Data1.getAlertDialog(getActivity());

            }
        });
    }
}
