/*
 * Drives the one-time-password step of sign-up. The screen inflates its layout, binds its views
 * through initialization and fontSet, and reads the pending account token and back-navigation mode
 * from the fragment arguments. One click handler serves three views: back, verify and resend.
 * Verifying posts the token and the typed code. On success it clears the temporary registration
 * fields in Prefs, stores the returned profile and session data, and replaces the main container
 * with HomeSelect. Resending posts only the token and shows the server's message in a popup.
 */
package com.brirovik.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.MainActivity;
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

public class OTP extends Fragment implements View.OnClickListener, WorkingModules {
	private View rootView;
	
	private static SharedPreferences prefs;
	
	private DialogPopup dialogCritical=new DialogPopup();
	
private	EditText et_otp;
TextView title,header;
TextView schedule_only;
boolean isfile=false;
TextView resendtxt;
/**
 * Token from the "actoken" argument, sent with both the verify and resend calls; it stays null
 * when the fragment has no arguments.
 */
String actoken=null;
// 0: back goes to the registration screen, otherwise to login/register
public static int backChk=0;
	public OTP() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.otp, container, false);
		final RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
new ASSL(getActivity(), rv, 1134, 720, false);
		// initialization must run before fontSet, which dereferences the views it assigns.
		initialization();
		fontSet();
	
		SharedPreferencesName.c_frag=5;
		
