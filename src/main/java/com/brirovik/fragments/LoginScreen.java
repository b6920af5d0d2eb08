/*
 * Builds the login screen: it validates the email and password fields, posts them with the device
 * token and app version code to the login endpoint, and on success stores the returned profile in
 * Prefs and swaps the shared fragment container to HomeSelect. A Facebook login is started with
 * public_profile and email read permissions. Its result returns through onActivityResult into the
 * CallbackManager, whose registered callback asks the Graph API for the profile and hands the JSON
 * and token to FacebookUtils. The other buttons replace the container with ForgetPassword or
 * LoginOrRegister, and each replacement here also records the new fragment in Data1.fragmentMain.
 */
package com.brirovik.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.DialogPopupTwoButtons;
import com.brirovik.utils.FacebookUtils;
import com.brirovik.utils.WorkingModules;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * Email and password login, with links to ForgetPassword and to Facebook login. A pending
 * account verification is sent to the OTP screen through verify.
 */
public class LoginScreen extends Fragment implements WorkingModules, View.OnClickListener {

    /**
     * Set in onCreateView before initialization, which looks up every view from it.
     */
    private View rootView;
    private EditText email, password;
    private Button loginButton, facebookButton;
    private TextView tittle, forgetPassword;
    private ImageView backButton;

