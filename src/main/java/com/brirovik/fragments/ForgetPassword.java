/*
 * Lets a user ask for a password reset by email. onCreateView inflates and scales the layout, then
 * initialization binds the views and click handlers before fontSet styles them. A submit tap
 * checks the address locally and checks connectivity, and only then calls the forgotpwd endpoint,
 * whose JSON reply is shown in an alert dialog. The back control puts a LoginScreen in place
 * through the static Data1.fragmentMain slot. An analytics session opens in onStart and closes in
 * onStop.
 */
package com.brirovik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class ForgetPassword extends Fragment implements WorkingModules,View.OnClickListener {



    private View rootView;
    Button submitButton;
    private EditText email;

    private TextView textForgetEmail,tittle;

    private ImageView backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.forget_password, container, false);
        RelativeLayout rv=(RelativeLayout)rootView.findViewById(R.id.container);
        new ASSL(getActivity(), rv, 1134, 720, false);

        // initialization must come before fontSet, because fontSet reads the view fields that
        // initialization assigns; swapping the two calls would throw a NullPointerException.
        initialization();
        fontSet();
        // Writes 2 into the shared static c_frag, the same field that HomeSelect sets to 0 when it
        // is created.
        SharedPreferencesName.c_frag=2;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Data1.checkLeak(getActivity());
    }

    @Override
    public void initialization() {
        submitButton= (Button) rootView.findViewById(R.id.submitt);
        email = (EditText) rootView.findViewById(R.id.email);
        textForgetEmail = (TextView) rootView.findViewById(R.id.textForgetEmail);

        tittle = (TextView) rootView.findViewById(R.id.tittle);

        backButton = (ImageView) rootView.findViewById(R.id.back);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void fontSet() {
        email.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        textForgetEmail.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        tittle.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        submitButton.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submitt:
                // flag starts at 1 and drops to 0 on either check failure, and only a 1 lets the
                // request go out. For example, empty input shows "Enter Email" and skips the
                // pattern test entirely.
                int flag = 1;
                if (email.getText().length() == 0) {
                    email.setError("Enter Email");
                    email.requestFocus();
                    flag = 0;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                    email.setError("Invalid Email");
                    flag = 0;
                    email.requestFocus();
                }
                if (flag == 1) {

                    // When offline, the noInternet string is shown and no request is made, so the
                    // typed email stays for another try.
                    if (Data1.Internetcheck(getActivity())==true) {
                        APIforgetPassword();
                    } else {
                        new DialogPopup().alertPopup(getActivity(), "ERROR!", getActivity().getResources().getString(R.string.noInternet), false,0);
                    }
                }

                break;

            case R.id.back:
                // The LoginScreen is stored in the shared static slot before the container is
                // replaced. It slides in from the left, the reverse of a forward move. A
                // transaction exception is only logged, which leaves this screen showing.
                Data1.fragmentMain = new LoginScreen();
                try {
                    if (Data1.fragmentMain != null) {
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left,
                                        R.anim.slide_out_right)
                                .replace(R.id.fragmentMain, Data1.fragmentMain)
                                .commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session opened here is ended in onStop, so each start and stop of the fragment pairs
        // up one session.
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("FORGOT PASSWORD started");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }


    private void APIforgetPassword(){
        // The loading box goes up before the call. Both callbacks stop it as their first step,
        // ahead of the getActivity test, so it is closed even when the fragment has detached.
        Data1.loading_box(getActivity(),"Loading...",false);
       RestClient.getApiService().forgotpwd(email.getText().toString(), new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                Data1.loading_box_stop();
                // If the fragment is detached when the reply arrives, getActivity is null and the
                // reply is dropped, because the dialogs and keyboard calls below need an Activity.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(result);
                    Data1.hideKeyBoard(email, getActivity());
                    // A false status shows the server's error text and passes its flag to the
                    // dialog. A reply that does not parse or lacks a key shows the problem popup.
                    if(data.getBoolean("status") == false){
                        new DialogPopup().alertPopup(getActivity(),"ERROR!",data.getString("error"),false,data.getInt("flag"));

                    }else {

                        // A true status expects a nested "data" object whose "message" text
                        // becomes the success dialog body.
                        JSONObject jsonData = data.getJSONObject("data");
                        new DialogPopup().alertPopup(getActivity(), "SUCCESS!",jsonData.getString("message"), false, 0);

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
                // Any transport failure is reported with the no-internet text, whatever the real
                // cause, and the screen stays for another try.
                Data1.getAlertDialog(getActivity());


            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
