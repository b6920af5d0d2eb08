/*
 * Shows a feedback form whose top bar and body are hidden at first and then revealed by a delayed
 * slide-and-fade animation. While the soft keyboard is open, a layout listener stretches a spacer
 * below the form so that it can still be scrolled. The send button checks for non-empty text and
 * for a network connection, then posts the text with the stored access token and reports the
 * server's answer in a dialog. The menu button hides the keyboard and plays the entry animation in
 * reverse. Only when that has finished is the container replaced with Menu. Both animations act
 * only while isVisible() is true.
 */
package com.brirovik.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * A simple {@link Fragment} subclass,this is our feedback screen
 */
public class Feedback extends  Fragment {
	private View rootView;
	private RelativeLayout topBar;
	private LinearLayout mainLayer;
	private ImageView menuButton;
	private EditText feedbackEdittext;
	private Button sendButton;
	private TextView tittle,extraTextForScroll;
	/**
	 * Looked up with the same id as mainLayer, so it is the same view and is only used to measure
	 * the window.
	 */
	private View activityRootView;

    //on start of this fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.feedback, container, false);
		RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
		new ASSL(getActivity(), rv, 1134, 720, false);
		topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
		mainLayer = (LinearLayout) rootView.findViewById(R.id.mainLayer);
		tittle=(TextView)rootView.findViewById(R.id.tittle);
		feedbackEdittext=(EditText)rootView.findViewById(R.id.feedbackEdittext);
		menuButton=(ImageView)rootView.findViewById(R.id.menu);
		sendButton=(Button)rootView.findViewById(R.id.send);
		// Both start hidden so that animationForward can reveal them in order.
		topBar.setVisibility(View.GONE);
		mainLayer.setVisibility(View.GONE);
		tittle.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
		feedbackEdittext.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		sendButton.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
		extraTextForScroll=(TextView)rootView.findViewById(R.id.textView);
		activityRootView = rootView.findViewById(R.id.mainLayer);