    /**
     * Created for each new view; the Facebook callback registered on it only fires once
     * onActivityResult passes results through.
     */
    private CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login, container, false);
        RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
        // Same ASSL call, with the same 1134 and 720 values, as Menu and VIPPromotion make.
        new ASSL(getActivity(), rv, 1134, 720, false);

        // The SDK is initialized with the application context before CallbackManager and
        // LoginManager are used just below.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        registerFacebookCallback();

        // initialization must run before fontSet, which styles the views it looks up.
        initialization();
        fontSet();
        // 1: Back returns to LoginOrRegister (MainActivity.onBackPressed).
        SharedPreferencesName.c_frag = 1;
        return rootView;
    }

    /**
     * Looks up the inputs and buttons and routes all four clicks to onClick.
     */
    @Override
    public void initialization() {
        email = (EditText) rootView.findViewById(R.id.userNameET);
        password = (EditText) rootView.findViewById(R.id.passwordET);
        loginButton = (Button) rootView.findViewById(R.id.loginEmail);
        facebookButton = (Button) rootView.findViewById(R.id.loginFB);
        forgetPassword = (TextView) rootView.findViewById(R.id.forgetPassword);
        tittle = (TextView) rootView.findViewById(R.id.tittle);
        backButton = (ImageView) rootView.findViewById(R.id.back);

        loginButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void fontSet() {
        tittle.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        email.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        password.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        forgetPassword.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        loginButton.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        facebookButton.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start opens a Flurry session that onStop closes, so the event is logged every time
        // the screen becomes visible.
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("LOGIN SCREEN started");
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
     * Overridden with an empty body: neither this fragment nor super writes anything into
     * outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen reports back here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginEmail:
                // Both fields are checked before any call; the first bad one gets the focus.
                int flag = 1;
                // Earlier error markers are cleared so only the current problem is shown.
                email.setError(null);
                password.setError(null);
                if (email.getText().toString().trim().length() == 0) {
                    email.setError("Enter Email");
                    email.requestFocus();
                    flag = 0;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                    email.setError("Invalid Email");
                    email.requestFocus();
                    flag = 0;
                } else if (password.getText().length() == 0) {
                    password.setError("Enter Password");
                    password.requestFocus();
                    flag = 0;
                }
                if (flag == 1) {
                    // The keyboard is hidden before the loading box appears; without a connection
                    // no request is made and the fields keep their text.
                    if (Data1.Internetcheck(getActivity())) {
                        Data1.hideKeyBoard(password, getActivity());
                        apiLoginEmail();
                    } else {
                        new DialogPopup().alertPopup(getActivity(), "ERROR!", getActivity().getResources().getString(R.string.noInternet), false, 0);
                    }
                }
                break;

            case R.id.loginFB:
                if (Data1.Internetcheck(getActivity())) {
                    // Passing this fragment makes the Facebook login activity report back to this
                    // fragment's onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                } else {
                    new DialogPopup().alertPopup(getActivity(), "ERROR!", getActivity().getResources().getString(R.string.noInternet), false, 0);
                }
                break;

            case R.id.forgetPassword:
                Data1.hideKeyBoard(email, getActivity());
                Data1.fragmentMain = new ForgetPassword();
                // A failed commit, for example after the activity has saved its state, is only
                // printed and the screen stays as it is, although Data1.fragmentMain already
                // points at the new fragment.
                try {
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right,
                                    R.anim.slide_out_left)
                            .replace(R.id.fragmentMain, Data1.fragmentMain)
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.back:
                // Same target as MainActivity's Back for this screen.
                Data1.hideKeyBoard(email, getActivity());
                Data1.fragmentMain = new LoginOrRegister();
                Bundle b = new Bundle();
                // LoginOrRegister is built with otp_chk set to 1 in its arguments.
                b.putInt("otp_chk", 1);
                Data1.fragmentMain.setArguments(b);
                try {
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left,
                                    R.anim.slide_out_right)
                            .replace(R.id.fragmentMain, Data1.fragmentMain)
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The Facebook profile (the fields FacebookUtils reads) goes to FacebookUtils, which logs in
     * to the server with it.
     */
    private void registerFacebookCallback() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // newMeRequest asks for the logged-in user's own profile with the token just
                // granted; the fields parameter set below limits the reply to id, names, email and
                // gender.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the Graph call returned no profile, so the user is
                        // asked to retry instead of FacebookUtils getting nothing.
                        if (object != null) {
                            new FacebookUtils(getActivity()).getData_fromResponse(object.toString(),
                                    loginResult.getAccessToken().getToken());
                        } else {
                            new DialogPopup().alertPopup(getActivity(), "ERROR!", "Could not read your Facebook profile, please try again.", false, 0);
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email,gender");
                request.setParameters(parameters);
                // Sent in the background; onCompleted above receives the reply.
                request.executeAsync();
            }

            // A cancelled login shows nothing and leaves the screen unchanged.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // The empty-string prefix turns a null message into the text null instead of
                // throwing.
                new DialogPopup().alertPopup(getActivity(), "ERROR!", "" + error.getMessage(), false, 0);
            }
        });
    }

    /**
     * Sends the trimmed email, the raw password, the stored device token (empty if none saved),
     * the package versionCode and two fixed "1" values, then acts on the JSON reply.
     */
    private void apiLoginEmail() {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = pInfo.versionCode;

        // The loading box is stopped first in both callbacks, so it never outlives the request.
        Data1.loading_box(getActivity(), "Loading...", false);
        RestClient.getApiService().login_email(email.getText().toString().trim(), password.getText().toString(), "1",
                Prefs.with(getActivity()).getString(SharedPreferencesName.DEVICE_TOKEN, ""), "1", "" + version, new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        Data1.loading_box_stop();
                        try {
                            JSONObject data = new JSONObject(result);
                            // A false status carries an error text; the reply's flag is passed to
                            // DialogPopup as its type.
                            if (!data.getBoolean("status")) {
                                // Only an error text beginning with Verification code leads to the
                                // verify dialog; every other refusal just shows the text.
                                if (data.getString("error").startsWith("Verification code")) {
                                    // The pending account's token is kept where verify (type 17) reads it.
                                    FacebookUtils.actoken = data.getString("access_token");
                                    new DialogPopupTwoButtons().alertPopup(getActivity(), "Verify your account", "Your account verification is pending. Click Yes to verify", false, 17);
                                } else {
                                    new DialogPopup().alertPopup(getActivity(), "ERROR!", data.getString("error"), false, data.getInt("flag"));
                                }
                            } else {
                                // Stored the way OTP and FacebookUtils store a session.
                                JSONObject jsonData = data.getJSONObject("data");
                                Prefs.with(getActivity()).save(SharedPreferencesName.LOGIN_VIA, "email");
                                Prefs.with(getActivity()).save(SharedPreferencesName.ACCESSTOKEN, jsonData.getString("access_token"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.F_NAME, jsonData.getString("first_name"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.L_NAME, jsonData.getString("last_name"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.P_PIC, jsonData.getString("image"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.EMAIL, jsonData.getString("email"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.USERID, jsonData.getString("user_id"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.MOBILE, jsonData.getString("mobile"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.AGE, jsonData.getString("age"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.USER_CITY, jsonData.getString("user_city"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.CREDIT, jsonData.getString("credits"));
                                Prefs.with(getActivity()).save(SharedPreferencesName.REFERRALCODE, jsonData.getString("referral_code"));
                                // offers and package_offer are wrapped into objects under the keys
                                // offers and package; for example an offers value of [] is stored
                                // as { "offers":[]}.
                                Prefs.with(getActivity()).save(SharedPreferencesName.OFFER_CODE, "{ \"offers\":" + jsonData.getString("offers") + "}");
                                Prefs.with(getActivity()).save(SharedPreferencesName.PACKAGES, "{ \"package\":" + jsonData.getString("package_offer") + "}");
                                Prefs.with(getActivity()).save(SharedPreferencesName.CART, jsonData.getString("cart"));
                                // The whole raw reply is kept under SERVICE, not just its data
                                // object.
                                Prefs.with(getActivity()).save(SharedPreferencesName.SERVICE, result);
                                // The cards key is written without quotes, e.g. { cards:[]};
                                // org.json reads such unquoted keys leniently.
                                Prefs.with(getActivity()).save(SharedPreferencesName.CARD, "{ cards:" + jsonData.getJSONArray("cards").toString() + "}");
                                // to_otp is reset to 0 once a session is stored.
                                Prefs.with(getActivity()).save("to_otp", 0);

                                Data1.checkProfile(getActivity());
                                Data1.fragmentMain = new HomeSelect();
                                // Tagged start, the same tag Menu's own button gives HomeSelect.
                                getFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_right,
                                                R.anim.slide_out_left)
                                        .replace(R.id.fragmentMain, Data1.fragmentMain, "start")
                                        .commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Any Retrofit failure, whether network or HTTP, shows the no-internet
                        // text.
                        Data1.loading_box_stop();
                        new DialogPopup().alertPopup(getActivity(), "ERROR!", getActivity().getResources().getString(R.string.noInternet), false, 0);
                    }
                });
    }

    /**
     * Opens OTP for the pending account, as the Facebook login does.
     */
    public static void verify(final FragmentActivity activity) {
        FacebookUtils.verify(activity);
    }

}
