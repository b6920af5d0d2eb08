/*
 * Shows the app's entry screen: after a short delay it fades in the logo and, when that fade ends,
 * chooses among three outcomes: show the login and register buttons, hand off to the OTP screen,
 * or log in silently with a stored access token. The silent login posts the token, device token,
 * versionCode and IMEI through RestClient. On success, jsonLoad caches the profile in Prefs, and
 * check_notyFlag picks the next fragment from the launch arguments. Every screen change replaces
 * the R.id.fragmentMain container, usually through the shared static Data1.fragmentMain. The
 * fragment also opens and closes a Flurry session in onStart/onStop, and stores device tokens
 * handed to ongetDeviceId.
 */
package com.brirovik.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brirovik.R;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.gcm.InterFaceToUpdateDeviceToken;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.DialogPopupTwoButtons;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class LoginOrRegister extends Fragment implements WorkingModules, View.OnClickListener, InterFaceToUpdateDeviceToken {

	private View rootView;
	protected JSONObject jsonData;
	protected String response;

	private ImageView logo;
	private Button loginButton, registerButton;

	private DialogPopup dialogCritical = new DialogPopup();
	private DialogPopupTwoButtons dialogNormal = new DialogPopupTwoButtons();

	/**
	 * Guards the silent login so it runs once per resume: onResume sets it to 1, and the first
	 * animation end that reaches the login branch bumps it to 2.
	 */
	private int count;

	String regId, booking_id;
	/**
	 * noty_flag selects the destination in check_notyFlag; 300 is both the field default and the
	 * default read from arguments, and it routes to HomeSelect. otp_chk equal to 1 shows the
	 * buttons instead of opening OTP.
	 */
	int noty_flag = 300, otp_chk = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.login_or_register, container,
				false);
		RelativeLayout rv = (RelativeLayout) rootView
				.findViewById(R.id.container);
		// Scales the layout against a 720x1134 design size; ASSL.Yscale() used in the slide
		// animations depends on this scaling.
		new ASSL(getActivity(), rv, 1134, 720, false);

		initialization();
		fontSet();
		count = 1;
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Bundle args = getArguments();


        // With no arguments, args is null and getInt throws; the empty catch keeps the field
        // defaults (noty_flag 300, booking_id null).
        try {

            noty_flag = args.getInt("flag", 300);
            booking_id = args.getString("booking_id");
        } catch (Exception e){
        }

         // Kept in its own try so a failure here does not undo the flag and booking_id already
         // read above.
         try {
           otp_chk = args.getInt("otp_chk");
        } catch (Exception e){
        }


        SharedPreferencesName.c_frag  = 0;

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("LOG IN or REGISTER SCREEN started");

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-armed on every resume, so coming back to this screen can trigger one more silent
		// login.
		count = 1;
		animation();
	}

	@Override
	public void initialization() {

		logo = (ImageView) rootView.findViewById(R.id.logo);

		loginButton = (Button) rootView.findViewById(R.id.login);
		registerButton = (Button) rootView.findViewById(R.id.register);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);

	}

	/**
	 * Hides the logo and both buttons, then after 400 ms fades the logo in. All routing happens in
	 * the fade's end listener, so no decision is made until the fade has finished.
	 */
	void animation() {

		logo.clearAnimation();

		loginButton.setVisibility(View.GONE);
		registerButton.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {

				logo.setVisibility(View.VISIBLE);
				Animation animationFadeIn = AnimationUtils.loadAnimation(
						getActivity(), R.anim.alpha_fadein);
				logo.startAnimation(animationFadeIn);

				animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						logo.clearAnimation();

						// The pending-OTP state needs both a to_otp flag of 1 and a non-empty
						// "actoken"; it is checked before the normal access token.
						if (Prefs.with(getActivity()).getInt("to_otp" , 0) ==  1 && !Prefs.with(getActivity()).getString("actoken" , "").isEmpty()) {
							if(otp_chk == 1){
								loginButton.setVisibility(View.VISIBLE);
								registerButton.setVisibility(View.VISIBLE);
								// Both buttons slide up over the same 400 ms with deceleration,
								// but login starts 400 scaled pixels down and register 200. For
								// example, with Yscale 1.0 login covers twice the distance, so it
								// moves faster and the two settle together.
								TranslateAnimation ta = new TranslateAnimation(0, 0, 400f
										* ASSL.Yscale(), 0);
								ta.setFillAfter(false);
								ta.setInterpolator(new DecelerateInterpolator());
								ta.setDuration(400);
								loginButton.setAnimation(ta);

								TranslateAnimation ta1 = new TranslateAnimation(0, 0,
										200f * ASSL.Yscale(), 0);
								ta1.setFillAfter(false);
								ta1.setInterpolator(new DecelerateInterpolator());
								ta1.setDuration(400);
								registerButton.setAnimation(ta1);

							} else {
								Bundle bundle = new Bundle();
								// Passes the pending "actoken" to the OTP fragment, which is
								// installed in place of this one.
								bundle.putString("actoken", Prefs.with(getActivity()).getString("actoken", ""));
								Data1.fragmentMain = new OTP();
								Data1.fragmentMain.setArguments(bundle);
								getFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												R.anim.slide_in_right,
												R.anim.slide_out_left)

										.replace(R.id.fragmentMain,
												Data1.fragmentMain).commit();
							}

						} else {
							// With no stored access token the user must pick login or register; a
							// stored token leads to the silent login below.
							if (Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, "")
									.isEmpty()) {
								loginButton.setVisibility(View.VISIBLE);
								registerButton.setVisibility(View.VISIBLE);
								TranslateAnimation ta = new TranslateAnimation(0, 0, 400f
										* ASSL.Yscale(), 0);
								ta.setFillAfter(false);
								ta.setInterpolator(new DecelerateInterpolator());
								ta.setDuration(400);
								loginButton.setAnimation(ta);

								TranslateAnimation ta1 = new TranslateAnimation(0, 0,
										200f * ASSL.Yscale(), 0);
								ta1.setFillAfter(false);
								ta1.setInterpolator(new DecelerateInterpolator());
								ta1.setDuration(400);
								registerButton.setAnimation(ta1);


							} else {

								if (Data1.Internetcheck(getActivity())) {
									// Once this check has passed, a second call to animation()
									// (for example after a failed login response) cannot send
									// another request until onResume resets count.
									if (count == 1) {
										count++;
										apiLoginViaAccessTokenOrState();
									}

								} else {
									// The popup may fail if the fragment is already detached; the
									// empty catch ignores that.
									try {
										new DialogPopup()
												.alertPopup(
														getActivity(),
														"ERROR!",
														getActivity()
																.getResources()
																.getString(
																		R.string.noInternet),
														true, 0);
									} catch (Exception e) {
									}
								}

							}
						}

					}
				});
			}
		}, 400);

	}

	/**
	 * Empty override: no super call and nothing is written to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	// API to login/register via access token/state of user
	public void apiLoginViaAccessTokenOrState() {
		PackageInfo pInfo = null;
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// versionCode is sent to the server as a decimal string ("" + version).
		int version = pInfo.versionCode;

		// Sends the access token, device token, the literal "1", the app versionCode and the IMEI.
		// The success and failure callbacks run after the call returns; success does nothing if
		// the fragment has been detached by then.
		RestClient.getApiService().login(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""),
				Prefs.with(getActivity()).getString(SharedPreferencesName.DEVICE_TOKEN, ""), "1", "" + version, Data1.get_imei(getActivity()), new Callback<String>() {
					@Override
					public void success(String result, Response response) {
						Data1.loading_box_stop();
                        LoginOrRegister.this.response = result;
						Data1.loading_box_stop();
						// The response can arrive after the fragment has detached; getActivity()
						// is then null, and the Prefs and dialog calls below would need it.
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject data = new JSONObject(LoginOrRegister.this.response);
							// When status is false, the server's error text and flag go into the
							// popup. The stored access token is then cleared and animation() is
							// rerun, so the buttons appear, unless the to_otp branch applies.
							if (!data.getBoolean("status")) {

								new DialogPopup()
										.alertPopup(getActivity(), "ERROR!",
												data.getString("error"),false,data.getInt("flag"));
								Prefs.with(getActivity()).save(SharedPreferencesName.ACCESSTOKEN,
										"");
								animation();
							} else {

								jsonData = data.getJSONObject("data");

								try {
									// A missing update_message (or critical/update_popup) throws,
									// and the catch treats that as "no update" by calling jsonLoad
									// directly.
									String msg = jsonData.getString("update_message");


									// critical wins over update_popup. When either popup is shown,
									// jsonLoad is not called here, so no profile is cached and no
									// navigation happens on this path.
									if(jsonData.getInt("critical") == 1) {
										versionCheck(1, msg);
									} else if(jsonData.getInt("update_popup") == 1 ) {
										versionCheck(0, msg);
									} else {
										jsonLoad();
									}
								} catch (Exception e){
									// If jsonLoad itself throws a JSONException inside the try
									// above, this catch runs it a second time; if it throws again,
									// the exception reaches the outer catch and the generic error
									// popup.
									jsonLoad();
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
                        new DialogPopup()
                                .alertPopup(getActivity(), "ERROR!",
                                        "Please check your internet connectivity and try again.",false,0);

					}
				});

	}

	/**
	 * Called when the fragment is no longer in use. This is called after
	 * {@link #onStop()} and before {@link #onDetach()}.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Data1.checkLeak(getActivity());
	}

	/**
	 * Expects jsonData to be set by a successful login response. flag 0 caches the user profile
	 * and then routes through check_notyFlag; any other flag opens MyBookings. Missing required
	 * keys throw JSONException, and keys saved before the failing one stay saved.
	 */
	public void jsonLoad() throws JSONException {
		int flag = jsonData.getInt("flag");

		if (flag == 0) {
			Prefs.with(getActivity()).save(SharedPreferencesName.F_NAME,
					jsonData.getString("first_name"));
			Prefs.with(getActivity()).save(SharedPreferencesName.L_NAME,
					jsonData.getString("last_name"));
			Prefs.with(getActivity()).save(SharedPreferencesName.P_PIC,
					jsonData.getString("image"));
			Prefs.with(getActivity()).save(SharedPreferencesName.EMAIL,
					jsonData.getString("email"));
			Prefs.with(getActivity()).save(SharedPreferencesName.USERID,
					jsonData.getString("user_id"));
			Prefs.with(getActivity()).save(SharedPreferencesName.MOBILE,
					jsonData.getString("mobile"));
			Prefs.with(getActivity()).save(SharedPreferencesName.AGE,
					jsonData.getString("age"));
			Prefs.with(getActivity()).save(
					SharedPreferencesName.USER_CITY,
					jsonData.getString("user_city"));
			Prefs.with(getActivity()).save(SharedPreferencesName.CREDIT,
					jsonData.getString("credits"));
			// offers is wrapped into an object of the form {"offers": <value>}, so whatever reads
			// OFFER_CODE gets one JSON object instead of a bare value.
			Prefs.with(getActivity()).save(
					SharedPreferencesName.OFFER_CODE,
					"{ \"offers\":" + jsonData.getString("offers") + "}");


			Prefs.with(getActivity()).save(SharedPreferencesName.CART,
					jsonData.getString("cart"));

			Prefs.with(getActivity()).save(
					SharedPreferencesName.PACKAGES,
					"{ \"package\":" + jsonData.getString("package_offer")
							+ "}");

			// referral_code is optional; if it is absent, the other saved fields are kept.
			try {
				Prefs.with(getActivity()).save(
						SharedPreferencesName.REFERRALCODE,
						jsonData.getString("referral_code"));
			} catch (Exception e1) {

			}

			// Saves the whole raw response string, not just the data object, under SERVICE.
			Prefs.with(getActivity()).save(SharedPreferencesName.SERVICE,
					response);

			// The cards array is wrapped as "{ cards:[...]}" with the key unquoted, unlike the
			// offers and package wrappers above.
			Prefs.with(getActivity()).save(
					SharedPreferencesName.CARD,
					"{ cards:"
							+ jsonData.getJSONArray("cards")
									.toString() + "}");

			check_notyFlag();

		} else {

			Handler handler = new Handler();
			// The MyBookings swap runs 400 ms later on the main thread, and it is wrapped in try
			// because the activity may be gone by then.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.fragmentMain,
										new MyBookings(), "bookings")
								.commit();

					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}, 400);

			// Runs right away, before the delayed fragment swap above.
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

	}


	/**
	 * force 1 uses the single-button DialogPopup and passes true; anything else uses the
	 * two-button dialog and passes false. Both pass 2 as the final argument.
	 */
	void versionCheck(int force, String msg){
		if(force == 1) {
			dialogCritical.alertPopup(getActivity(), "Update Avilable!", msg, true, 2);
		} else {
			dialogNormal.alertPopup(getActivity(), "Update Available!", msg, false, 2);
		}
	}

	@Override
	public void fontSet() {

		loginButton.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Book));
		registerButton.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Book));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// The transaction is posted to the main looper, so it runs after this click callback
			// returns. Writing Data1.fragmentMain first makes the new screen the app-wide current
			// fragment.
			new android.os.Handler().post(new Runnable() {

				@Override
				public void run() {

					Data1.fragmentMain = new LoginScreen();

					if (Data1.fragmentMain != null) {
						try {
							getActivity().getSupportFragmentManager()
									.beginTransaction()
									.setCustomAnimations(
											R.anim.slide_in_right,
											R.anim.slide_out_left)
									.replace(R.id.fragmentMain,
											Data1.fragmentMain).commit();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			break;
		case R.id.register:

			new android.os.Handler().post(new Runnable() {

				@Override
				public void run() {

					// The register path mirrors the login path, only with RegisterScreen.
					Data1.fragmentMain = new RegisterScreen();

					if (Data1.fragmentMain != null) {
						try {
							getActivity().getSupportFragmentManager()
									.beginTransaction()
									.setCustomAnimations(
											R.anim.slide_in_right,
											R.anim.slide_out_left)
									.replace(R.id.fragmentMain,
											Data1.fragmentMain).commit();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			break;
		default:
			break;
		}

	}


   /**
    * Routes after a successful flag-0 login using the noty_flag read from the arguments: 300 opens
    * HomeSelect, 1 opens VIPPromotion, 0 re-shows the fragment already held in Data1.fragmentMain,
    * and 2 opens ServiceFeedBack for booking_id. Any other value leaves this screen in place.
    */
   public void check_notyFlag(){

	   try {
		   if (noty_flag == 300) {

               // For 300, checkProfile runs before the transaction; for 0 and 2 it runs after
               // commit.
               Data1.checkProfile(getActivity());
               Data1.fragmentMain = new HomeSelect();
               if (Data1.fragmentMain != null) {
                   getFragmentManager()
                           .beginTransaction()
                           .setCustomAnimations(
                                   R.anim.slide_in_right,
                                   R.anim.slide_out_left)
                           .replace(R.id.fragmentMain,
                                   Data1.fragmentMain, "start")
                           .commit();
               }
           }
           else if(noty_flag == 1){
			   try {

                   Data1.fragmentMain = new VIPPromotion();
                   if (Data1.fragmentMain != null) {
                       getFragmentManager()
                               .beginTransaction()
                               .setCustomAnimations(
                                       R.anim.slide_in_right,
                                       R.anim.slide_out_left)
                               .replace(R.id.fragmentMain,
                                       Data1.fragmentMain)
                               .commit();
                   }
               } catch (Exception e) {
				   e.printStackTrace();
			   }

		   } else if (noty_flag == 0){
			   try {
                   // No new fragment is built here: whatever another screen last stored in
                   // Data1.fragmentMain is put back under the "start" tag.
                   if (Data1.fragmentMain != null) {
                       getFragmentManager()
                               .beginTransaction()
                               .setCustomAnimations(
                                       R.anim.slide_in_right,
                                       R.anim.slide_out_left)
                               .replace(R.id.fragmentMain,
                                       Data1.fragmentMain, "start")
                               .commit();
                       Data1.checkProfile(getActivity());

                   }
			   } catch(Exception e){
				   e.printStackTrace();
			   }
             }else if (noty_flag == 2) {
			   try {
                   Data1.fragmentMain = new ServiceFeedBack();
                   Bundle bundle = new Bundle();
                   // booking_id comes from the launch arguments and is null when none were given.
                   bundle.putString("booking_id", booking_id);
                   Data1.fragmentMain.setArguments(bundle);
                   if (Data1.fragmentMain != null) {
                       getFragmentManager()
                               .beginTransaction()
                               .setCustomAnimations(
                                       R.anim.slide_in_right,
                                       R.anim.slide_out_left)
                               .replace(R.id.fragmentMain,
                                       Data1.fragmentMain)
                               .commit();
                       Data1.checkProfile(getActivity());

                   }
               } catch (Exception e){
				   e.printStackTrace();
			   }
               }
	   } catch(Exception e){

	   }


   }

	@Override
	public void ongetDeviceId(String result) {
		// Stores the token under DEVICE_TOKEN, the value apiLoginViaAccessTokenOrState sends as
		// the device token.
		Prefs.with(getActivity()).save(SharedPreferencesName.DEVICE_TOKEN, result);
	}

}