Bundle args = getArguments();
		
		
		// With null arguments, actoken stays null and backChk is not reset.
		if(null != args) {
      
       actoken = args.getString("actoken");
      backChk = args.getInt("from_login");
			
			}
		
	
		return rootView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Data1.checkLeak(getActivity());
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so the two calls pair per
		// start/stop cycle.
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("OTP SCREEN started");
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			// backChk 0 returns to RegisterScreen; any other value goes to LoginOrRegister. Both
			// slide in from the left.
			if(backChk==0){
			// The replace is posted to the main looper, so it runs after this click finishes; any
			// exception from the transaction is printed and the screen stays as it is.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					Data1.hideKeyBoard(et_otp, getActivity());
	Data1.fragmentMain = new RegisterScreen();
					if (Data1.fragmentMain != null) {
						try {
							getFragmentManager()
									.beginTransaction()
									.setCustomAnimations(
											R.anim.slide_in_left,
											R.anim.slide_out_right)
									.replace(R.id.fragmentMain,
											Data1.fragmentMain).commit();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			}else{
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						Data1.hideKeyBoard(et_otp, getActivity());
						Data1.fragmentMain = new LoginOrRegister();
						if (Data1.fragmentMain != null) {
							try {
								getFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												R.anim.slide_in_left,
												R.anim.slide_out_right)
										.replace(R.id.fragmentMain,
												Data1.fragmentMain).commit();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			
			break;
			
		case R.id.scheduleOnlyLayout:
			int flag=1;
			et_otp.setError(null);
			// Only an empty field is rejected; any non-empty text is sent to the server unchecked.
			if(et_otp.getText().length()== 0)
			{
				et_otp.setError("Enter OTP");
				flag=0;
				et_otp.requestFocus();
			}
				
			
			if(flag==1){
					// The keyboard is hidden only when a request is actually sent; with no
					// connection the no-internet dialog is shown instead.
					if (Data1.Internetcheck(getActivity())) {
						try {
							Data1.hideKeyBoard(et_otp, getActivity());
							APIverifyOtp();
					
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}	
					}

					else {
						Data1.getAlertDialog(getActivity());
					}
					
				
			}
			
			break;
			// Resend does no connectivity check, and any exception thrown while starting the call
			// is discarded.
			case R.id.resendOtp:
				try {
					apiREsenddOtp();
				} catch (Exception e) {
				}
			break;
							
			

		}

	}

	/**
	 * The blocking loading box is closed by both callbacks. A network failure shows the
	 * no-internet popup.
	 */
	private void APIverifyOtp() throws PackageManager.NameNotFoundException {
		// The popup is closed by loading_box_stop in both callbacks below, before anything else
		// happens.
		Data1.loading_box(getActivity(), "Loading...", false);
	RestClient.getApiService().otp_verify(actoken,et_otp.getText().toString(), new Callback<String>() {

			@Override
			public void failure(RetrofitError error) {
				Data1.loading_box_stop();
				// The callback can arrive after the fragment has been detached; then the loading
				// box is closed but no dialog is shown.
				if (getActivity() == null) {
					return;
				}
				Data1.getAlertDialog(getActivity());
			}

			@Override
			public void success(String result, Response res) {
				Data1.loading_box_stop();
				if (getActivity() == null) {
					return;
				}
				try {
					
				// Expects {"status":bool,...}. A false status carries an "error" string. A true
				// status carries a "data" object.
				JSONObject data = new JSONObject(result);
					boolean status=data.getBoolean( "status");
					if(!status)
					{
						
						new DialogPopup().alertPopup(getActivity(), "ERROR!",data.getString("error") , false, 0);
					}
					else
					{
						
				      JSONObject jsonData =data.getJSONObject("data");
				    	   try {
								// getString throws when "notification" is absent, and the inner
								// catch swallows that, so a missing or failing notification never
								// blocks the login below. matches("") is true only for the empty
								// string.
								if(jsonData.getString("notification")!=null && !jsonData.getString("notification").matches("")){
									makenNoty(jsonData.getString("notification"));
								}
				    	   }catch (Exception e) {
							
				    	   }
							
							// Empties the values stored during registration and resets "to_otp",
							// so the app no longer resumes at this screen.
							Prefs.with(getActivity()).save(SharedPreferencesName.t_F_NAME, "");
							Prefs.with(getActivity()).save(SharedPreferencesName.t_L_NAME, "");
							Prefs.with(getActivity()).save(SharedPreferencesName.t_EMAIL, "");
						
							Prefs.with(getActivity()).save(SharedPreferencesName.t_PWD, "");
							Prefs.with(getActivity()).save(SharedPreferencesName.t_MOBILE, "");
							Prefs.with(getActivity()).save(SharedPreferencesName.t_REF, "");
							Prefs.with(getActivity()).save(SharedPreferencesName.t_P_PIC, "");
							Prefs.with(getActivity()).save("actoken", "");
							Prefs.with(getActivity()).save("to_otp", 0);
						
							// Each getString below throws JSONException if its key is missing.
							// Keys saved before the missing one stay saved, and the outer catch
							// shows the generic error without navigating.
							Prefs.with(getActivity()).save(SharedPreferencesName.ACCESSTOKEN, jsonData.getString("access_token"));
							Prefs.with(getActivity()).save(SharedPreferencesName.F_NAME, jsonData.getString("first_name"));
							Prefs.with(getActivity()).save(SharedPreferencesName.L_NAME,jsonData.getString("last_name"));
							
							Prefs.with(getActivity()).save(SharedPreferencesName.P_PIC,jsonData.getString("image"));
							Prefs.with(getActivity()).save(SharedPreferencesName.EMAIL,jsonData.getString("email"));
							Prefs.with(getActivity()).save(SharedPreferencesName.USERID,jsonData.getString("user_id"));
							Prefs.with(getActivity()).save(SharedPreferencesName.MOBILE,jsonData.getString("mobile"));
						
							
							Prefs.with(getActivity()).save(SharedPreferencesName.AGE,jsonData.getString("age"));
							
							Prefs.with(getActivity()).save(SharedPreferencesName.USER_CITY,jsonData.getString("user_city"));
							Prefs.with(getActivity()).save(SharedPreferencesName.CREDIT,jsonData.getString("credits"));
							Prefs.with(getActivity()).save(SharedPreferencesName.REFERRALCODE,jsonData.getString("referral_code"));
							// The raw array text is wrapped into an object. For example, offers
							// [{"a":1}] is stored as { "offers":[{"a":1}]}. PACKAGES and CARD are
							// built the same way.
							Prefs.with(getActivity()).save(SharedPreferencesName.OFFER_CODE, "{ \"offers\":"+jsonData.getString("offers")+"}");
							Prefs.with(getActivity()).save(SharedPreferencesName.PACKAGES, "{ \"package\":"+jsonData.getString("package_offer")+"}");
							// The whole unparsed response body is kept as well.
							Prefs.with(getActivity()).save(SharedPreferencesName.SERVICE,result);
							Prefs.with(getActivity()).save(SharedPreferencesName.CARD, "{ cards:"+jsonData.getJSONArray("cards").toString()+"}");
							try {
									
								Data1.hideKeyBoard(et_otp, getActivity());
							Data1.fragmentMain = new HomeSelect();
							if (Data1.fragmentMain != null) {
								// commitAllowingStateLoss lets the replace go through even if the
								// activity already saved its state while the request was pending.
								// The "start" tag identifies HomeSelect in the manager.
								getFragmentManager()
										.beginTransaction()
										.setCustomAnimations(
												R.anim.slide_in_right,
												R.anim.slide_out_left)
										.replace(R.id.fragmentMain,
												Data1.fragmentMain, "start")
										.commitAllowingStateLoss();
							}
						
						} catch (Exception e) {
							
						}	
				     
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
				}

			}
		});

	}
	/**
	 * Leaves outState untouched and does not call the superclass method.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void initialization() {
		// Registers this fragment as the click listener for the three ids that onClick switches
		// on: scheduleOnlyLayout, back and resendOtp.
		RelativeLayout scheduleOnlyLayout=(RelativeLayout)rootView.findViewById(R.id.scheduleOnlyLayout);
		 et_otp = (EditText) rootView.findViewById(R.id.ConfirmPasswordET);
    	title = (TextView) rootView.findViewById(R.id.tittle);
    	header = (TextView) rootView.findViewById(R.id.mobileET);
		scheduleOnlyLayout.setOnClickListener(this);
		back = (ImageView) rootView.findViewById(R.id.back);
		back.setOnClickListener(this);
		schedule_only = (TextView)rootView.findViewById(R.id.schedule_only);
		resendtxt = (TextView)rootView.findViewById(R.id.resendOtp);
		resendtxt.setOnClickListener(this);
	}
ImageView back;

	@Override
	public void fontSet() {
		et_otp.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));
		schedule_only.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));
		header.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Light));
		title.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));
		resendtxt.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));
		
	}

	/**
	 * Does nothing for messages of length 0 or 1. Both branches post with id 100, so a later
	 * notification replaces an earlier one.
	 */
	protected void makenNoty(String message) {
		if (message.length() > 1) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				NotificationCompat.BigTextStyle bigStyle;
				bigStyle = new NotificationCompat.BigTextStyle().bigText(message);
				Intent dismissIntent = new Intent(getActivity(),
						MainActivity.class);
				dismissIntent.putExtra("flag", 300);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
				// refreshes its extras rather than creating a new one.
				PendingIntent piDismiss = PendingIntent.getActivity(
						getActivity(), 0, dismissIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationManager mNotificationManager = (NotificationManager) getActivity()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// DEFAULT_ALL turns on every default, which means sound, vibration and lights.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity())
					    .setSmallIcon(R.drawable.noti_l)
					    .setContentTitle("Welcome to BriroVik")
					    .setContentText(""+message)
					    .setAutoCancel(true)
					    .setDefaults(Notification.DEFAULT_ALL)
					    .setStyle(bigStyle);
				builder.setContentIntent(piDismiss);
				mNotificationManager.notify(100, builder.build());

			} else {
				// This branch uses a different small icon and a tint color, and it does not set
				// auto-cancel.
				NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
				bigStyle = bigStyle.bigText(message);
				Intent dismissIntent = new Intent(getActivity(),
						MainActivity.class);
				dismissIntent.putExtra("flag", 300);
				PendingIntent piDismiss = PendingIntent.getActivity(
						getActivity(), 0, dismissIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationManager mNotificationManager = (NotificationManager) getActivity()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity())
					 	.setSmallIcon(R.drawable.noti)
					    .setContentTitle("Welcome to BriroVik")
					    .setContentText(""+message)
					    .setColor(Color.rgb(255, 153, 255)) 
					    .setDefaults(Notification.DEFAULT_ALL)
					    .setStyle(bigStyle);
					    
					    
				builder.setContentIntent(piDismiss);
				mNotificationManager.notify(100, builder.build());
			}
		}
	}

	/**
	 * Same loading-box pattern as APIverifyOtp, but only the token is sent.
	 */
	private void apiREsenddOtp() throws PackageManager.NameNotFoundException {
		Data1.loading_box(getActivity(), "Loading...", false);
		RestClient.getApiService().otp_resend(actoken,new Callback<String>() {

			@Override
			public void failure(RetrofitError error) {
				Data1.loading_box_stop();
				if (getActivity() == null) {
					return;
				}
				Data1.getAlertDialog(getActivity());
			}

			@Override
			public void success(String result, Response res) {
				// Unlike the failure path, success does not check getActivity() before showing
				// popups.
				Data1.loading_box_stop();
				try {
					
				JSONObject data = new JSONObject(result);
					boolean status=data.getBoolean( "status");
					if(!status)
					{
						
						new DialogPopup().alertPopup(getActivity(), "ERROR!",data.getString("error") , false, 0);
					}
					
					else if(data.getBoolean("status")) {
						 new DialogPopup().alertPopup(getActivity(), "SUCCESS!",data.getString("data") , false, 0);
				     
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					// Any parse failure, including a missing "status", "error" or "data" key, ends
					// in this generic message.
					new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
				}

			}
		});

	}
}
