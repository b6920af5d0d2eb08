/*
 * Shows a sign-up form for name, email, password, mobile number, referral code, city and age
 * group, and checks every field when the register button is tapped. Valid input goes to
 * RestClient's user_register call. A success stores the entered values under the t_ preference
 * keys and replaces this fragment with OTP, passing the returned access token. When the arguments
 * carry fbcheck "1", the form is prefilled from Facebook data and the password fields are hidden.
 * getSavedData refills the form from those t_ keys when the screen is rebuilt, and Back clears
 * them before returning to LoginOrRegister.
 */
package com.brirovik.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.adapters.SpinnerAdaptar;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.font.Fonts.TypefaceType;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.Validation;
import com.brirovik.utils.Validation.TextType;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * initialization and fontSet come from WorkingModules and are called in that order from
 * onCreateView.
 */
public class RegisterScreen extends Fragment implements View.OnClickListener,WorkingModules{
	
	/**
	 * Reassigned from the default shared preferences on every onCreateView; the form itself reads
	 * and writes through Prefs instead.
	 */
	private static SharedPreferences prefs;
	private View rootView;
	
	private EditText fNameEditText, lNameEditText, emailEditText, passwordEditText, confirmPaswordEditText,mobileEditText,promocode;
	Button registerButton;
	TextView cityEt,ageEt;
	ImageView back;
	private DialogPopup dialogCritical = new DialogPopup();
	