       //grows the spacer below the form by the keyboard height while the keyboard is open
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
			    activityRootView.getWindowVisibleDisplayFrame(r);
			    // Root height minus the visible frame height, e.g. 1920 − 1180 = 740 with the
			    // keyboard up; a difference of 100 or less is treated as no keyboard, and the
			    // spacer then shrinks to 0.
			    int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
			    // Resized only when the spacer's height changes: resizing on every layout would lay out again each frame.
			    if (extraTextForScroll.getLayoutParams().height == (heightDiff > 100 ? heightDiff : 0)) return;
			    if (heightDiff > 100) {
			    	extraTextForScroll.setVisibility(View.VISIBLE);
			    	ViewGroup.LayoutParams params = extraTextForScroll.getLayoutParams();
			    	params.height=heightDiff;
			    	extraTextForScroll.setLayoutParams(params);
					extraTextForScroll.requestLayout();
			    } 
			    else { 
			    	ViewGroup.LayoutParams params = extraTextForScroll.getLayoutParams();
			    	params.height=0;
			    	extraTextForScroll.setLayoutParams(params);
					extraTextForScroll.requestLayout();
					extraTextForScroll.setVisibility(View.GONE);
			    }
			}
		});

		animationForward();

		//menu option use for back to previous screen
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Data1.hideKeyBoard(feedbackEdittext, getActivity());
            animReverse();
			}
		});

		//sends the feedback once it is not empty and the network is available
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Data1.hideKeyBoard(feedbackEdittext, getActivity());
				// Trimmed only for this check; text made of spaces counts as empty, but the
				// untrimmed text is what gets sent.
				if(feedbackEdittext.getText().toString().trim().isEmpty()){
					feedbackEdittext.setError("Enter your feedback");
				}
				else{
					// Clears an error left over from an earlier empty attempt.
					feedbackEdittext.setError(null);
					if(!Data1.Internetcheck(getActivity())){
						new DialogPopup().alertPopup(getActivity(), "ERROR!", getActivity().getResources().getString(R.string.noInternet),false, 0);
					}
					else{
						APIfeedback(feedbackEdittext.getText().toString());
					}
				}

			}
		});
		SharedPreferencesName.c_frag = 6;
		return rootView;
	}


	//starts and ends the Flurry session for this screen
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("FEEDBACK SCREEN started");
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	//entry animation: slides the top bar in, then fades in the content
   private void animationForward() {
		
		// Created on the UI thread in onCreateView, so the delayed run also happens on the UI
		// thread, about 500 ms later.
		android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Skips the whole animation if the fragment was removed or hidden during the
				// delay.
				if(isVisible()){
					topBar.setVisibility(View.VISIBLE);
					// Starts the bar 110 units above its place, scaled by ASSL.Yscale(), and eases
					// it down over 600 ms.
					TranslateAnimation ta1 = new TranslateAnimation(0, 0, -110*ASSL.Yscale(), 0);
					ta1.setFillAfter(false);
					ta1.setInterpolator(new DecelerateInterpolator());
					ta1.setDuration(600);
					topBar.setAnimation(ta1);
					ta1.setAnimationListener(new Animation.AnimationListener() {
			            @Override
			            public void onAnimationStart(Animation animation) { }
			            @Override
			            public void onAnimationRepeat(Animation animation) { }
			            @Override
			            public void onAnimationEnd(Animation animation) {
			            	mainLayer.setVisibility(View.VISIBLE);
			            	AlphaAnimation fadeIn = new AlphaAnimation( 0, 1 );  
					    	fadeIn.setInterpolator(new DecelerateInterpolator()); 
					    	fadeIn.setDuration(600);
					    	mainLayer.setAnimation(fadeIn);
			            }
			        });
					
				}
			}
		}, 500);
	}

	//API call to send feedback .
	private void APIfeedback(final String feedbackData) {
		// Each callback stops this loading box before doing anything else.
		Data1.loading_box(getActivity(), "Sending your feedback...",false);
		RestClient.getApiService().feedback_by_customer(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN,""), feedbackData,new Callback<String>() {
			@Override
			public void success(String s, Response response) {
				Data1.loading_box_stop();
				JSONObject data;

					try {
						data = new JSONObject(s);
						Data1.hideKeyBoard(feedbackEdittext, getActivity());
					// On a false status the server's error text and flag are passed to the dialog.
					if(!data.getBoolean("status"))
						new DialogPopup().alertPopup(getActivity(), "ERROR!", data.getString("error"), false, data.getInt("flag"));
					else{


						JSONObject jsonData = data.getJSONObject("data");
							new DialogPopup().alertPopup(getActivity(), "SUCCESS!", jsonData.getString("message"), false, 0);
							// Text is cleared only after a confirmed success, so a failed send
							// keeps what the user typed.
							feedbackEdittext.setText("");
						}
					} catch (JSONException e) {
						// Unlike a network failure, a malformed reply is only logged and shows no
						// dialog.
						e.printStackTrace();
					   }
			}

			@Override
			public void failure(RetrofitError error) {
				Data1.loading_box_stop();
				// Returns quietly when the fragment has already left its activity.
				if (getActivity() == null) {
					return;
				}
				Data1.getAlertDialog(getActivity());
			}
		});
	}


	//exit animation, then returns to the menu screen
	private void animReverse() {
		if(isVisible()){
			// Cancels any entry animation still attached, so the two sequences do not overlap.
			mainLayer.clearAnimation();
			topBar.clearAnimation();
			
			// Forced visible so that the fade-out is seen even if the entry fade never ran.
			mainLayer.setVisibility(View.VISIBLE);
	    	AlphaAnimation fadeOut = new AlphaAnimation( 1, 0 );  
	    	fadeOut.setInterpolator(new DecelerateInterpolator()); 
	    	fadeOut.setDuration(400);
	    	mainLayer.setAnimation(fadeOut);
	    	fadeOut.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationStart(Animation animation) { }
	            @Override
	            public void onAnimationRepeat(Animation animation) { }
	            @Override
	            public void onAnimationEnd(Animation animation) {

	            	mainLayer.setVisibility(View.GONE);
	            	topBar.setVisibility(View.VISIBLE);
					// Mirror of the entry slide: the bar moves from its place up by 110 scaled
					// units in 400 ms.
					TranslateAnimation ta1 = new TranslateAnimation(0, 0,0, -110*ASSL.Yscale());
					ta1.setFillAfter(false);
					ta1.setInterpolator(new DecelerateInterpolator());
					ta1.setDuration(400);
					topBar.setAnimation(ta1);
					ta1.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) { }
						@Override
						public void onAnimationRepeat(Animation animation) { }
						@Override
						public void onAnimationEnd(Animation animation) {
							// fillAfter is false, so the bar is hidden here to keep it from
							// snapping back into view.
							topBar.setVisibility(View.GONE);
			            	Data1.fragmentMain = new Menu();
			            	if(Data1.fragmentMain != null){
								try{
									// Posting delays the transaction until this animation callback
									// has returned; commitAllowingStateLoss avoids an exception if
									// the activity state was already saved.
									new android.os.Handler().post(new Runnable() {

										@Override
										public void run() {
											FragmentManager fragmentManager = getFragmentManager();
			                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			                                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
											fragmentTransaction.replace(R.id.fragmentMain, Data1.fragmentMain).commitAllowingStateLoss();
										}
									});
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
					});
	            }
	        });
		
		}
	}

	
}
