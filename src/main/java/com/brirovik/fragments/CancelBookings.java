/*
 * Collects a reason and a note for cancelling one cart and sends them to the server. cart_id
 * arrives as a fragment argument. The reason is picked from a spinner over Data1.cancelReasonArray
 * and copied into optionCancel, and that label's text is what apiCancelBooking sends along with
 * the note and the stored access token. On success it shows a toast, leaves through the
 * back-button path, then restarts MainActivity with "bookings"=100; on failure it shows an alert.
 * The hardware back key goes through the same onClick back path, so both ways out restore c_frag
 * to 14.
 */
package com.brirovik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirovik.MainActivity;
import com.brirovik.R;
import com.brirovik.adapters.SpinnerAdaptar;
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

public class CancelBookings extends Fragment  implements View.OnClickListener {

	private View rootView;


	private ImageView backButton,close;
	private Button cancel;

	public TextView orLayout;
	public TextView optionCancel;
	/**
	 * Stays null when the argument is missing; apiCancelBooking then sends the text " null".
	 */
	String cart_id=null;
	EditText  notecancel;
	Spinner reason;
	RelativeLayout setReason;
	public TextView title;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.cancel_booking, container, false);

		final RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
		new ASSL(getActivity(), rv, 1134, 720, false);


		initialization();
		fontSet();
		Bundle b=getArguments();
		// The back path in onClick resets this marker to 14, the value BookingDetails uses.
		SharedPreferencesName.c_frag=7;
		if (b!= null  && b.containsKey( "cart_id" ))
		{
			cart_id = b.getString("cart_id");
		}
		// handleBack must follow initialization, because its key listener calls onClick with
		// backButton and uses notecancel.
		handleBack();
		return rootView;
	}

	@Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("CANCEL BOOKING started");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Data1.checkLeak(getActivity());
	}


	@Override
	public void onSaveInstanceState(final Bundle outState) {
	}


	public void initialization(){

		cancel =(Button)rootView.findViewById(R.id.cancelBtn);
		backButton=(ImageView)rootView.findViewById(R.id.back);
		orLayout=(TextView)rootView.findViewById(R.id.orLayout2);
		close=(ImageView)rootView.findViewById(R.id.close);
		optionCancel=(TextView)rootView.findViewById(R.id.option_cancel);
		notecancel=(EditText)rootView.findViewById(R.id.notecancel);
		reason=(Spinner)rootView.findViewById(R.id.reason);
		title=(TextView)rootView.findViewById(R.id.tittle);
		setReason=(RelativeLayout)rootView.findViewById(R.id.genderLayout);
		backButton.setOnClickListener(this);
		cancel.setOnClickListener(this);
		setReason.setOnClickListener(this);
		close.setOnClickListener(this);

		SpinnerAdaptar adapReason = new SpinnerAdaptar(getActivity(),Data1.cancelReasonArray);

		reason.setAdapter(adapReason);
		// Preselects the last reason in the spinner. optionCancel is set only by the listener
		// attached in setReason, so until a choice is made it keeps its layout text.
		reason.setSelection(Data1.cancelReasonArray.length-1);


	}


	public void fontSet(){

		title.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
		orLayout.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
		notecancel.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		optionCancel.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		cancel.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));

	}



	@Override
	public void onClick(final View v)
	{
		switch(v.getId()) {

			case R.id.back:
				// Hides the keyboard before the pop so it does not stay open over the previous
				// screen.
				Data1.hideKeyBoard(notecancel,getActivity());
				getFragmentManager().popBackStack();
				SharedPreferencesName.c_frag = 14;

				break;

			case R.id.close:
				// Unlike BookingDetails, this runs directly rather than through a posted Handler
				// task. It sends the same "bookings"=200 extra.
				Intent mainIntent = new Intent(getActivity(),MainActivity.class);
				mainIntent.putExtra( "bookings", 200);
				startActivity(mainIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				getActivity().finish();
				break;

			case R.id.cancelBtn:
				apiCancelBooking();
				break;

			case R.id.genderLayout:
				setReason();
				break;

			default:
				break;
		}
	}
	public void apiCancelBooking(){
		Data1.loading_box(getActivity(), "please wait",false);
		// The token falls back to an empty string if none is stored. The cart id and the reason
		// get a leading space, so cart 42 is sent as " 42", while the note is sent as typed.
		RestClient.getApiService().cancel_cart(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN,""), " "+cart_id, " "+optionCancel.getText().toString(), notecancel.getText().toString(), new Callback<String>() {

			@Override
			public void success(final String callbackResponse, final Response arg1) {

				Data1.loading_box_stop();
				try {
					JSONObject data = new JSONObject(callbackResponse);

					// The reply must carry a boolean "status". When it is false, the "error" text
					// and the int "flag" go to the popup, and any missing key raises
					// JSONException, which the catch below handles.
					if (!data.getBoolean( "status" )) {
						new DialogPopup().alertPopup(getActivity(),"ERROR!",data.getString( "error"),false,data.getInt("flag"));

					} else {

						Data1.hideKeyBoard(notecancel,getActivity());
						Data1 dd=new Data1();
						Data1.ToastActivity toast=dd.new ToastActivity();
						toast.getCustomToast(getActivity(), "Booking has been cancelled.");
						// Reuses the back path, which hides the keyboard, pops to BookingDetails
						// and resets c_frag, before the activity is replaced.
						onClick( backButton );
						Intent mainIntent = new Intent(getActivity(),MainActivity.class);
						// 100 marks a completed cancellation, where the close button sends 200.
						mainIntent.putExtra( "bookings", 100);
						startActivity(mainIntent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						getActivity().finish();

					}
				} catch ( JSONException e ) {
					e.printStackTrace();
					new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
				}

			}

			@Override
			public void failure(final RetrofitError error) {
				Data1.loading_box_stop();
				// The fragment may have been detached while the request ran. With no activity, the
				// error dialog is skipped.
				if (getActivity() == null) {
					return;
				}
				Data1.getAlertDialog(getActivity());

			}
		});
	}
	void setReason(){
		Data1.hideKeyBoard(notecancel,getActivity());
		// performClick opens the spinner's dropdown. The listener is attached after that and
		// replaced on every call, so only one listener is ever active.
		reason.performClick();

		reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Position indexes cancelReasonArray directly; this works because the spinner's
				// adapter was built from that same array in the same order.
				optionCancel.setText(Data1.cancelReasonArray[position]);

			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}
		});


	}

	void handleBack(){

		// The root must be focusable in touch mode and hold focus, or the key listener below never
		// receives the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				boolean handled = false;
				// Only the up event of the back key is handled, so one press triggers a single
				// back. Returning true consumes the event before the activity's default back
				// handling sees it.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){

					onClick( backButton );
					handled = true;
				}

				return handled;
			}
		});
	}

}
