/*
 * Shows the contact screen and turns taps on its labels and icons into dial, email and web
 * intents. Both panels start hidden; after Data1.menuOpenTime the top bar slides down and the main
 * panel then fades in. The menu button plays this in reverse: the panel fades out, the bar slides
 * up, and only when that ends is a Menu fragment, given a payment flag, put in place. Each step
 * starts from the previous animation's end listener, so the whole exit takes about 800 ms.
 */
package com.brirovik.fragments;

import android.content.ActivityNotFoundException;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import rmn.androidscreenlibrary.ASSL;

/** This screen shows the Contact data of the customer care.
 * 
 */


public class ContactClass extends Fragment implements WorkingModules,View.OnClickListener {

	private View rootView;

	private RelativeLayout topBar;

	LinearLayout mainLayer;
	private TextView tittle;
	private ImageView menuButton;
	private TextView mobilelable, maillable, weblable,timelable,header;
	private TextView whats_appLable ,callline2;
	private ImageView whatsappImage,webBtn,mailBtn,callBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.contact, container, false);

		RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);    
		new ASSL(getActivity(), rv, 1134, 720, false);
		initialization();
		fontSet();
		// animationForward runs after initialization has hidden both panels, so they appear only
		// through the delayed animation.
		animationForward();	
		SharedPreferencesName.c_frag = 6;
		return rootView;
	}

	private void  animationForward(){

		// The Handler is made in onCreateView on the UI thread, so the posted runnable also runs
		// there and may change views.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// isVisible is false if the fragment was replaced or hidden during the delay; then
				// nothing animates and both panels stay gone.
				if(isVisible()){
					topBar.setVisibility(View.VISIBLE);

					// Y runs from -110 scaled by ASSL.Yscale() to 0, so the bar starts that far
					// above its place and slides down over 400 ms; with a scale of 1.0 that is 110
					// pixels.
					TranslateAnimation ta1 = new TranslateAnimation(0, 0 , -110*ASSL.Yscale(), 0);
					// Without fill-after the bar draws at its layout position when done, which is
					// where the slide ends anyway.
					ta1.setFillAfter(false);
					ta1.setInterpolator(new DecelerateInterpolator());
					ta1.setDuration(400);

					// setAnimation does not start at once; the animation begins when the
					// now-visible bar is next drawn.
					topBar.setAnimation(ta1);

					ta1.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// The panel is shown only when the slide ends, so content fades in
							// after the bar is in place, for a total of menuOpenTime plus 800 ms.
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void initialization() {

		topBar =(RelativeLayout) rootView.findViewById(R.id.topBar);
		mainLayer = (LinearLayout) rootView.findViewById(R.id.mainLayer);
		tittle = (TextView) rootView.findViewById(R.id.tittle);
		menuButton = (ImageView) rootView.findViewById(R.id.menu);

		header = (TextView) rootView.findViewById(R.id.header1);
		timelable = (TextView) rootView.findViewById(R.id.timelable);
		maillable = (TextView) rootView.findViewById(R.id.maillable);
		mobilelable = (TextView) rootView.findViewById(R.id.mobilelable);
		weblable = (TextView) rootView.findViewById(R.id.weblable);
		whats_appLable= (TextView)rootView.findViewById(R.id.whatsapplable);
		callline2= (TextView)rootView.findViewById(R.id.call_line2);
		whatsappImage= (ImageView)rootView.findViewById(R.id.whatsapp_btn);
		webBtn= (ImageView)rootView.findViewById(R.id.webbtn);
		mailBtn= (ImageView)rootView.findViewById(R.id.mailbtn);
		callBtn=(ImageView)rootView.findViewById(R.id.callbtn);

		mainLayer = (LinearLayout) rootView.findViewById(R.id.mainLayer);

		// Web and mail each have an icon and a label with the same behaviour; onClick dispatches
		// on the view id.
		webBtn.setOnClickListener(this);
		mobilelable.setOnClickListener(this);
		mailBtn.setOnClickListener(this);
		callline2.setOnClickListener(this);
		whatsappImage.setOnClickListener(this);
		weblable.setOnClickListener(this);
		maillable.setOnClickListener(this);


		// Both panels stay hidden until animationForward reveals them.
		mainLayer.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
		mainLayer.setVisibility(View.GONE);

		menuButton.setOnClickListener(this);


	}


	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent
				.onStartSession(getActivity(), Config.getFlurryApiKey());
		// Like the password screen, a Flurry session is paired with onStop and one event is logged
		// per start.
		FlurryAgent.onEvent("CONTACT US SCREEN started");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * With enabled true the view becomes clickable and focusable, touch mode included; false
	 * clears all three flags.
	 */
	void editable(View view, boolean enabled) {
		if(enabled){
			view.setClickable(true);
			view.setFocusableInTouchMode(true);
			view.setFocusable(true);
		} else {
			view.setClickable(false);
			view.setFocusable(false);
			view.setFocusableInTouchMode(false);
		}
	}

	@Override
	public void fontSet() {
		// Body labels use the Light weight and the title uses Book.
		header.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		timelable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		maillable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		mobilelable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		weblable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		callline2.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		whats_appLable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		tittle.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:


			// Disabling the button first stops a second tap from starting another exit while the
			// 800 ms sequence runs; the fragment is replaced at its end.
			menuButton.setEnabled(false);
			animReverse();
			break;
			
		case R.id.mobilelable:
			
			String phone = "+915550100001";
			  // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			  // is involved; Uri.fromParts escapes the number, so the space in the second one
			  // needs no handling.
			  Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
			  try {
				  startActivity(intent);
			  } catch (ActivityNotFoundException e) {
				  // No dialer, as on a tablet without telephony: the number stays on screen.
			  }
			
			break;
		case R.id.call_line2:
			
			String phone2 = "+91 5550100002";
			  Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone2, null));
			  try {
				  startActivity(intent2);
			  } catch (ActivityNotFoundException e) {
			  }
			
			break;
		case R.id.mailbtn:
			
			   // ACTION_SEND with type message/rfc822 limits the chooser to apps that accept that
			   // type; EXTRA_EMAIL takes an array of addresses. createChooser shows the picker
			   // each time instead of a remembered default.
			   final Intent email = new Intent(android.content.Intent.ACTION_SEND);
		    email.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "support@songbird.example" });
		    email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Songbird Contact");
		    email.putExtra(android.content.Intent.EXTRA_TEXT, "");
		    email.setType("message/rfc822");
		    startActivity(Intent.createChooser(email, "Send Email to Songbird."));
			
			
			break;
			
		case R.id.maillable:

			
			// Builds the same intent as the mail icon, so label and icon act alike.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "support@songbird.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Songbird Contact");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, "Send Email to Songbird."));
			
			
			break;
			
		case R.id.webbtn:
		
			String url = "http://songbird.example/";
			// ACTION_VIEW on an http URI hands the address to whichever app handles web links.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			
			
			
			break;
			
		case R.id.weblable:
			
			
			// Same as the web icon, so the label and the icon open the same page.
			String url2 = "http://songbird.example/";
			Intent i2 = new Intent(Intent.ACTION_VIEW);
			i2.setData(Uri.parse(url2));
			startActivity(i2);
			
			
			break;


		default:
			break;

		}
	}
	/**
	 * The exit mirrors the entrance: a 400 ms fade of the panel, then a 400 ms upward slide of the
	 * bar, then the Menu fragment; if the fragment is not visible nothing runs.
	 */
	private void animReverse(){
		if(isVisible()) {
			// Leftover entrance animations are cleared so they do not play over the exit. The
			// panel is forced visible because a tap during the entrance delay finds it still GONE,
			// and the fade needs it shown.
			mainLayer.clearAnimation();
			topBar.clearAnimation();
			mainLayer.setVisibility(View.VISIBLE);
			Animation fadeOut = new AlphaAnimation(1 , 0);
			fadeOut.setInterpolator(new DecelerateInterpolator());
			fadeOut.setDuration(400);

			mainLayer.setAnimation(fadeOut);

			fadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// The fade has no fill-after, so without hiding the panel here it would flash
					// back at full opacity when the fade ends.
					mainLayer.setVisibility(View.GONE);
					topBar.setVisibility(View.VISIBLE);

					// Moves from 0 to -110 times Yscale, the reverse of the entrance slide, so the
					// bar leaves through the top.
					TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0, -110
							* ASSL.Yscale());
					ta1.setFillAfter(false);
					ta1.setInterpolator(new DecelerateInterpolator());
					ta1.setDuration(400);

					topBar.setAnimation(ta1);

					ta1.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// The Menu is opened only after the bar has left the screen. The
							// payment flag is passed to Menu in its arguments, and the tag "menu"
							// lets it be found later. The commit allows state loss, so Menu still
							// opens if the user left the app during the slide. A failure here, for
							// example if the activity has detached, is caught and only printed.
							topBar.setVisibility(View.GONE);
							try {

								Fragment fragment = new Menu();
								Bundle bundle = new Bundle();

								bundle.putBoolean("payment", true);

								fragment.setArguments(bundle);

								getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
								.replace(R.id.fragmentMain, fragment, "menu")
								.commitAllowingStateLoss();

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
