/*
 * Shows the home screen with four service categories, a menu button, a cart badge and an offers
 * image that shakes every so often. On creation the layout is scaled and the views are bound with
 * both bars hidden, and the saved cart JSON decides whether the cart badge or the offers image is
 * shown. After animDelay the bars slide into view. A tap on a category or on the menu first slides
 * them back out through animReverse, and only when that animation ends is this fragment replaced
 * by Servicedetail or Menu. The offers image opens Offers at once. mHandler drives the repeating
 * shake and is cleared in onDestroyView.
 */
package com.brirovik.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.MainActivity;
import com.brirovik.R;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.models.UserCartData;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import org.json.JSONException;

import rmn.androidscreenlibrary.ASSL;

public class HomeSelect extends Fragment implements WorkingModules,
		View.OnClickListener {
	private View rootView;
	private RelativeLayout topBar, menuButton;
	private LinearLayout hairLayout, makeupLayout, waxing, pampers,
			bottomLayout;
	private TextView cart_count;
	private UserCartData cartData;
	RelativeLayout cartLayout;
	ImageView shakeImage;
	Handler mHandler;
	/**
	 * Milliseconds to wait after the view is created before the top and bottom bars animate in.
	 */
	private long animDelay = 500;
	int rate_pop_up=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_screen, container, false);
		RelativeLayout rv = (RelativeLayout) rootView
				.findViewById(R.id.container);
		new ASSL(getActivity(), rv, 1134, 720, false);
		// Keeps the soft keyboard hidden while this screen is showing.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initialization();
		fontSet();
		SharedPreferencesName.c_frag = 0;
		// The cart JSON saved in preferences is read once per view creation. jsonLoad's own catch
		// treats an unusable value as an empty cart.
		try {
			jsonLoad(Prefs.with(getActivity()).getString(
					SharedPreferencesName.CART, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// isVisible guards against the fragment having been replaced or hidden during the
				// wait. In that case the bars stay GONE and no animation starts.
				if (isVisible() == true) {
					topBar.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					// The bottom bar starts 460 scaled units below its place and the top bar 110
					// above. Both decelerate into position over 400 ms; with ASSL.Yscale() at 1.5,
					// the bottom bar starts 690 px down.
					TranslateAnimation anim = new TranslateAnimation(0, 0,
							460 * ASSL.Yscale(), 0);
					// With fill-after off, each bar rests at its layout position once the
					// animation ends, which is already the target here.
					anim.setFillAfter(false);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setDuration(400);
					bottomLayout.setAnimation(anim);
					TranslateAnimation anim1 = new TranslateAnimation(0, 0,
							-110 * ASSL.Yscale(), 0);
					anim1.setFillAfter(false);
					anim1.setInterpolator(new DecelerateInterpolator());
					anim1.setDuration(400);
					topBar.setAnimation(anim1);
				}

			}
		}, animDelay);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("HOME SCREEN 4 options started");

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void initialization() {
		hairLayout = (LinearLayout) rootView.findViewById(R.id.hairLayout);
		makeupLayout = (LinearLayout) rootView.findViewById(R.id.makeupLayout);
		waxing = (LinearLayout) rootView.findViewById(R.id.waxing);
		pampers = (LinearLayout) rootView.findViewById(R.id.pamper);
		bottomLayout = (LinearLayout) rootView
				.findViewById(R.id.bottomLayout);
		topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
		cart_count = (TextView) rootView.findViewById(R.id.count);
		cartLayout = (RelativeLayout) rootView.findViewById(R.id.cart);
		menuButton = (RelativeLayout) rootView.findViewById(R.id.menuLay);
		shakeImage=(ImageView)rootView.findViewById(R.id.shake);
		// Both bars start GONE so they do not show before the delayed entrance animation runs.
		topBar.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		makeupLayout.setOnClickListener(this);
		waxing.setOnClickListener(this);
		pampers.setOnClickListener(this);
		hairLayout.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		shakeImage.setOnClickListener(this);
		// Shake the offers image after one second, then every ten seconds
		mHandler = new Handler();
		// This runnable reposts itself every 10 s until onDestroyView removes it. shake() catches
		// any exception from that.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				shake();
				mHandler.postDelayed(this, 10000);
			}
		}, 1000);

	}

	/**
	 * The shared MainActivity.shake animation plays only while the image is VISIBLE. Because
	 * jsonLoad and animReverse hide the image, a non-empty cart or a started exit stops the
	 * visible shaking while the timer keeps firing.
	 */
	public void shake() {
		try {
			if (shakeImage.getVisibility() == View.VISIBLE) {
				shakeImage.startAnimation(MainActivity.shake);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fontSet() {
		TextView txt11 = (TextView) rootView.findViewById(R.id.txt11);
		txt11.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Book));
		TextView txt21 = (TextView) rootView.findViewById(R.id.txt21);
		txt21.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Book));
		cart_count.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Light));
		TextView txt31 = (TextView) rootView.findViewById(R.id.txt31);
		txt31.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Book));
		TextView txt41 = (TextView) rootView.findViewById(R.id.txt41);
		txt41.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Book));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuLay: {
			// true selects the Menu route in animReverse, so the 0 passed as the second argument
			// is never used on that path.
			animReverse(true, 0);
			break;
		}
		case R.id.shake:
				// Offers opens at once, without the bars' exit animation. It carries 3 under "key"
				// and is tagged "offers" in the manager.
				Offers offers = new Offers();
				Bundle b= new Bundle();
				b.putInt("key",3);
				offers.setArguments(b);
				try {
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(
									R.anim.slide_in_right,
									R.anim.slide_out_left)
							.replace(R.id.fragmentMain, offers, "offers")
							.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		case R.id.hairLayout: {
			// The four category layouts pass 1 to 4, which reach Servicedetail under the "makeup"
			// argument.
			animReverse(false, 1);
			break;
		}
		case R.id.makeupLayout: {
			animReverse(false, 2);

			break;
		}
		case R.id.waxing: {
			animReverse(false, 3);

			break;
		}
		case R.id.pamper: {
			animReverse(false, 4);

			break;

		}
		}
	}

	/**
	 * Reverses the entrance: the bars slide out over 400 ms, the bottom by +460 and the top by
	 * -110 scaled units, and navigation waits for the top bar's animation to end. Both bars are
	 * made VISIBLE and their old animations cleared first, so the exit starts from their resting
	 * place even if the entrance was still running.
	 */
	private void animReverse(final boolean close, final int makeup) {
		// Disabling the menu button stops another menu tap from starting a second transition while
		// this one runs.
		menuButton.setEnabled(false);
		topBar.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.clearAnimation();
		topBar.clearAnimation();
		shakeImage.setVisibility(View.GONE);
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
				460 * ASSL.Yscale());
		anim.setFillAfter(false);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(400);
		bottomLayout.setAnimation(anim);
		TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0,
				-110 * ASSL.Yscale());
		anim1.setFillAfter(false);
		anim1.setInterpolator(new DecelerateInterpolator());
		anim1.setDuration(400);
		topBar.setAnimation(anim1);
		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// With fill-after off, the bars would jump back into view at the end, so they are
				// set to GONE before the fragment is swapped.
				topBar.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				if (close == true) {
					// Posting defers the transaction until after the animation callback returns.
					// commitAllowingStateLoss lets the commit go through even if the activity has
					// already saved its state by the time the animation ends.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							try {

								getFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												android.R.anim.fade_in,
												android.R.anim.fade_out)
										.replace(R.id.fragmentMain,
												new Menu()).commitAllowingStateLoss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {

					new Handler().post(new Runnable() {
						@Override
						public void run() {
							Servicedetail serviceDetail = new Servicedetail();
							Bundle b = new Bundle();
							// The category number and a starting position of 0 travel to
							// Servicedetail as arguments.
							b.putInt("makeup", makeup);
							b.putInt("position",0);
							serviceDetail.setArguments(b);
							try {
								shakeImage.setVisibility(View.GONE);
								getFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												android.R.anim.fade_in,
												android.R.anim.fade_out)
										.replace(R.id.fragmentMain, serviceDetail,
												"service_detail").commitAllowingStateLoss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}

			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing every callback and message on mHandler ends the self-reposting shake loop, so
		// shake no longer runs after the view is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Data1.checkLeak(getActivity());
	}

	/**
	 * Parses the stored JSON with Gson and hides both the cart badge and the offers image before
	 * deciding which one to show. A non-empty cart list shows its size on the badge; for example,
	 * three items show "3" while the image stays hidden. An empty list, or any exception such as a
	 * null cartData or null list, shows the offers image instead.
	 */
	private void jsonLoad(String data) throws JSONException {
		Gson gson = new Gson();
		cartData = gson.fromJson(data.toString(), UserCartData.class);
		cartLayout.setVisibility(View.GONE);
		shakeImage.setVisibility(View.GONE);
		try {

			if (cartData.getCart_data().size() > 0) {
				cart_count.setText(cartData.getCart_data().size() + "");
				cartLayout.setVisibility(View.VISIBLE);
			} else {
				cartLayout.setVisibility(View.GONE);
				shakeImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			cartLayout.setVisibility(View.GONE);
			shakeImage.setVisibility(View.VISIBLE);
		}
	}

}
