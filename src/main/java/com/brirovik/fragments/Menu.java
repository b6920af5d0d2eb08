/*
 * Shows the signed-in user's name and credit balance from Prefs above a list of entries, animating
 * the bar and list in when the view is created. Each navigation entry disables the entries, fades
 * the list out and, 400 ms later, replaces the shared container with the chosen fragment under a
 * tag, recording it in Data1.fragmentMain. Logout only opens a DialogPopupTwoButtons confirm with
 * type 1 and does not navigate from here.
 */
package com.brirovik.fragments;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopupTwoButtons;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import rmn.androidscreenlibrary.ASSL;

/**
 * Navigation hub. The screens it opens come back here through their menu button; the menu button
 * here closes it to HomeSelect. The opened screens wait Data1.menuOpenTime (the fade of this
 * transaction) before animating in.
 */
public class Menu extends Fragment implements WorkingModules, View.OnClickListener {

    private View rootView;
    private RelativeLayout topBar;
    private LinearLayout mainLayer;
    private ImageView menuButton;
    private TextView tittle, profileTitle, credit;
    private TextView myBooking, profile, packages, vipPromotion, contact, feedback, logout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu, container, false);
        RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
        new ASSL(getActivity(), rv, 1134, 720, false);
        initialization();
        fontSet();

        // Each name is trimmed and the two are joined by one space; with neither saved the title
        // is a single space.
        profileTitle.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.F_NAME, "").trim() + " " +
                Prefs.with(getActivity()).getString(SharedPreferencesName.L_NAME, "").trim());
        // The credit text is shown as stored, 0 when never saved; VIPPromotion rewrites this key
        // after a promo code is accepted.
        credit.setText("Credits: " + Prefs.with(getActivity()).getString(SharedPreferencesName.CREDIT, "0"));

        // 6: Back goes to HomeSelect, as from the screens listed here.
        SharedPreferencesName.c_frag = 6;
        // Must follow initialization, which sets topBar and mainLayer.
        animationForward();
        return rootView;
    }

    @Override
    public void initialization() {
        topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
        mainLayer = (LinearLayout) rootView.findViewById(R.id.mainLayer);
        menuButton = (ImageView) rootView.findViewById(R.id.menu);
        tittle = (TextView) rootView.findViewById(R.id.tittle);
        profileTitle = (TextView) rootView.findViewById(R.id.profileTitle);
        credit = (TextView) rootView.findViewById(R.id.credit);
        myBooking = (TextView) rootView.findViewById(R.id.myBooking);
        profile = (TextView) rootView.findViewById(R.id.profile);
        packages = (TextView) rootView.findViewById(R.id.packages);
        vipPromotion = (TextView) rootView.findViewById(R.id.VIPpromotion);
        contact = (TextView) rootView.findViewById(R.id.contact);
        feedback = (TextView) rootView.findViewById(R.id.feedback);
        logout = (TextView) rootView.findViewById(R.id.logout);

        menuButton.setOnClickListener(this);
        myBooking.setOnClickListener(this);
        profile.setOnClickListener(this);
        packages.setOnClickListener(this);
        vipPromotion.setOnClickListener(this);
        contact.setOnClickListener(this);
        feedback.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    public void fontSet() {
        tittle.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        profileTitle.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        credit.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        myBooking.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        profile.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        packages.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        vipPromotion.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        contact.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        feedback.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        logout.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("MENU SCREEN started");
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
                // The menu button returns to HomeSelect under the tag start, the tag LoginScreen
                // also uses for it.
                open(new HomeSelect(), "start");
                break;
            case R.id.myBooking:
                // MyBookings and its adapters find it by the tag "bookings".
                open(new MyBookings(), "bookings");
                break;
            case R.id.profile:
                open(new Profile(), null);
                break;
            case R.id.packages:
                // PackageAdapter finds it by the tag "package".
                open(new Package(), "package");
                break;
            case R.id.VIPpromotion:
                open(new VIPPromotion(), null);
                break;
            case R.id.contact:
                open(new ContactClass(), null);
                break;
            case R.id.feedback:
                open(new Feedback(), null);
                break;
            case R.id.logout:
                // Logout gets no fade and leaves the entries enabled; the dialog is shown with
                // type 1.
                new DialogPopupTwoButtons().alertPopup(getActivity(), "LOGOUT", "Do you really want to logout?", false, 1);
                break;
        }
    }

    /**
     * Slides the bar down, then fades the entries in.
     */
    private void animationForward() {
        // The bar starts 110 design units above its place, scaled by ASSL.Yscale(), e.g. -165 px
        // when Yscale returns 1.5, and settles at 0 over 400 ms.
        TranslateAnimation ta1 = new TranslateAnimation(0, 0, -110 * ASSL.Yscale(), 0);
        ta1.setFillAfter(false);
        ta1.setInterpolator(new DecelerateInterpolator());
        ta1.setDuration(400);
        topBar.setAnimation(ta1);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        // The fade waits 400 ms, the slide's length, so the list appears after the bar lands; both
        // are set rather than started, so they run on the next draw.
        fadeIn.setStartOffset(400);
        fadeIn.setDuration(400);
        mainLayer.setAnimation(fadeIn);
    }

    /**
     * Fades the entries out and, when the fade is over, replaces this screen; the entries stay
     * disabled so a second tap cannot open a second screen.
     */
    private void open(final Fragment fragment, final String tag) {
        // Disabled first so a second tap during the 400 ms wait cannot open a second screen.
        setEntriesEnabled(false);
        // Clearing drops a still-running fade-in so the fade-out starts cleanly.
        mainLayer.clearAnimation();
        topBar.clearAnimation();
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(400);
        // fillAfter keeps the list invisible after the fade until the fragment is replaced.
        fadeOut.setFillAfter(true);
        mainLayer.startAnimation(fadeOut);

        // The 400 ms delay equals the fade-out, so the transaction starts once the list has gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Data1.fragmentMain = fragment;
                try {
                    // A null tag adds the fragment untagged; a failed commit, e.g. after the
                    // activity saved its state during the wait, is printed and the entries stay
                    // disabled.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.fragmentMain, fragment, tag)
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 400);
    }

    /**
     * Covers the menu button and the six navigation entries; logout is not included, so it stays
     * tappable while a screen opens.
     */
    private void setEntriesEnabled(boolean enabled) {
        menuButton.setEnabled(enabled);
        myBooking.setEnabled(enabled);
        profile.setEnabled(enabled);
        packages.setEnabled(enabled);
        vipPromotion.setEnabled(enabled);
        contact.setEnabled(enabled);
        feedback.setEnabled(enabled);
    }
}
