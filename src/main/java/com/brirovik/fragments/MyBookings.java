/*
 * Shows the bookings for the stored access token in one list that switches between an upcoming tab
 * and a past tab. onCreateView binds the views, runs an entrance animation and requests the list.
 * That response, and each later broadcast from ServiceMyBooking, goes through jsonLoad, which
 * parses it into bookinClassObject and fills the adapter of the tab chosen by flagUpcoming. The
 * tab buttons read that stored object and ignore taps while the progress bar is shown.
 * APIbookingDetail fetches one booking and either stops the service or stacks a details fragment
 * over this one, and the menu button animates the screen out and replaces it with the menu.
 */
package com.brirovik.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirovik.R;
import com.brirovik.adapters.PastBookingAdapter;
import com.brirovik.adapters.UpcomingBookingAdapter;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.models.ExampleBooking;
import com.brirovik.models.ExampleBookingDetail;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.ServiceMyBooking;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * Used to show MyBooking frame
 */

public class MyBookings extends Fragment implements WorkingModules ,View.OnClickListener{
	private View rootView;
	private ListView listBookings;
	private TextView title,nobooking;
	private Button past,upcoming;
	private ImageView menuButton;
	private RelativeLayout topBar;
	private LinearLayout mainLayer;
	/**
	 * Created in apiMyBookings, so onStart, onStop, onActivityResult and APIbookingDetail all
	 * depend on onCreateView having run first.
	 */
	private Intent serviceIntent;
	private PastBookingAdapter adapterPast;
	private UpcomingBookingAdapter adapterUpcoming;
	private ProgressBar progressBar;
	/**
	 * True while the upcoming tab is selected. jsonLoad uses it to decide which adapter receives
	 * fresh data, so a refresh updates only the tab on screen.
	 */
	private boolean flagUpcoming;
	/**
	 * Last parsed booking response. It stays null until jsonLoad succeeds, which is why the tab
	 * handlers wrap their reads in try blocks.
	 */
	private ExampleBooking bookinClassObject;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_bookings, container, false);
		RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
		new ASSL(getActivity(), rv, 1134, 720, false);

		initialization();
		
		fontSet();
		
		flagUpcoming=true;
		adapterPast=new PastBookingAdapter(getActivity());
		adapterPast.setHomeData(new ArrayList<>());
		listBookings.setAdapter(adapterPast);
		adapterUpcoming=new UpcomingBookingAdapter(getActivity());
		adapterUpcoming.setHomeData(new ArrayList<>());
		// Both adapters start empty. The upcoming one is set last so the list shows it, matching
		// flagUpcoming being true.
		listBookings.setAdapter(adapterUpcoming);
		animationForward();
		
		// Besides the request, this creates serviceIntent, which onStart needs because onStart
		// runs after the view is created.
		apiMyBookings();
		SharedPreferencesName.c_frag=6;
	
			
		return rootView;
	}
	
	

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("MY ALL BOOKINGS started");
	
		// The receiver is registered before the service starts; onStop undoes both in reverse
		// order.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter(ServiceMyBooking.BROADCAST_ACTION));
		getActivity().startService(serviceIntent);

	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
		// Paired with onStart so that neither the service nor the receiver outlives the visible
		// screen.
		getActivity().stopService(serviceIntent);
		getActivity().unregisterReceiver(broadcastReceiver);

	}

	/**
	 * Each broadcast carries the server text under "responseServer" and goes through the same
	 * jsonLoad path as the first fetch. Any failure, including a missing extra that leaves the
	 * string null, is only printed.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			updateUI(intent);
		}

		private void updateUI(Intent intent) {
			try {
				String message = intent.getStringExtra("responseServer");
				jsonLoad(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	/** Shows the connection message in the list's place. */
	private void showFetchMessage() {
		nobooking.setVisibility(View.VISIBLE);
		listBookings.setVisibility(View.GONE);
		nobooking.setText("Unable to fetch data.\nPleasec check your internet connection and try again.");
	}

	/**
	 * Fetches the booking list once and hides the progress bar on success or failure. On failure
	 * the fetch message takes the list's place and the tabs are unlocked.
	 */
	void apiMyBookings() {
		progressBar.setVisibility(View.VISIBLE);
		RestClient.getApiService().my_booking_cart(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""), new Callback<String>() {

			@Override
			public void success(String s, Response response) {
				// Hidden before the response is examined, which unlocks the tab buttons whatever
				// the outcome.
				progressBar.setVisibility(View.GONE);
				
				try {
					JSONObject jObj = new JSONObject(s);
					// A false status shows the server's error text and flag in a popup and leaves
					// the list as it was.
					if(!jObj.getBoolean("status")){
						
						new DialogPopup().alertPopup(getActivity(), "ERROR!", jObj.getString("error"), false, jObj.getInt("flag"));
					
					}else{
						try {
							// Exceptions from jsonLoad, such as a response without its data
							// section, fall back to the fetch message.
							jsonLoad(s);
						} catch (Exception e) {
							showFetchMessage();
						}
						

					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					showFetchMessage();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				progressBar.setVisibility(View.GONE);
				showFetchMessage();
			}
		});
		
		// The service is started here and again in onStart. The intent is kept so that onStop and
		// APIbookingDetail stop the same service.
		serviceIntent = new Intent(getActivity(), ServiceMyBooking.class);
		getActivity().startService(serviceIntent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the activity started with this request code returns, the service is started again
		// with the stored intent.
		if(requestCode == 500){
			getActivity().startService(serviceIntent);
		}
	}

	/**
	 * Api to get the booking details
	 * @param upcomingFlag it checks for upcoming-past-ongoing tab
	 * @param id pass the booking id 
	 */
	public void APIbookingDetail(final boolean upcomingFlag, final boolean onGoingFlag, int id) {
		// A blocking loading box stays up until either callback stops it.
		Data1.loading_box(getActivity(), "", false);
		RestClient.getApiService().cart_details(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""),id, new Callback<String>() {
			@Override
			public void success(String s, Response response) {
				Data1.loading_box_stop();
				try {
					JSONObject jObj = new JSONObject(s);

				// An error with flag 2 is reported before status is read. Any other false status
				// gets the same popup.
				if(jObj.has("error") && jObj.getInt("flag") == 2){
						
					new DialogPopup().alertPopup(getActivity(), "ERROR!", jObj.getString("error"), false, jObj.getInt("flag"));
						
				}else{
				if(!jObj.getBoolean("status")){
					new DialogPopup().alertPopup(getActivity(), "ERROR!", jObj.getString("error"), false, jObj.getInt("flag"));
				}
					else{
						// For an ongoing booking the detail is parsed and the service is stopped,
						// and no new screen is opened.
						if(onGoingFlag){
							
							Gson gson=new Gson();
							ExampleBookingDetail workObj=gson.fromJson(s, ExampleBookingDetail.class);
							getActivity().stopService(serviceIntent);
							
						}else{
					
					BookingDetails bookingDetails1 = new BookingDetails();
					Bundle bundle = new Bundle();
					// The raw response and the tab flag travel in the arguments, so the details
					// fragment parses the text itself.
					bundle.putString("response",s);
					bundle.putBoolean("upcomingFlag", upcomingFlag);
					
					bookingDetails1.setArguments(bundle);
					// This relies on this fragment having been added under the tag "bookings".
					// Hiding rather than replacing keeps its list and state, and the
					// "bookingClass" back stack entry shows it again when the user goes back.
					MyBookings fragmentThis=(MyBookings) getFragmentManager().findFragmentByTag("bookings");
					try {
						getActivity().getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
								.addToBackStack("bookingClass")
								.hide(fragmentThis)
								.add(R.id.fragmentMain, bookingDetails1, "BookingDetails")
								.commit();
					} catch (Exception e) {
							e.printStackTrace();
					}
					
						}
				}
				}
				} catch (JSONException e) {
					
					e.printStackTrace();
					// Malformed JSON gets a generic popup with flag 0.
					new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
				}
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				Data1.loading_box_stop();
				// The alert needs a live activity, so a failure that arrives after the fragment is
				// detached is dropped.
				if (getActivity() == null) {
					return;
				}
				Data1.getAlertDialog(getActivity());
			}
		});

	

	}
	
	private void jsonLoad(String s) throws Exception {
		// Text of four characters or fewer is treated as no data. For example, "[]" has length 2,
		// so it shows the fetch message without any parsing.
		if(s.length()>4){
			progressBar.setVisibility(View.GONE);
			Gson gson=new Gson();
			// Kept in the field so a tab switch can show the other list without a new request.
			bookinClassObject=gson.fromJson(s, ExampleBooking.class);
			
			if(bookinClassObject.getData().getOngoing().size()==0){
			
			}
		

			// Only the selected tab's adapter is refreshed. The list keeps the adapter it already
			// holds, which onCreateView and onClick keep in step with flagUpcoming.
			if (flagUpcoming) {
				
					adapterUpcoming.setHomeData(bookinClassObject.getData().getUpcoming());
					upcoming.setBackgroundResource(R.drawable.btn_book_pressed_bg);
					past.setBackgroundResource(R.drawable.btn_book_normal_bg);
					upcoming.setTextColor(getActivity().getResources().getColor(R.color.orange));
					past.setTextColor(getActivity().getResources().getColor(R.color.white));
					// An empty list swaps the ListView for the no-booking text, and a non-empty
					// one swaps it back.
					if (bookinClassObject.getData().getUpcoming().size() == 0) {
						nobooking.setVisibility(View.VISIBLE);
						listBookings.setVisibility(View.GONE);

					} else {
						nobooking.setVisibility(View.GONE);
						listBookings.setVisibility(View.VISIBLE);
					}
				
				
			} else {
				
					adapterPast.setHomeData(bookinClassObject.getData().getPast());
					past.setBackgroundResource(R.drawable.btn_book_pressed_bg);
					upcoming.setBackgroundResource(R.drawable.btn_book_normal_bg);
					past.setTextColor(getActivity().getResources().getColor(R.color.orange));
					upcoming.setTextColor(getActivity().getResources().getColor(R.color.white));
					if (bookinClassObject.getData().getPast().size() == 0) {
						nobooking.setVisibility(View.VISIBLE);
						listBookings.setVisibility(View.GONE);
					} else {
						nobooking.setVisibility(View.GONE);
						listBookings.setVisibility(View.VISIBLE);
					}
				
			}
		}else{
			showFetchMessage();
		}
		
	}
	

	private void animationForward() {

		topBar.setVisibility(View.VISIBLE);
		// The top bar starts 110 scaled units above its place and slides down over 400 ms. Fill is
		// off because its laid-out position is already the end point.
		TranslateAnimation ta1 = new TranslateAnimation(0, 0, -110*ASSL.Yscale(), 0);
		ta1.setFillAfter(false);
		ta1.setInterpolator(new DecelerateInterpolator());
		ta1.setDuration(400);
		topBar.setAnimation(ta1);
		ta1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The main layer, hidden in initialization, is shown and faded in only after the
				// bar lands, so the two animations run one after the other.
				mainLayer.setVisibility(View.VISIBLE);

				Animation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setInterpolator(new DecelerateInterpolator());

				fadeIn.setDuration(400);
				mainLayer.setAnimation(fadeIn);

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}

		});

	}

	@Override
	public void initialization() {
		// Binds every view that the other methods use, so it must run before fontSet,
		// animationForward or any request.
		mainLayer=(LinearLayout) rootView.findViewById(R.id.mainLayer);
		topBar= (RelativeLayout) rootView.findViewById(R.id.topBar);
		progressBar=(ProgressBar) rootView.findViewById(R.id.progressBar1);
		title = (TextView) rootView.findViewById(R.id.tittle);
		upcoming = (Button) rootView.findViewById(R.id.upcoming);
		past = (Button) rootView.findViewById(R.id.past);
		nobooking = (TextView) rootView.findViewById(R.id.noBooking);
		menuButton = (ImageView) rootView.findViewById(R.id.menu);
		listBookings=(ListView) rootView.findViewById(R.id.listBookings);
		// The progress bar is visible from the start, so tab taps are refused until the first
		// response arrives.
		progressBar.setVisibility(View.VISIBLE);
		// The bar and the main layer stay hidden until animationForward reveals them.
		topBar.setVisibility(View.GONE);
		mainLayer.setVisibility(View.GONE);
		nobooking.setVisibility(View.GONE);
		upcoming.setOnClickListener(this);
		past.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}

	@Override
	public void fontSet() {
		// The title and the tab labels use the Book face, and the empty-state text uses Light.
		title.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Book));
		upcoming.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Book));
		past.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Book));
		nobooking.setTypeface(Fonts.GetTypeface(getActivity(),
				Fonts.TypefaceType.Light));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.menu:
			// Disabled so repeated taps cannot start the exit animation twice. The fragment is
			// replaced at the end, so the button is not enabled again here.
			menuButton.setEnabled(false);
			animReverse();
			break;

		case R.id.upcoming:
			// A visible progress bar means the first fetch is still running, so the tap only shows
			// a toast.
			if(progressBar.getVisibility()==View.GONE){
				flagUpcoming = true;
				upcoming.setBackgroundResource(R.drawable.btn_book_pressed_bg);
				past.setBackgroundResource(R.drawable.btn_book_normal_bg);
				upcoming.setTextColor(getActivity().getResources().getColor(R.color.orange));
				past.setTextColor(getActivity().getResources().getColor(R.color.white));
				
				
				// This throws while bookinClassObject is still null, for example after a failed
				// fetch, and then the fetch message is shown instead.
				try {
					adapterUpcoming.setHomeData(bookinClassObject.getData().getUpcoming());
					listBookings.setAdapter(adapterUpcoming);
					if(bookinClassObject.getData().getUpcoming().size()==0){
						nobooking.setVisibility(View.VISIBLE);
						listBookings.setVisibility(View.GONE);
					}else{
						nobooking.setVisibility(View.GONE);
						listBookings.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					
					showFetchMessage();
				}
				
			}else{
				
			Toast.makeText(getActivity(), "Wait while loading data", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.past:
			if(progressBar.getVisibility()==View.GONE){
				
				flagUpcoming = false;
				past.setBackgroundResource(R.drawable.btn_book_pressed_bg);
				upcoming.setBackgroundResource(R.drawable.btn_book_normal_bg);
				past.setTextColor(getActivity().getResources().getColor(R.color.orange));
				upcoming.setTextColor(getActivity().getResources().getColor(R.color.white));
				
				// A failure while swapping the adapter is swallowed here. The size check below
				// reads the same missing data and shows the fetch message.
				try {
					adapterPast.setHomeData(bookinClassObject.getData().getPast());
					
					listBookings.setAdapter(adapterPast);
					
				} catch (Exception e) {
					
				}
				try {
					if(bookinClassObject.getData().getPast().size()==0){
						nobooking.setVisibility(View.VISIBLE);
						listBookings.setVisibility(View.GONE);
					}else{
						nobooking.setVisibility(View.GONE);
						listBookings.setVisibility(View.VISIBLE);
					}
					
				} catch (Exception e) {
					showFetchMessage();
				}
			
			
			
				
			}else{
				Toast.makeText(getActivity(), "Wait while loading data", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	private void animReverse() {
		// Skipped when the fragment is not visible, for example while it is hidden behind the
		// booking details.
		if(isVisible()){
		// Stops any entrance animation that is still running before the exit sequence starts.
		mainLayer.clearAnimation();
		topBar.clearAnimation();
		mainLayer.setVisibility(View.VISIBLE);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setDuration(400);
		mainLayer.setAnimation(fadeOut);

		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				mainLayer.setVisibility(View.GONE);
				topBar.setVisibility(View.VISIBLE);

				// The reverse of animationForward: after the layer fades out, the bar slides up by
				// the same scaled 110 units.
				TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0,-110 *ASSL.Yscale());
				ta1.setFillAfter(false);
				ta1.setInterpolator(new DecelerateInterpolator());
				ta1.setDuration(400);
				topBar.setAnimation(ta1);
				ta1.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {
						topBar.setVisibility(View.GONE);

						

							try {
								Menu frag = new Menu();
								Bundle b=new Bundle();
								b.putBoolean("payment", true);
								frag.setArguments(b);
								// Replacing this fragment runs its onStop, which stops the service
								// and unregisters the receiver. The menu receives "payment" set to
								// true.
								getFragmentManager().beginTransaction()
								.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out)
								.replace(R.id.fragmentMain, frag, "menu").commit();
							} catch (Exception e) {
								e.printStackTrace();
							}


						

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationStart(Animation arg0) {

					}

				});

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}

		});
		
		}
	}
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Data1.checkLeak(getActivity());

	}
	

	
}
