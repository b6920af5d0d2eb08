/*
 * Shows the user's saved profile (first and last name, email, mobile, age, city) in editable
 * fields, checks them when the edit button is tapped, and posts them to the edit-profile API.
 * onCreateView inflates the layout, then initialization binds the views and listeners and fontSet
 * applies typefaces, before any field is filled from Prefs. Age and city are picked from list
 * dialogs built from the Data1 arrays. A successful API response writes the entered values back to
 * Prefs and, like the close button, replaces the shared Data1.fragmentMain with a new Profile
 * shown in R.id.fragmentMain.
 */
package com.brirovik.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rmn.androidscreenlibrary.ASSL;

/**
 * Serves as its own click listener: onClick switches on the view id of the close button, the edit
 * button and the age and city fields.
 */
public class ProfileEdit extends Fragment implements WorkingModules, OnClickListener {

	private RelativeLayout topBar,closeButton;
	RelativeLayout cityLay;
	private LinearLayout mainLayer;
    private View rootView;
	private TextView tittle, textFname, textLname, textMobile, edit,ageTxt,cityTxt,emailTxt;

	private EditText fName, lName, mobileEditText,setAge,setCity,email,feedbackEdittext;

	protected int keyDel;
	protected String mobileno;
	private File mFileTemp = null;
	protected String mobileNOStored = "";
	protected int lastlength = 0;
	RelativeLayout ageLa;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false, since the fragment hands it back to the
		// framework instead of adding it to container itself.
		rootView = inflater.inflate(R.layout.edit_profile, container, false);

		final RelativeLayout rv = (RelativeLayout) rootView
				.findViewById(R.id.container);

		new ASSL(getActivity(), rv, 1134, 720, false);
		
		// initialization must run first, because fontSet and the setText calls below use the view
		// fields it assigns and would hit null fields otherwise.
		initialization();

		fontSet();

		fName.setText(Prefs.with(getActivity())
				.getString(SharedPreferencesName.F_NAME, "").trim()
				);
		lName.setText(Prefs.with(getActivity())
				.getString(SharedPreferencesName.L_NAME, "").trim()
				);
		email.setText(Prefs.with(getActivity())
				.getString(SharedPreferencesName.EMAIL, "")
				);
		SharedPreferencesName.c_frag=12;
		String mobileNo;
		// Keeps only the text between the first and second "(" of the stored mobile value. A value
		// with no "(" splits into a single element, so index 1 throws and the catch falls back to
		// the whole stored string, which is the form the success callback saves.
		try {
			 mobileNo=Prefs.with(getActivity()).getString(SharedPreferencesName.MOBILE, "").split("\\(")[1];

		} catch (Exception e) {
			 mobileNo=Prefs.with(getActivity()).getString(SharedPreferencesName.MOBILE, "");
			e.printStackTrace();
		}
			mobileEditText.setText(mobileNo );

