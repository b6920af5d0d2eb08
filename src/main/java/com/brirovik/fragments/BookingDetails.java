/*
 * Shows one booking's cart, read from a JSON string passed in the fragment arguments, and leads on
 * to cancelling it. onCreateView inflates the layout, binds the views in initialization and sets
 * fonts in fontSet, then hands the "response" argument to jsonLoad. jsonLoad parses the cart into
 * user_cart and fills the item list and totals. user_cart is shared state: openCancelBookings
 * reads its cart id later, so it needs a jsonLoad call that succeeded. openCancelBookings then
 * pushes the CancelBookings screen over this one.
 */
package com.brirovik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.MainActivity;
import com.brirovik.R;
import com.brirovik.adapters.AdapterCart;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.models.UserCartData;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.DialogPopupTwoButtons;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import org.json.JSONObject;

import rmn.androidscreenlibrary.ASSL;

public class BookingDetails extends Fragment implements View.OnClickListener {

	private View rootView;
	private ImageView backButton,close;
	private Button cancel;
	private RelativeLayout topBar;
	public TextView locationlable,datelable,statuslable,servicelable,timelable;
	public TextView quantitylable,costlable,total_costlable,promolable,final_costLable;
	public TextView creditLable,CreditText;
	public TextView dateText,locationText,statusText,totalTxt,promoTxt,finalPriceTxt,title;
    ListView itemsList;
	/**
	 * Set only by jsonLoad. It stays null if the arguments lack "response" or parsing throws, and
	 * openCancelBookings needs it non-null.
	 */
	UserCartData user_cart;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.booking_detail, container, false);

		final RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
		new ASSL(getActivity(), rv, 1134, 720, false);

		// initialization must run before fontSet and jsonLoad, because both use the view fields it
		// assigns.
		initialization();
		fontSet();

        Bundle b = getArguments();
        if(b != null && b.containsKey("response")) {
            // Bundle.getBoolean returns false for a missing key, so the cancel button is hidden
            // unless the caller explicitly passes upcomingFlag as true.
            if(!b.getBoolean("upcomingFlag")) {
                cancel.setVisibility(View.GONE);
            }
            String response= b.getString("response");
            // Concatenating with "" turns a null string into the text "null". JSONObject cannot be
            // built from that, so jsonLoad takes its error path.
            jsonLoad(""+response);
        }
        // CancelBookings writes this same 14 back when its back path returns here.
        SharedPreferencesName.c_frag = 14;
		return rootView;
	}




	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Data1.checkLeak(getActivity());
	}

	@Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("BOOKINGS DETAIL SCREEN  started");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}


	@Override
	public void onSaveInstanceState(final Bundle outState) {
	}


	public void initialization(){
		topBar = (RelativeLayout)rootView.findViewById(R.id.topBar);
		cancel =(Button)rootView.findViewById(R.id.cancelBtn);
		backButton=(ImageView)rootView.findViewById(R.id.back);
		close=(ImageView)rootView.findViewById(R.id.close);
		datelable=(TextView)rootView.findViewById(R.id.datelable);
		statuslable=(TextView)rootView.findViewById(R.id.statuslable);
		locationlable=(TextView)rootView.findViewById(R.id.lablelocation);
		servicelable=(TextView)rootView.findViewById(R.id.service);
		timelable=(TextView)rootView.findViewById(R.id.time);
		quantitylable=(TextView)rootView.findViewById(R.id.qty);
		costlable=(TextView)rootView.findViewById(R.id.cost);
		total_costlable=(TextView)rootView.findViewById(R.id.total_costLable);
		promolable=(TextView)rootView.findViewById(R.id.promocodelable);
		final_costLable=(TextView)rootView.findViewById(R.id.final_costLable);
		creditLable=(TextView)rootView.findViewById(R.id.creditlable);
		CreditText=(TextView)rootView.findViewById(R.id.creditCount);
		dateText=(TextView)rootView.findViewById(R.id.dateTxt);
		locationText=(TextView)rootView.findViewById(R.id.locationTxt);
		statusText=(TextView)rootView.findViewById(R.id.statusTxt);
		totalTxt=(TextView)rootView.findViewById(R.id.total_txt);
		promoTxt=(TextView)rootView.findViewById(R.id.promo_txt);
		finalPriceTxt=(TextView)rootView.findViewById(R.id.total_costs);
		title=(TextView)rootView.findViewById(R.id.tittle);
		backButton.setOnClickListener(this);
		cancel.setOnClickListener(this);
		close.setOnClickListener(this);
        itemsList=(ListView)rootView.findViewById(R.id.list_cart);
	}


	public void fontSet(){
		datelable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		statuslable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		locationlable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		servicelable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		timelable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		quantitylable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		costlable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		title.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
		creditLable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		CreditText.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		total_costlable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		promolable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		final_costLable.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		dateText.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		locationText.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		statusText.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		totalTxt.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		promoTxt.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		finalPriceTxt.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		cancel.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));


	}



	@Override
	public void onClick(final View v)
	{
		// Back pops the fragment back stack. Close restarts MainActivity with "bookings"=200 and
		// finishes the current activity. Cancel only opens a confirmation popup.
		switch(v.getId()) {

			case R.id.back:
				getFragmentManager().popBackStack();
				break;

			case R.id.close:
				// Posting to a Handler created on the main thread runs the activity switch after
				// the current click dispatch returns. The try block then catches failures such as
				// a detached fragment.
				new Handler().post(new Runnable() {
					public void run() {
						try
						{
							Intent mainIntent = new Intent(getActivity(),MainActivity.class);
							mainIntent.putExtra( "bookings", 200);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							getActivity().finish();
						}
						catch( Exception e){
							e.printStackTrace();
						}
					}
				});
				break;

			case R.id.cancelBtn:
                // The popup gets flag 5. Nothing in this class cancels on this tap;
                // openCancelBookings is the step that moves on to the cancel screen.
                new DialogPopupTwoButtons().alertPopup(getActivity(),"Confirm Cancellation","Are you sure you want to cancel this booking?",false,5);
				break;

			default:
				break;
		}
	}

    /**
     * Expects an object whose "data" value holds a "cart" value. getString returns the text of a
     * nested object, so {"data":{"cart":{...}}} and a "data" given as a JSON string both reparse
     * the same way. Gson then maps the cart text onto UserCartData.
     */
    protected void jsonLoad(String respons) {

        Gson gson = new Gson();
        String dataofcart;
        try {
            JSONObject jObj = new JSONObject(respons.toString());
            dataofcart = jObj.getString("data");
            JSONObject jObj1 =new JSONObject(dataofcart);
            dataofcart =jObj1.getString( "cart" );
            user_cart = gson.fromJson( dataofcart, UserCartData.class );

        } catch ( Exception e ) {
            e.printStackTrace();
            new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
            // Without a cart there is nothing to cancel.
            cancel.setVisibility(View.GONE);
            // Returning here skips every setText below, so after a failed parse the views keep
            // their layout defaults.
            return;
        }

        // The 0 argument is passed to AdapterCart unchanged; how the adapter uses it is defined
        // there.
        AdapterCart adap = new AdapterCart(getActivity(), user_cart,0);
        itemsList.setAdapter(adap);

        locationText.setText(user_cart.getAddress());
        String  time = Data1.timeZoneConverterReverse(user_cart.getLocal_start_time());
        dateText.setText(time);
        statusText.setText(""+ Data1.statusString(user_cart.getStatus()));
        // The (int) casts drop any fractional part, for example 149.75 shows as 149. Only the
        // remaining price gets the "Rs." prefix.
        totalTxt.setText(""+(int)user_cart.getTotal_price());
        finalPriceTxt.setText("Rs."+(int)user_cart.getRemaining_price());
        CreditText.setText(""+(int)user_cart.getUsed_credits());
        promoTxt.setText(""+(int)user_cart.getPromo_code_discount_price());
    }

    /**
     * The cart id travels as a string argument, which CancelBookings reads under "cart_id". This
     * fragment must have been added with the tag "BookingDetails", because the lookup below hides
     * the fragment it finds.
     */
    public void openCancelBookings(){
        final CancelBookings fragment = new CancelBookings();
        Bundle args = new Bundle();
        args.putString("cart_id",""+user_cart.getCart_id());
        fragment.setArguments(args);
        final BookingDetails fragmentThis  = (BookingDetails)getFragmentManager().findFragmentByTag("BookingDetails");
        // Posted so the transaction commits on a later main-loop pass, after the current call has
        // returned.
        new Handler().post(new Runnable() {
            public void run() {
                try {
                    // hide plus add keeps this fragment and its filled views alive under
                    // CancelBookings. The back-stack entry lets a pop restore it, and the four
                    // animations cover entering, exiting and the reverse on pop.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                            .addToBackStack("BookingDetails")
                            .hide(fragmentThis)
                            .add(R.id.fragmentMain, fragment,"CancelBookings")
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
