/*
 * Collects the current and a new password, checks them on the device, and sends a change request
 * to the server. onCreateView inflates the layout, then initialization looks up the views and
 * registers the click handler, and fontSet styles them, in that order. onClick either leaves for
 * Profile or runs validation and, if it passes and a connection is found, calls APIChangePassword.
 * The Retrofit callback dismisses the loading box, shows the server's message, and on success
 * swaps in Profile with the same transaction the close button uses.
 */
package com.brirovik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/*
 * Here the user can change his password related parameters
 */

public class ChangePassword extends Fragment implements WorkingModules, View.OnClickListener{

	private View rootView;

	private RelativeLayout topBar;
	private LinearLayout mainLayer;
	private TextView tittle;
	private ImageView closeButton;
	private TextView saveButton;
	private TextView textChangepassword;
	private TextView textConfirmPassword;
	private EditText changePassword;
	private EditText confirmPassword;
	private TextView textCurrentPassword;
	private EditText currentPassword;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept in a field because initialization and fontSet find their views through
		// it, so it must be set before either runs.
		rootView = inflater.inflate(R.layout.change_password, container, false);	

		RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
		new ASSL(getActivity(), rv, 1134, 720, false);
		// initialization has to come before fontSet, which uses the fields it fills.
		initialization();
		fontSet();
		SharedPreferencesName.c_frag = 12;
		return rootView;
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	public void initialization(){

		topBar =(RelativeLayout) rootView.findViewById(R.id.topBar);
		mainLayer = (LinearLayout) rootView.findViewById(R.id.mainLayer);
		tittle = (TextView) rootView.findViewById(R.id.tittle);
		closeButton = (ImageView) rootView.findViewById(R.id.close);
		saveButton =(TextView)rootView.findViewById(R.id.save);
		textChangepassword=(TextView)rootView.findViewById(R.id.textChangepassword);
		textConfirmPassword=(TextView)rootView.findViewById(R.id.textConfirmPassword);
		textCurrentPassword=(TextView)rootView.findViewById(R.id.textcurrentPassword);
		changePassword=(EditText)rootView.findViewById(R.id.changePassWord);
		confirmPassword=(EditText)rootView.findViewById(R.id.confirmPassWord);
		currentPassword=(EditText)rootView.findViewById(R.id.currentPassword);

		saveButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		Data1.setTextWatcherTo(changePassword,confirmPassword,currentPassword);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Data1.checkLeak(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		// A Flurry session opens here and closes in onStop, so each time the screen is shown
		// counts as one session and logs the event below.
		FlurryAgent
				.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("CHANGE USER PASSWORD SCREEN started");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void fontSet() {

		// Every title, label and input on this screen uses the Medium weight.
		tittle.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Medium));
		saveButton.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Medium));
		changePassword.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Medium));
		confirmPassword.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Medium));
		currentPassword.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Medium));
		textChangepassword.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Medium));
		textConfirmPassword.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Medium));
		textCurrentPassword.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Medium));


	}

	@Override
	public void onClick(View v) {
		// Only the close and save views are given this listener, so any other id falls to default
		// and does nothing.
		switch (v.getId()) {

		case R.id.close:

			// Close sends no request; the typed passwords are dropped when Profile replaces this
			// fragment with a slide from the left.
			Data1.hideKeyBoard(changePassword, getActivity());
			Data1.fragmentMain = new Profile();
			try{
				if (Data1.fragmentMain != null) {
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right)
							.replace(R.id.fragmentMain, Data1.fragmentMain)
							.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.save:

			Data1.hideKeyBoard(confirmPassword, getActivity());
			// The match check runs first and compares the raw text, spaces included, so "abc " and
			// "abc" differ; when they differ, none of the field checks below run.
			if(!changePassword.getText().toString().equals(confirmPassword.getText().toString())){
				new DialogPopup().alertPopup(getActivity(),"ERROR!","New Passwords don't match.",false,0);
			}
			else{


				// Any failed check clears flag, but every check still runs so each bad field gets
				// its own error. Focus is requested in the order confirm, current, new, so the
				// last failing field keeps it: with both new fields "abc" and current filled,
				// confirm gets an error, then new gets one and ends with focus.
				int flag = 1;

				// The empty test trims but the length test does not: six spaces count as empty,
				// while " abcd " (six characters) passes the length rule.
				if (confirmPassword.getText().toString().trim().length() == 0) {
					confirmPassword.setError("Enter new password");
					flag = 0;
					confirmPassword.requestFocus();
				} else if (confirmPassword.getText().toString().length() < 6) {
					confirmPassword.setError("Minimum Password length should be 6 digit");
					flag = 0;
					confirmPassword.requestFocus();
				}
				// The current password only has to be non-blank; no length rule applies to it.
				if (currentPassword.getText().toString().trim().length() == 0){
					currentPassword.setError("Enter current password");
					flag = 0;
					currentPassword.requestFocus();
				}


				if (changePassword.getText().toString().trim().length() == 0) {
					changePassword.setError("Enter new password");
					flag = 0;
					changePassword.requestFocus();
				} else if (changePassword.getText().toString().length() < 6) {
					changePassword.setError("Minimum Password length should be 6 digit");
					flag = 0;
					changePassword.requestFocus();
				}



				// The request goes out only when all checks passed and Data1.Internetcheck returns
				// true; otherwise the noInternet string is shown.
				if(flag == 1) {
					if(Data1.Internetcheck(getActivity())) {

						APIChangePassword() ;
					}
					else{
						new DialogPopup().alertPopup(getActivity(),"ERROR!",getActivity().getResources().getString(R.string.noInternet),false,0);
					}
				}

			}

			break;
		default:
			break;

		}
	}

	/**
	 * Shows the loading box, then sends the saved access token (an empty string if none is stored)
	 * with the current and new text as read at call time; the reply is handled in the callback.
	 */
	private void APIChangePassword(){
		Data1.loading_box(getActivity(), "Updating Password...", false);
		RestClient.getApiService().ChangePassword(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""),
				currentPassword.getText().toString(), changePassword.getText().toString(), new Callback<String>() {
					@Override
					public void success(String s, Response response) {
						// The loading box is stopped before the activity check, so it is dismissed
						// even if the fragment has detached meanwhile.
						Data1.loading_box_stop();
						// Once detached, getActivity returns null, so no dialog or transaction is
						// attempted.
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject data = new JSONObject(s);
							Data1.hideKeyBoard(confirmPassword, getActivity());
							// A false status shows the server's error text and passes its flag
							// value to the dialog; a reply that does not parse or lacks a key shows
							// the problem popup.
							if(!data.getBoolean("status")){
								new DialogPopup().alertPopup(getActivity(),"ERROR!",data.getString("error"),false,data.getInt("flag"));
							}else {

								// On success the message comes from the nested data object, and
								// the screen then returns to Profile as the close button does.
								JSONObject jsonData = data.getJSONObject("data");
								new DialogPopup().alertPopup(getActivity(),"SUCCESS!",jsonData.getString("message"),false,0);
								Data1.hideKeyBoard(changePassword, getActivity());
								Data1.fragmentMain = new Profile();
								try{
									if (Data1.fragmentMain != null) {
										getFragmentManager()
												.beginTransaction()
												.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right)
												.replace(R.id.fragmentMain, Data1.fragmentMain)
												.commit();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
						}
					}
					@Override
					public void failure(RetrofitError error) {
						// On a network or HTTP error the loading box is dismissed and the
						// no-internet popup shows.
						Data1.loading_box_stop();
						if (getActivity() == null) {
							return;
						}
						Data1.getAlertDialog(getActivity());
					}
				});

	}
}