	/**
	 * Both stay "0" unless the Facebook arguments replace them, and they are sent to the server
	 * either way.
	 */
	String fb_id="0";
	String fb_img="0";
	/**
	 * Set to 1 from the "fbcheck" argument for a Facebook sign-up; it decides whether LOGIN_VIA is
	 * stored as "fb" after registering.
	 */
	int fbchk=0;
	// The password typed at registration, kept in memory only for the form shown again on Back from OTP.
	private static String tempPassword = "";
	/**
	 * setCity is bound to R.id.age_layout and opens the city list; setAge is bound to
	 * R.id.age_layout2 and opens the age list.
	 */
	RelativeLayout setCity,setAge;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.register, container, false);
		RelativeLayout rv = (RelativeLayout)rootView.findViewById(R.id.container);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		new ASSL(getActivity(), rv, 1134, 720, false);

		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the lower fields and the
		// button can still be scrolled into view.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// initialization must run before fontSet and getSavedData, because both use the views it
		// looks up; getSavedData runs last, so saved values override the Facebook prefill.
		initialization();
		
		fontSet();
		
		getSavedData();
		
		SharedPreferencesName.c_frag=4;
		
		Drawable d;
        d = getActivity().getResources().getDrawable(R.drawable.blur);

        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

        BitmapDrawable background = new BitmapDrawable(bitmap);

        background.setGravity(Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);
        // setBackground only exists from API 16 (JELLY_BEAN), so older devices fall back to
        // setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
                rv.setBackgroundDrawable(background);
        }
        else
        {
                rv.setBackground(background);
        }
		
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result is passed on to the superclass; any other result code is dropped
		// here.
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Nothing is put into the bundle; after a return from OTP the form is refilled from
	 * preferences by getSavedData.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {}
	
		
	/**
	 * Set to the length of the last source that reached the end of filter() without being
	 * rejected, or to 0 for an empty source.
	 */
	protected int lastLength;
	// Formats the mobile number as (xxx) xxx-xxxx while typing, digits only, appended at the end.
	void filter(){
		InputFilter filter = new InputFilter(){
			@Override
		    public CharSequence filter(CharSequence source, int start, int end, Spanned mobileNo, int dstart, int dend) {

			        // Only the first character of source is checked, and text is accepted only
			        // when appended at the end. Typing 5551234567 gives "(5" at 0, then "5) " at
			        // 3, then "-4" at 9, ending as "(555) 123-4567" with 14 characters; any
			        // further input is rejected.
			        if (source.length() > 0) {
			            
			            if (dstart != mobileNo.length()) {

			                return "";
			            }
			            
			            if (!Character.isDigit(source.charAt(0))) {
			                return "";
			            }
			            if (dstart == 3) {

			                return source + ") ";
			            }

			            if (dstart == 0) {

			                return "(" + source;
			            }


			            if(dstart == 5 || dstart == 9) {

			                return "-" + source;
			            }

			            if (dstart >= 14) {
			                return "";
			            }
			        } else {

			            mobileEditText.setText(mobileNo.toString());
			        }

			        lastLength = source.toString().length();
			        return null;
			}};
		mobileEditText.setFilters(new InputFilter[]{filter});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period of the screen is one
		// analytics session with a start event.
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("USER REGISTER SCREEN started");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Clearing every saved t_ value stops getSavedData from refilling the form the next
			// time this screen is opened; LoginOrRegister receives otp_chk set to 1.
			case R.id.back:
				Data1.hideKeyBoard(emailEditText, getActivity());
				Data1.fragmentMain = new LoginOrRegister();
				final Bundle bundle=new Bundle();
				bundle.putInt("otp_chk", 1);
				Prefs.with(getActivity()).save(SharedPreferencesName.t_F_NAME,"");
				Prefs.with(getActivity()).save(SharedPreferencesName.t_L_NAME, "");
				Prefs.with(getActivity()).save(SharedPreferencesName.t_EMAIL, "");
				Prefs.with(getActivity()).save(SharedPreferencesName.t_PWD, "");
				Prefs.with(getActivity()).save(SharedPreferencesName.t_MOBILE, "");
				Prefs.with(getActivity()).save(SharedPreferencesName.t_REF, "");
				Prefs.with(getActivity()).save(SharedPreferencesName.t_P_PIC, "");
				Prefs.with(getActivity()).save(SharedPreferencesName.t_CITY, "");
				Prefs.with(getActivity()).save(SharedPreferencesName.t_AGE, "");
				// Posting defers the fragment replace until after the click handling returns; any
				// exception from the transaction is printed and dropped.
				Handler handler = new Handler(); 
				handler.post(new Runnable() {           
					public void run() { 
						if (Data1.fragmentMain != null) {
							try{
								Data1.fragmentMain.setArguments(bundle);
								getFragmentManager()
									.beginTransaction()
									.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right)
									.replace(R.id.fragmentMain, Data1.fragmentMain).commit();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

				break;
			case R.id.age_layout:
				setAgeOrCity(1);
				break;
			case R.id.age_layout2:
				setAgeOrCity(2);
				break;
			// No check exits early, so every invalid field gets its own error. Fields are checked
			// from the bottom of the form up, so the last failing requestFocus wins: an empty
			// first name takes focus over everything, and otherwise the age field does.
			case R.id.RegisterEmail:
				boolean valid = true;
				emailEditText.setError(null);
				passwordEditText.setError(null);
				confirmPaswordEditText.setError(null);
				fNameEditText.setError(null);
				lNameEditText.setError(null);
				mobileEditText.setError(null);
				if (confirmPaswordEditText.getText().length() == 0) {
					confirmPaswordEditText.setError("Enter confirm password");
					valid = false;
					confirmPaswordEditText.requestFocus();
				}else if(confirmPaswordEditText.getText().toString().length() < 6){
					confirmPaswordEditText.setError("Minimum Password length should be 6 digit");
					valid = false;
					confirmPaswordEditText.requestFocus();
				}
				if (passwordEditText.getText().length() == 0) {
					passwordEditText.setError("Enter Password");
					passwordEditText.requestFocus();
					valid = false;
				}else if(passwordEditText.getText().toString().length() < 6){
					passwordEditText.setError("Minimum Password length should be 6 digit");
					valid = false;
					passwordEditText.requestFocus();
				}
				if (mobileEditText.getText().length() == 0) {
					mobileEditText.setError("Enter mobile number");
					mobileEditText.requestFocus();
					valid = false;
				}else  if(mobileEditText.getText().toString().startsWith("(000")){
					mobileEditText.setError("Enter valid mobile number");
					mobileEditText.requestFocus();
					valid = false;
				}else  if(!Data1.isPhoneNumberValid(mobileEditText.getText().toString()) || (mobileEditText.getText().length() < 10)){
					mobileEditText.setError("Enter valid mobile number");
					mobileEditText.requestFocus();
					valid = false;
				}
				if (emailEditText.getText().length() == 0) {
					emailEditText.setError("Enter Email");
					emailEditText.requestFocus();
					valid = false;
				}else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
					emailEditText.setError("Invalid Email");
					valid = false;
					emailEditText.requestFocus();
				}
				if (lNameEditText.getText().length() == 0) {
					lNameEditText.setError("Enter last name");
					lNameEditText.requestFocus();
					valid = false;
				}
				if (cityEt.getText().length() == 0) {
					cityEt.setError("Please set your city");
					cityEt.requestFocus();
					valid = false;
				}
				if (ageEt.getText().length() == 0) {
					ageEt.setError("Please set your age group");
					ageEt.requestFocus();
					valid = false;
				}
				if (fNameEditText.getText().length() == 0) {
					fNameEditText.setError("Enter first name");
					fNameEditText.requestFocus();
					valid = false;
				}
				// The connection is checked before the passwords are compared, so a mismatch shows
				// as a dialog only when all fields pass and the device is online.
				if(valid){
					if(!Data1.Internetcheck(getActivity())){
						Data1.getAlertDialog(getActivity());
					}else{
						try {
							if (passwordEditText.getText().toString().equals(confirmPaswordEditText.getText().toString())) {
								APIregisterEmail();
							}else{
								new DialogPopup().alertPopup(getActivity(), "ERROR!", "Passwords don't match.", false, 0);
							}
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				break;
		}
	}
	
	
	/**
	 * The app's versionCode is sent as a string along with the fields. The mobile number is
	 * prefixed with "+91", the device token defaults to "" if none is saved, and fb_img and fb_id
	 * are "0" for a non-Facebook sign-up. The loading box stays up until one of the callbacks
	 * stops it.
	 */
	private void APIregisterEmail() throws NameNotFoundException {
		PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		int version = pInfo.versionCode;
		Data1.loading_box(getActivity(), "Loading...", false);
		RestClient.getApiService().user_register(fNameEditText.getText().toString(), lNameEditText.getText().toString(),
				emailEditText.getText().toString(), passwordEditText.getText().toString(), "+91" + mobileEditText.getText().toString(),  "1", Prefs.with(getActivity()).getString(SharedPreferencesName.DEVICE_TOKEN, ""), "1",""+version,fb_img,fb_id,promocode.getText().toString(),Data1.get_imei(getActivity()),cityEt.getText().toString(),ageEt.getText().toString(),
				new Callback<String>() {
					@Override
					public void success(String result, Response resp) {
						// The loading box is stopped before the null check, so it is dismissed
						// even when the fragment is no longer attached.
						Data1.loading_box_stop();
						if (getActivity() == null) {
							return;
						}
						try{
							JSONObject data = new JSONObject(result);
							// The reply is expected to hold a boolean "status". When false, its
							// "error" text is shown. When true, a "data" object holds
							// update_popup, and, when that is not 1, access_token.
							if(!data.getBoolean("status")){
								new DialogPopup().alertPopup(getActivity(), "ERROR!", data.getString("error"), false, 0);
							}
							else{
								JSONObject jsonData = data.getJSONObject("data");
								// When update_popup is 1, only the update dialog is shown: nothing
								// is saved and the screen does not move to OTP.
								if(jsonData.getInt("update_popup")==1){
									String msg=jsonData.getString("update_message");
									dialogCritical.alertPopup(getActivity(), "Update Available!", msg, true, 2);
								}else {
									Bundle bundle=new Bundle();
									bundle.putString("actoken", jsonData.getString("access_token"));
									bundle.putInt("from_login", 0);

									// The token goes both into OTP's arguments and into
									// preferences, together with to_otp set to 1 and from_login
									// set to 0.
									Prefs.with(getActivity()).save("to_otp",1);
									Prefs.with(getActivity()).save("actoken", jsonData.getString("access_token"));
									// t_LOGIN_VIA "fb" is what getSavedData reads to hide the
									// password fields again when the form is rebuilt.
									if(fbchk==1) {
										Prefs.with(getActivity()).save(SharedPreferencesName.LOGIN_VIA, "fb");
										Prefs.with(getActivity()).save(SharedPreferencesName.t_LOGIN_VIA, "fb");
									}

									Prefs.with(getActivity()).save(SharedPreferencesName.t_F_NAME,fNameEditText.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.t_L_NAME, lNameEditText.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.t_EMAIL, emailEditText.getText().toString());
									// The password is held in the static field rather than in
									// preferences, so it lasts only as long as the app process.
									tempPassword = passwordEditText.getText().toString();
									Prefs.with(getActivity()).save(SharedPreferencesName.t_MOBILE, mobileEditText.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.t_REF, promocode.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.t_AGE, ageEt.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.t_CITY, cityEt.getText().toString());

									Data1.hideKeyBoard(mobileEditText, getActivity());
									Data1.fragmentMain = new OTP();
									Data1.fragmentMain.setArguments(bundle);
						            if (Data1.fragmentMain != null) {
						            	// commitAllowingStateLoss lets the switch happen even if
						            	// the response arrives after the activity saved its state,
						            	// where a plain commit would throw IllegalStateException.
						            	getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left).replace(R.id.fragmentMain, Data1.fragmentMain).commitAllowingStateLoss();
									}
								}
							}
						}catch(JSONException e){
							e.printStackTrace();
							new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
						} 
					}
					@Override
					public void failure(RetrofitError error) {
						Data1.loading_box_stop();
						new DialogPopup().alertPopup(getActivity(), "ERROR!", "Please check your internet connectivity and try again.", false, 0);
					}
				});
	}
	
	@Override
	public void initialization() {
		registerButton = (Button) rootView.findViewById(R.id.RegisterEmail);
		fNameEditText=(EditText)rootView.findViewById(R.id.firtNameET);
		lNameEditText=(EditText)rootView.findViewById(R.id.lastNameET);
		emailEditText=(EditText)rootView.findViewById(R.id.emailET);
		passwordEditText=(EditText)rootView.findViewById(R.id.passwordET);
		confirmPaswordEditText=(EditText)rootView.findViewById(R.id.ConfirmPasswordET);
		mobileEditText=(EditText)rootView.findViewById(R.id.mobileET);
		promocode=(EditText)rootView.findViewById(R.id.promocode);
		setCity=(RelativeLayout)rootView.findViewById(R.id.age_layout);
		cityEt=(TextView)rootView.findViewById(R.id.age);
		setAge=(RelativeLayout)rootView.findViewById(R.id.age_layout2);
		ageEt=(TextView)rootView.findViewById(R.id.age2);

		back=(ImageView)rootView.findViewById(R.id.back);
		back.setOnClickListener(RegisterScreen.this);
		
		registerButton.setOnClickListener(RegisterScreen.this);	
		Validation val = new Validation();
		val.setValidationFilter(TextType.PhoneNumber, mobileEditText);
		setCity.setOnClickListener(this);
		setAge.setOnClickListener(this);
		Data1.setTextWatcherTo(lNameEditText, fNameEditText,passwordEditText,confirmPaswordEditText);
		emailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String result = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(result)) {
					emailEditText.setText(result);
					emailEditText.setSelection(result.length());
				}
			}
		});
		// An empty source, as in a deletion, passes through. Any inserted chunk with a character
		// outside A-Z, a-z or space is dropped whole, so pasting "O'Neil" inserts nothing.
		fNameEditText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence cs, int start, int end,Spanned spanned, int dStart, int dEnd) {
				if (cs.equals("") || (cs.toString().matches("[a-zA-Z ]+"))) { 
					return cs;
				}
				return "";
			}
		} });
		lNameEditText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence cs, int start, int end,Spanned spanned, int dStart, int dEnd) {
				if (cs.equals("") || (cs.toString().matches("[a-zA-Z ]+"))) {
					return cs;
				}
				return "";
			}
		} });

		// If "fbcheck" is missing or not a number, parseInt throws and the empty catch skips the
		// rest of the prefill, leaving the normal password form.
		try {
			Bundle args = getArguments();
			if (args != null) {

				fbchk = Integer.parseInt(args.getString("fbcheck"));
				if(fbchk==1) {
					// Facebook sign-ups have no password; fill in a placeholder so validation passes.
					passwordEditText.setVisibility(View.GONE);
					confirmPaswordEditText.setVisibility(View.GONE);
					passwordEditText.setText("abcd1234");confirmPaswordEditText.setText("abcd1234");
					fNameEditText.setText(args.getString("fname"));
					lNameEditText.setText(args.getString("lname"));
					// The email is used only when the value is non-null and does not contain the
					// text "null"; otherwise the field stays empty for the user to fill.
					if (args.getString("email") != null && !args.getString("email").contains("null")) {
						emailEditText.setText(args.getString("email"));
					}
					fb_id = args.getString("fb_id");
					// The picture address is built from fb_id as a Graph API image request sized
					// 160 by 160.
					fb_img = "https://graph.facebook.com/"+args.getString("fb_id")+"/picture?width=160&height=160";
				}
			}
		}catch(Exception e){

		}
	}
	
	@Override
	public void fontSet() {
		// Every input field and the register button get the Book typeface.
		fNameEditText.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
		lNameEditText.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
		emailEditText.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
		passwordEditText.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
		confirmPaswordEditText.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
		mobileEditText.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
		promocode.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
		cityEt.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
		ageEt.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
		registerButton.setTypeface(Fonts.GetTypeface(getActivity(), TypefaceType.Book));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Data1.checkLeak(getActivity());
	}
	
	
	public void getSavedData(){
		// The refill runs only when the saved first name is longer than one character, so a
		// one-letter name is not restored. Any exception stops it partway and leaves the fields
		// filled so far.
		if(Prefs.with(getActivity()).getString(SharedPreferencesName.t_F_NAME,"").length()>1) {
			try{
				if(Prefs.with(getActivity()).getString(SharedPreferencesName.t_LOGIN_VIA,"").contains("fb")) {
					passwordEditText.setVisibility(View.GONE);
					confirmPaswordEditText.setVisibility(View.GONE);
					passwordEditText.setText("abcd1234");confirmPaswordEditText.setText("abcd1234");
				}
				fNameEditText.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.t_F_NAME,""));
				lNameEditText.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.t_L_NAME,""));
				emailEditText.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.t_EMAIL,""));
				mobileEditText.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.t_MOBILE,""));
				// After the process restarts, tempPassword is "" again, so the password fields
				// come back empty while the other fields are restored.
				passwordEditText.setText(tempPassword);
				confirmPaswordEditText.setText(tempPassword);
				promocode.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.t_REF,""));
				ageEt.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.t_AGE, ""));
				cityEt.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.t_CITY, ""));

			}catch(Exception e){

			}
		}
	}

	/**
	 * A chk of 1 opens the city list and 2 opens the age list; any other value does nothing.
	 * Tapping a row writes the array entry at that position into the matching text view and closes
	 * the dialog. Cancelling the dialog leaves the earlier value.
	 */
	void setAgeOrCity(int chk){
		if(chk==1) {
			SpinnerAdaptar adapCity = new SpinnerAdaptar(getActivity(), Data1.cityarray);
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.drop_down_list);
			dialog.setCancelable(true);
			ListView list_items = (ListView) dialog.findViewById(R.id.expandableListView);
			list_items.setAdapter(adapCity);
			list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					cityEt.setText(Data1.cityarray[position]);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		if(chk==2) {
			SpinnerAdaptar adapAge = new SpinnerAdaptar(getActivity(), Data1.ageArray);
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.drop_down_list);
			dialog.setCancelable(true);
			ListView list_items = (ListView) dialog.findViewById(R.id.expandableListView);
			list_items.setAdapter(adapAge);
			list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ageEt.setText(Data1.ageArray[position]);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