		// Age counts as unset when the stored string is empty, equals "0" or contains "null". In
		// that case only the "Set Age" hint shows; otherwise the stored value fills the field.
		if(Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, "").matches("")||Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, "")==null||Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, "").equals("0")||Prefs.with(getActivity()).getString(SharedPreferencesName.AGE, "").contains("null"))
			setAge.setHint("Set Age");
		else
			setAge.setText(Prefs.with(getActivity())
					.getString(SharedPreferencesName.AGE, ""));

		// Uses the same unset rule as age: empty, "0" or containing "null" shows the "Set City"
		// hint instead of a value.
		if(Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, "").matches("")||Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, "")==null||Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, "").equals("0")||Prefs.with(getActivity()).getString(SharedPreferencesName.USER_CITY, "").contains("null"))
			setCity.setHint("Set City");
		else
			setCity.setText(Prefs.with(getActivity())
					.getString(SharedPreferencesName.USER_CITY, ""));
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start the flurry session and log the event
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("EDIT PROFILE SCREEN started");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the flurry session
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void initialization() {

		topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
		mainLayer = (LinearLayout) rootView.findViewById(R.id.mainLayer);
		tittle = (TextView) rootView.findViewById(R.id.tittle);
		textFname = (TextView) rootView.findViewById(R.id.textFname);
		fName = (EditText) rootView.findViewById(R.id.Fname);
		textLname = (TextView) rootView.findViewById(R.id.textLname);
		lName = (EditText) rootView.findViewById(R.id.Lname);
		textMobile = (TextView) rootView.findViewById(R.id.textMobile);
		ageTxt = (TextView) rootView.findViewById(R.id.textAGE);
		cityTxt = (TextView) rootView.findViewById(R.id.textCity);
		mobileEditText = (EditText) rootView.findViewById(R.id.mobile);
		setCity=(EditText) rootView.findViewById(R.id.city);
		setAge=(EditText) rootView.findViewById(R.id.age);
		email=(EditText) rootView.findViewById(R.id.emailET);
		edit = (TextView) rootView.findViewById(R.id.edit);
		emailTxt = (TextView) rootView.findViewById(R.id.textEmail);
		// Email is shown but cannot be clicked or focused here, yet its text is still validated,
		// sent and saved on submit.
		email.setClickable(false);
		email.setFocusable(false);
		closeButton = (RelativeLayout) rootView.findViewById(R.id.closeLay);
		edit.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		ageLa = (RelativeLayout) rootView.findViewById(R.id.ageLay);
		cityLay = (RelativeLayout) rootView.findViewById(R.id.cityLay);
		Data1.setTextWatcherTo(fName, lName);
		setAge.setOnClickListener(this);
		setCity.setOnClickListener(this);
		Validation validate = new Validation();
		// Attaches the phone-number input filter from Validation to the mobile field.
		validate.setValidationFilter(TextType.PhoneNumber, mobileEditText);
	}

	@Override
	public void fontSet() {
		tittle.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Book));
		edit.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Book));
		textFname.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		textLname.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		fName.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		lName.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		mobileEditText.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		textFname.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		setCity.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		setAge.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		ageTxt.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		cityTxt.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		email.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));
		emailTxt.setTypeface(Fonts.GetTypeface(getActivity(),
				TypefaceType.Light));

	}
	
	@Override
	public void onClick(View v) {
		// Running animations are cleared before any handling, so a leftover animation on these
		// layouts does not carry into the next screen or dialog.
		mainLayer.clearAnimation();
		topBar.clearAnimation();

		switch (v.getId()) {

		case R.id.closeLay:

			// Close goes back to Profile without saving. It stores the new fragment in the shared
			// Data1.fragmentMain and slides it into R.id.fragmentMain; any exception from the
			// transaction is only printed.
			Data1.fragmentMain = new Profile();
			try {
				if (Data1.fragmentMain != null) {

					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction()
							.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
							.replace(R.id.fragmentMain, Data1.fragmentMain)
							.commit();

			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.age:
			setAgeOrCity(1);
			break;
		case R.id.city:
			setAgeOrCity(2);
			break;

		case R.id.edit:

			// chk starts at 1, and any failing check sets it to 0. Every check runs, so each bad
			// field shows its own error at the same time.
			int chk = 1;
			if (mobileEditText.getText().length() == 0) {
				mobileEditText.setError("Enter mobile number");
				chk = 0;

				mobileEditText.requestFocus();
			}
			// Exactly 10 digits always passes. Other lengths fail when shorter than 10 or when
			// Data1.isPhoneNumberValid rejects them. For example "98765" (5 digits) fails, and an
			// 11-digit value passes only if isPhoneNumberValid accepts it.
			if (mobileEditText.getText().length() == 10) {
				chk = 1;
			} else if (!Data1.isPhoneNumberValid(mobileEditText.getText()
					.toString()) || mobileEditText.getText().length() < 10) {
				mobileEditText.setError("Enter valid mobile number");
				mobileEditText.requestFocus();
				chk = 0;
			}
			if (lName.getText().toString().trim().length() == 0) {
				lName.setError("Enter Last Name");
				chk = 0;
				lName.requestFocus();
			}
			if (email.getText().toString().trim().length() == 0) {
				email.setError("Enter Your mail");
				chk = 0;
				email.requestFocus();
			}
			// First name is checked last, so when several fields are empty its requestFocus call
			// runs last and the cursor ends up in the first-name field.
			if (fName.getText().toString().trim().length() == 0) {
				fName.setError("Enter First Name");
				fName.requestFocus();
				chk = 0;
			}
			// The request is only sent once every check has passed and a network connection
			// exists; without one, the Data1 alert shows and nothing is sent.
			if (chk == 1) {

				if (!Data1.Internetcheck(getActivity())) {
					Data1.getAlertDialog(getActivity());

				} else {
					try {
						APIsaveProfileData();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// This break skips the reset below, so the edit button keeps its label and the
				// field states after a submit.
				break;
			}
			// Validation failed: keep the fields editable
			edit.setText("DONE");
			fName.setEnabled(true);
			lName.setEnabled(true);
			mobileEditText.setEnabled(true);
			break;

		default:
			break;
		}

	}

	private void APIsaveProfileData() throws FileNotFoundException {
		// The loading box opens before the request, and both callbacks close it first, whatever
		// the outcome.
		Data1.loading_box(getActivity(),"Loading...",false);
		TypedFile typedFile = null;
		try {
			typedFile = new TypedFile("image/jpg", mFileTemp);
		} catch (Exception ignored) {
		}
		// Sends the saved access token together with the current field text. The mobile number
		// gets the "+91" prefix in the request only, while the success callback saves it without
		// that prefix.
		RestClient.getApiService().edit_profile_data(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN,""), fName.getText().toString(), lName.getText().toString(),email.getText().toString(),
				"+91" + mobileEditText.getText().toString(), setCity.getText().toString(),setAge.getText().toString(), new Callback<String>() {

					@Override
					public void success(String s, Response response) {
						Data1.loading_box_stop();
						// The response can arrive after the fragment has left its activity.
						// Returning here once the box is closed avoids using a null context for
						// Prefs and dialogs.
						if (getActivity() == null) {
							return;
						}

						try {
							JSONObject data = new JSONObject(s);
							// A false "status" shows the server's "error" text and passes its
							// "flag" to DialogPopup, and no values are saved. The edited values
							// are saved only when status is true.
							if (!data.getBoolean("status")) {
								new DialogPopup().alertPopup(getActivity(), "ERROR!", data.getString("error"), false,data.getInt("flag"));
							} else {
								JSONObject jsonData = data.getJSONObject("data");
								// Stores the "image" value from the response's "data" object as
								// the profile picture, next to the values taken from the fields.
								Prefs.with(getActivity()).save(SharedPreferencesName.P_PIC,jsonData.getString("image"));
								// Saves the mobile number as entered, without "(" or "+91", so the
								// next onCreateView reaches its catch branch and shows the value
								// unchanged.
								Prefs.with(getActivity()).save(SharedPreferencesName.MOBILE, mobileEditText.getText().toString());
								Prefs.with(getActivity()).save(SharedPreferencesName.F_NAME, fName.getText().toString());
								Prefs.with(getActivity()).save(SharedPreferencesName.L_NAME, lName.getText().toString());
								Prefs.with(getActivity()).save(SharedPreferencesName.AGE, setAge.getText().toString());
								Prefs.with(getActivity()).save(SharedPreferencesName.USER_CITY, setCity.getText().toString());
								Prefs.with(getActivity()).save(SharedPreferencesName.EMAIL, email.getText().toString());
								Data1.hideKeyBoard(fName,getActivity());

								// After saving, the view switches to a new Profile in the same way
								// as the close button, so the profile screen shows the updated
								// Prefs values.
								Data1.fragmentMain = new Profile();
								try {
									if (Data1.fragmentMain != null) {
										FragmentManager fragmentManager = getFragmentManager();
										fragmentManager.beginTransaction()
												.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
												.replace(R.id.fragmentMain, Data1.fragmentMain)
												.commit();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// If "status", "error", "flag", "data" or "image" is missing, or the
							// body is not valid JSON, a generic error popup shows and nothing
							// saved before the failing key is undone.
							new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
						}
					}
					@Override
					public void failure(RetrofitError error) {
						// On a network failure the loading box is closed, the no-internet popup
						// shows, and the entered values stay in the fields.
						Data1.loading_box_stop();
						if (getActivity() == null) {
							return;
						}
						Data1.getAlertDialog(getActivity());
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Calls Data1.checkLeak with the activity once this fragment is destroyed.
		Data1.checkLeak(getActivity());
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}
	/**
	 * chk 1 opens the age list and chk 2 opens the city list, both in the same drop_down_list
	 * dialog layout; any other value opens nothing.
	 */
	void setAgeOrCity(int chk) {
		Log.e("D", "" + chk);

		if (chk==2) {
			// The adapter and the click handler both use Data1.cityarray, so the tapped position
			// maps straight to the city text written into the field.
			SpinnerAdaptar adapCity = new SpinnerAdaptar(getActivity(),Data1.cityarray);

			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.drop_down_list);
			dialog.setCancelable(true);

			ListView list_items = (ListView) dialog.findViewById(R.id.expandableListView);
			list_items.setAdapter(adapCity);

			list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Copies the chosen entry into the field and closes the dialog. The value
					// reaches Prefs only after a successful save.
					setCity.setText(Data1.cityarray[position]);
					dialog.dismiss();
				}
			});

			dialog.show();
		}
		if (chk==1) {
			// Works like the city branch but with Data1.ageArray, so position 0 fills setAge with
			// ageArray[0].
			SpinnerAdaptar adapAge = new SpinnerAdaptar(getActivity(),Data1.ageArray);

			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.drop_down_list);
			dialog.setCancelable(true);

			ListView list_items = (ListView) dialog.findViewById(R.id.expandableListView);
			list_items.setAdapter(adapAge);

			list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setAge.setText(Data1.ageArray[position]);
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

}
