/*
 * Shows the user's stored profile (email, name, age, city and mobile) in read-only fields filled
 * from Prefs. A delayed animation slides the top bar in and then fades the content in. Taps on
 * edit or change password swap fragmentMain for ProfileEdit or ChangePassword, and the menu tap
 * runs the entry animation in reverse before opening Menu. refreshData reloads the values and
 * re-enables the buttons that a tap disabled, and a Flurry session runs from onStart to onStop.
 */
package com.brirovik.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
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
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rmn.androidscreenlibrary.ASSL;

@SuppressWarnings("ResourceType")
public class Profile extends Fragment implements WorkingModules, View.OnClickListener {
    private RelativeLayout topBar;
    /**
     * Inflated in onCreateView and used by initialization to look up every view, so it must be set
     * before initialization runs.
     */
    private View rootView;
    private LinearLayout mainLayer;
    private ImageView menuButton;
    private TextView textEmail, textMobile, edit, changePassWord, tittle, textAgeGroup,
            textCity;
    private EditText email, name, city, age, mobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile, container, false);
        RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
        // Built over the container before any view is looked up; ASSL.Yscale() later sizes the top
        // bar's slide distance.
        new ASSL(getActivity(), rv, 1134, 720, false);
        // Must run before fontSet and the setText calls below, since they all use the fields that
        // initialization assigns.
        initialization();
        fontSet();
        // Writes 6 to the static c_frag field, which is shared app-wide through
        // SharedPreferencesName.
        SharedPreferencesName.c_frag = 6;
        email.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.EMAIL, ""));
        // First and last name are trimmed and joined with one space, so two empty values show a
        // single space.
        name.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.F_NAME, "").trim() + " " +
                Prefs.with(getActivity()).getString(SharedPreferencesName.L_NAME, "").trim());
        age.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, ""));
        // The city field shows the stored USER_CITY value, and refreshData labels its empty
        // case "Set City".
        city.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, ""));
        String mobileNo;
        try {
            // Keeps the text after the first "(" and the next step puts the "(" back: "+1 (555)
            // 123-4567" becomes "(555) 123-4567". With no "(", index 1 is out of range and the
            // catch uses the whole value, so an empty stored number shows just "(".
            mobileNo = Prefs.with(getActivity()).getString(SharedPreferencesName.MOBILE, "").split("\\(")[1];
        } catch (Exception e) {
            mobileNo = Prefs.with(getActivity()).getString(SharedPreferencesName.MOBILE, "");
            e.printStackTrace();
        }
        mobile.setText("(" + mobileNo);
        // Accounts whose LOGIN_VIA is "fb" get no change-password option.
        if (Prefs.with(getActivity()).getString(SharedPreferencesName.LOGIN_VIA, "").equals("fb")) {
            changePassWord.setVisibility(View.GONE);
        } else {
            changePassWord.setVisibility(View.VISIBLE);
        }
        // Both views start GONE (set in initialization) and stay hidden until this delayed reveal
        // runs.
        animationForward();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session opens here and closes in onStop, and the screen event is logged on every
        // start.
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("PROFILE SCREEN started");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * animation call during forward
     */
    private void animationForward() {
        // Created during onCreateView on the UI thread, so the runnable posted below runs on that
        // thread after Data1.menuOpenTime milliseconds.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment is no longer visible when the delay ends, nothing runs and both
                // views stay GONE.
                if (Profile.this.isVisible()) {
                    topBar.setVisibility(View.VISIBLE);
                    // Slides from 110 scaled pixels above to the resting spot; with fillAfter
                    // false the bar ends at its layout position.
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
                            // The content only appears after the bar's 400 ms slide ends, then
                            // fades in over another 400 ms.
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


    @Override
    public void initialization() {
        topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
        mainLayer = (LinearLayout) rootView.findViewById(R.id.mainLayer);
        tittle = (TextView) rootView.findViewById(R.id.tittle);
        textAgeGroup = (TextView) rootView.findViewById(R.id.textAgegroup);
        textCity = (TextView) rootView.findViewById(R.id.textGender);
        email = (EditText) rootView.findViewById(R.id.email);
        age = (EditText) rootView.findViewById(R.id.age_group);
        city = (EditText) rootView.findViewById(R.id.gender);
        textEmail = (TextView) rootView.findViewById(R.id.textEmail);
        textMobile = (TextView) rootView.findViewById(R.id.textMobile);
        mobile = (EditText) rootView.findViewById(R.id.mobile);
        name = (EditText) rootView.findViewById(R.id.name);
        edit = (TextView) rootView.findViewById(R.id.edit);
        changePassWord = (TextView) rootView.findViewById(R.id.changePassWord);
        menuButton = (ImageView) rootView.findViewById(R.id.menu);
        // Hidden so that only animationForward makes them visible.
        topBar.setVisibility(View.GONE);
        mainLayer.setVisibility(View.GONE);
        edit.setOnClickListener(this);
        changePassWord.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // The watcher reformats the number on every text change, including the setText calls made
        // after this.
        mobile.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // All five fields start read-only; editing happens on the ProfileEdit screen.
        editable(email, false);
        editable(name, false);
        editable(mobile, false);
        editable(age, false);
        editable(city, false);

    }

    /**
     * Sets clickable and both focus flags to the same value; when false the field cannot take
     * focus, so no cursor or keyboard appears.
     */
    void editable(EditText editText, boolean action) {
        if (action) {
            editText.setClickable(true);
            editText.setFocusableInTouchMode(true);
            editText.setFocusable(true);
        } else {
            editText.setClickable(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }

    }


    @Override
    public void fontSet() {
        // Headings and action labels use Book and field values and labels use Light; needs
        // initialization to have run first.
        tittle.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        email.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        textEmail.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        mobile.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        textEmail.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        textMobile.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        edit.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        changePassWord.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
        name.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        age.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        city.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        textCity.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
        textAgeGroup.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));

    }

    /**
     * Reads up to 1024 bytes at a time until read returns -1 and writes only the bytes read, so
     * 2500 bytes go out as 1024, 1024 and 452. Neither stream is flushed or closed here.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }

    }

    @Override
    public void onClick(View v) {
        // Stops any running entry animation on both views before the tap is handled.
        mainLayer.clearAnimation();
        topBar.clearAnimation();
        switch (v.getId()) {

            case R.id.menu:
                // Disabled so repeated taps cannot start a second reverse animation; refreshData
                // does not re-enable this button.
                menuButton.setEnabled(false);
                animReverse();
                break;
            case R.id.edit:
                // Disabled against double taps until refreshData turns it back on; if the
                // transaction throws, the error is only logged and the button stays off.
                edit.setEnabled(false);

                try {
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.fragmentMain, new ProfileEdit()).commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.changePassWord:
                // Same double-tap guard as edit, also re-enabled by refreshData.
                changePassWord.setEnabled(false);

                try {

                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.fragmentMain, new ChangePassword()).commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * animation call during backward pressed
     */
    private void animReverse() {
        // Runs the entry sequence backwards: the content fades out over 400 ms, then the bar
        // slides up 110 scaled pixels over 400 ms, then Menu replaces this fragment. Nothing
        // happens if the fragment is not visible.
        if (Profile.this.isVisible()) {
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
                    mainLayer.setVisibility(View.GONE);
                    topBar.setVisibility(View.VISIBLE);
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
                            // Hidden so the bar does not snap back into place once the slide ends
                            // with fillAfter false.
                            topBar.setVisibility(View.GONE);
                            try {
                                Menu fragment = new Menu();
                                Bundle bundle = new Bundle();
                                // Menu receives the boolean argument "payment" set to true.
                                bundle.putBoolean("payment", true);
                                fragment.setArguments(bundle);
                                getFragmentManager().beginTransaction()
                                        .setCustomAnimations(
                                                android.R.anim.fade_in,
                                                android.R.anim.fade_out).replace(R.id.fragmentMain, fragment).commit();

                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    });

                }
            });

        }

    }

    /**
     * reloads the shown profile values from the stored preferences
     */
    public void refreshData() {
        // Turns back on the two buttons that onClick disabled before switching fragments.
        changePassWord.setEnabled(true);
        edit.setEnabled(true);
        email.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.EMAIL, ""));
        name.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.F_NAME, "").trim() + " " +
                Prefs.with(getActivity()).getString(SharedPreferencesName.L_NAME, "").trim());
        // Unlike onCreateView, the stored number is shown as is, without splitting at "(".
        mobile.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.MOBILE, ""));
        // Shows "Set Age" when the stored value is empty, exactly "0", or contains "null", so
        // "null" gives "Set Age" and "25" shows as "25".
        if (Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, "").matches("") || Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, "") == null || Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, "").equals("0") || Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, "").contains("null")) {
            age.setText("Set Age");
        } else {
            age.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, ""));
        }

        // Uses the same checks as age, with "Set City" as the placeholder.
        if (Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, "").matches("") || Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, "") == null || Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, "").equals("0") || Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, "").contains("null")) {
            city.setText("Set City");
        } else {
            city.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, ""));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Data1.checkLeak(getActivity());
    }

    /**
     * Nothing is written to outState and the superclass method is not called, so this fragment
     * adds no state to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds a "(ddd) ddd-dddd" number while digits are typed one at a time. A non-digit is
     * rejected; at dstart 0 it becomes "(1"; the digit at dstart 3 becomes "3) ", giving "(123) ";
     * the digit at dstart 9 becomes "-7", giving "(123) 456-7"; anything from dstart 14 on is
     * dropped, so the result stops at 14 characters. Returning null keeps the input as typed, so
     * deletions, which have an empty source, always go through.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (source.length() > 0) {

                if (!Character.isDigit(source.charAt(0)))

                    return "";
                if (dstart == 3) {
                    return source + ") ";

                } else if (dstart == 0) {
                    return "(" + source;

                } else if (dstart == 5 || dstart == 9) {
                    return "-" + source;

                } else if (dstart >= 14) {
                    return "";

                }
            }

            return null;
        }
    };

}
