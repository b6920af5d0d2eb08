/*
 * Shows the stored referral code with three share targets and a field for applying a promo code.
 * The bar and content start gone and, after Data1.menuOpenTime, slide and fade in only if the
 * fragment is still visible then. The menu button plays the reverse, and when both animations end
 * it replaces the container with a Menu carrying payment set to true. Sharing builds one text from
 * the referral code and sends it to a named app, a mail app or a chooser; applying a code calls
 * the promotion endpoint with the stored access token and saves the returned credits.
 */
package com.brirovik.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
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
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * VIP promotion: the user's referral code, shared through Facebook, mail or Twitter, and a promo
 * code applied to the account.
 */
public class VIPPromotion extends Fragment implements WorkingModules, View.OnClickListener {

    private View rootView;
    private RelativeLayout topBar;
    private LinearLayout mainLayer;
    private ImageView menuButton, shareFacebook, shareMail, shareTwitter;
    private TextView tittle, yourReferalcode, mycode, message;
    private EditText promoCode;
    private Button apply;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vip_promotion, container, false);
        RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
        new ASSL(getActivity(), rv, 1134, 720, false);
        initialization();
        fontSet();
        // An unset code shows blank, and the share text then carries an empty code.
        mycode.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.REFERRALCODE, ""));
        // 6: Back goes to HomeSelect.
        SharedPreferencesName.c_frag = 6;
        animationForward();
        return rootView;
    }

    @Override
    public void initialization() {
        topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
        mainLayer = (LinearLayout) rootView.findViewById(R.id.mainLayer);
        menuButton = (ImageView) rootView.findViewById(R.id.menu);
        tittle = (TextView) rootView.findViewById(R.id.tittle);
        yourReferalcode = (TextView) rootView.findViewById(R.id.yourReferalcode);
        mycode = (TextView) rootView.findViewById(R.id.mycode);
        message = (TextView) rootView.findViewById(R.id.message);
        shareFacebook = (ImageView) rootView.findViewById(R.id.share_with_facebook);
        shareMail = (ImageView) rootView.findViewById(R.id.share_with_mail);
        shareTwitter = (ImageView) rootView.findViewById(R.id.share_with_twitter);
        promoCode = (EditText) rootView.findViewById(R.id.promoCode);
        apply = (Button) rootView.findViewById(R.id.apply);

        // Both start gone so nothing shows before animationForward's delayed reveal.
        topBar.setVisibility(View.GONE);
        mainLayer.setVisibility(View.GONE);

        menuButton.setOnClickListener(this);
        shareFacebook.setOnClickListener(this);
        shareMail.setOnClickListener(this);
        shareTwitter.setOnClickListener(this);
        apply.setOnClickListener(this);
    }

    @Override
    public void fontSet() {
        tittle.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        yourReferalcode.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        mycode.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Medium));
        message.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        promoCode.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        apply.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("VIP PROMOTION SCREEN started");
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                Data1.hideKeyBoard(promoCode, getActivity());
                // Disabled first so repeated taps cannot start the reverse animation twice.
                menuButton.setEnabled(false);
                animReverse();
                break;
            case R.id.share_with_facebook:
                // The package names pick the Facebook and Twitter apps; share falls back to a
                // chooser when one is missing.
                share("com.facebook.katana");
                break;
            case R.id.share_with_twitter:
                share("com.twitter.android");
                break;
            case R.id.share_with_mail:
                // ACTION_SENDTO with a bare mailto: URI is only answered by mail apps, which the
                // chooser then lists.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, "Join me on BriroVik");
                mail.putExtra(Intent.EXTRA_TEXT, shareText());
                startActivity(Intent.createChooser(mail, "Share your code"));
                break;
            case R.id.apply:
                Data1.hideKeyBoard(promoCode, getActivity());
                // Checked on trimmed text, so spaces alone count as empty, and the trimmed code is
                // what is sent.
                if (promoCode.getText().toString().trim().isEmpty()) {
                    promoCode.setError("Enter Promo Code");
                    promoCode.requestFocus();
                } else {
                    promoCode.setError(null);
                    if (Data1.Internetcheck(getActivity())) {
                        apiApplyPromo(promoCode.getText().toString().trim());
                    } else {
                        new DialogPopup().alertPopup(getActivity(), "ERROR!", getActivity().getResources().getString(R.string.noInternet), false, 0);
                    }
                }
                break;
        }
    }

    /**
     * For example, the code AB12 gives: Use my referral code AB12 when you sign up on BriroVik.
     */
    private String shareText() {
        return "Use my referral code " + Prefs.with(getActivity()).getString(SharedPreferencesName.REFERRALCODE, "")
                + " when you sign up on BriroVik.";
    }

    /**
     * Shares the code with the given app; without that app installed, any app that takes text.
     */
    private void share(String appPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText());
        intent.setPackage(appPackage);
        // resolveActivity returns null when no activity in that package takes the intent, such as
        // when the app is not installed.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            intent.setPackage(null);
            startActivity(Intent.createChooser(intent, "Share your code"));
        }
    }

    /**
     * Sends the stored access token (empty if none saved) with the code; the loading box is closed
     * first in both callbacks.
     */
    private void apiApplyPromo(String code) {
        Data1.loading_box(getActivity(), "Loading...", false);
        RestClient.getApiService().apply_promotion_code(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""), code, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Data1.loading_box_stop();
                try {
                    JSONObject data = new JSONObject(s);
                    // A refused code shows the server's error with its flag as the dialog type,
                    // and the field keeps its text so it can be edited.
                    if (!data.getBoolean("status")) {
                        new DialogPopup().alertPopup(getActivity(), "ERROR!", data.getString("error"), false, data.getInt("flag"));
                    } else {
                        // A missing data, credits or message key throws JSONException, which is
                        // only printed; if only message is missing, the credits are already saved
                        // but no dialog shows and the field is not cleared.
                        JSONObject jsonData = data.getJSONObject("data");
                        // The new balance, as Menu shows it.
                        Prefs.with(getActivity()).save(SharedPreferencesName.CREDIT, jsonData.getString("credits"));
                        new DialogPopup().alertPopup(getActivity(), "SUCCESS!", jsonData.getString("message"), false, 0);
                        // Cleared only when the server took the code.
                        promoCode.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Data1.loading_box_stop();
                // Any Retrofit failure, network or HTTP, shows the no-internet text.
                new DialogPopup().alertPopup(getActivity(), "ERROR!", getActivity().getResources().getString(R.string.noInternet), false, 0);
            }
        });
    }

    /**
     * Waits Data1.menuOpenTime, then slides the bar down and fades the content in.
     */
    private void animationForward() {
        // isVisible is checked when the delay ends, so a screen left during the wait reveals
        // nothing and both views stay gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VIPPromotion.this.isVisible()) {
                    topBar.setVisibility(View.VISIBLE);
                    // Same -110 * ASSL.Yscale() start offset Menu uses for its bar, settling at 0
                    // over 400 ms.
                    TranslateAnimation ta1 = new TranslateAnimation(0, 0, -110 * ASSL.Yscale(), 0);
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
                            // Made visible only once the bar has landed, so the slide and the fade
                            // run one after the other, 400 ms each.
                            mainLayer.setVisibility(View.VISIBLE);
                            Animation fadeIn = new AlphaAnimation(0, 1);
                            fadeIn.setInterpolator(new DecelerateInterpolator());
                            fadeIn.setDuration(400);
                            mainLayer.setAnimation(fadeIn);
                        }
                    });
                }
            }
        }, Data1.menuOpenTime);
    }

    /**
     * Fades the content out, slides the bar up, then opens Menu the way Profile does.
     */
    private void animReverse() {
        // When the fragment is not visible nothing runs and Menu is not opened.
        if (VIPPromotion.this.isVisible()) {
            // Clearing drops any forward animation still running, so the fade-out starts from full
            // opacity.
            mainLayer.clearAnimation();
            topBar.clearAnimation();
            mainLayer.setVisibility(View.VISIBLE);
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new DecelerateInterpolator());
            fadeOut.setDuration(400);
            mainLayer.setAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Set gone when the fade ends; without fillAfter the content would otherwise
                    // snap back to full opacity.
                    mainLayer.setVisibility(View.GONE);
                    topBar.setVisibility(View.VISIBLE);
                    // Reverse of the forward slide: from 0 up to -110 * Yscale over 400 ms.
                    TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0, -110 * ASSL.Yscale());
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
                            // The bar is hidden for the same reason as the content, before the
                            // replace.
                            topBar.setVisibility(View.GONE);
                            try {
                                Menu fragment = new Menu();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("payment", true);
                                fragment.setArguments(bundle);
                                // Tagged menu; a failed commit, e.g. after the activity saved its
                                // state, is only printed and leaves this screen with both views
                                // gone.
                                getFragmentManager().beginTransaction()
                                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                        .replace(R.id.fragmentMain, fragment, "menu")
                                        .commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }
}
