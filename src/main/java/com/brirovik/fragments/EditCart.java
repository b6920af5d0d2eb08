/*
 * Lets the user change the quantities in the stored cart and send the new quantities to the
 * server. onCreateView looks up the views and then parses the cart JSON kept in Prefs under CART
 * into user_cart. jsonLoad hands that same object to EditcartAdapter. addReduceQty changes a row
 * in place and recomputes the totals shown at the bottom. The confirm button encodes the
 * quantities with getServicesces and posts them through apiEditCart. On a successful reply the
 * returned cart is saved back into Prefs, and onClick(back) replaces this screen with UserCart.
 */
package com.brirovik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.adapters.EditcartAdapter;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.models.ExampleMakeupHairstyle;
import com.brirovik.models.UserCartData;
import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.DialogPopup;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class EditCart extends Fragment implements WorkingModules, View.OnClickListener{
	
	private View rootView;
	private ImageView back;
	private TextView TimeCostLable;
	Button ConfirmCart;
	private TextView title, qty, service, total_time, total_Cost;
	private ExampleMakeupHairstyle serviceObject;
	ListView cartList;
	ScrollView scroll;
	RelativeLayout topbar,cartBtn;
	/**
	 * Parsed cart shared with the adapter, so quantity changes made here are what the list shows
	 * and what getServicesces and setCartTotalTimePrice read back.
	 */
	UserCartData user_cart;
	EditcartAdapter adap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.edit_cart, container, false);
		
		RelativeLayout rv = (RelativeLayout) rootView.findViewById(R.id.container);
		new ASSL(getActivity(), rv, 1134, 720, false);
		// Runs before jsonLoad, because jsonLoad writes into the views looked up here.
		initialization();
		fontSet();
		SharedPreferencesName.c_frag = 3;
		try {
			jsonLoad(Prefs.with(getActivity()).getString(SharedPreferencesName.CART, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Data1.checkLeak(getActivity());}
	
	@Override
	public void initialization() {
		ConfirmCart = (Button) rootView.findViewById(R.id.rateapp);
		title = (TextView) rootView.findViewById(R.id.tittle);
		qty = (TextView) rootView.findViewById(R.id.qty);
		service = (TextView) rootView.findViewById(R.id.service);
		TimeCostLable = (TextView) rootView.findViewById(R.id.time_cost_header);
		total_time = (TextView) rootView.findViewById(R.id.cart_total_time);
		total_Cost = (TextView) rootView.findViewById(R.id.cart_total_price);
		scroll = (ScrollView) rootView.findViewById(R.id.scroll);
		cartList = (ListView) rootView.findViewById(R.id.list_cart);
		back = (ImageView) rootView.findViewById(R.id.back);
		back.setOnClickListener(this);
		ConfirmCart.setOnClickListener(this);
		cartList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops ancestors such as the ScrollView from taking the drag, so the nested list
				// can scroll itself; returning false still lets the ListView handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	
	@Override
	public void fontSet() {
		ConfirmCart.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));
		title.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));
		qty.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Light));
		service.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Light));
		TimeCostLable.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Light));
		total_time.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Light));
		total_Cost.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Light));
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Also reached from apiEditCart after a server reply; slides in a fresh UserCart from the
		// left in place of this screen.
		case R.id.back:
			Data1.fragmentMain = new UserCart();
			if(Data1.fragmentMain != null){
					try{
						FragmentManager fragmentManager = getFragmentManager();
		                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		                fragmentTransaction.replace(R.id.fragmentMain, Data1.fragmentMain).commit();
					}catch(Exception e){
						e.printStackTrace();
					}
			}
			break;
		case R.id.rateapp:
			// Flag "1" when at least one row has a quantity above zero, otherwise "0"; for
			// example, rows all set to zero give an empty string and so "0".
			String services_data = getServicesces();
			if(services_data.length()>0){
				apiEditCart("1");
			}else {
				apiEditCart("0");			
			}
			
			
			break;

		default:
			break;
		}
		
	}
	
	private void jsonLoad(String data) throws JSONException {
		final Gson gson = new Gson();
		user_cart = gson.fromJson(data.toString(), UserCartData.class);
			try{
				// An empty cart, or any exception from a missing or unparsable cart, hides the
				// whole scroll area instead of showing totals.
				if (user_cart.getCart_data().size() > 0) {
					// The int cast drops any fractional part of the total before it is displayed.
					total_Cost.setText("Rs."+(int)user_cart.getTotal_price());
					total_time.setText(user_cart.getTotal_time()+" Mins");
					adap = new EditcartAdapter(getActivity(), user_cart);
					cartList.setAdapter(adap);
				} else
					scroll.setVisibility(View.GONE);
			}catch(Exception e){
				scroll.setVisibility(View.GONE);
			}
		}

	
public void addReduceQty(int pos,int qty,int service_id,String service_name){
		
		// Row total is unit price times the new quantity, e.g. 250 × 3 = 750; the quantity is
		// stored too, so later encoding sees it.
		user_cart.getCart_data().get(pos).setService_total_price(user_cart.getCart_data().get(pos).getService_price()*qty);
		user_cart.getCart_data().get(pos).setQuantity(qty);
			
		// Refresh the list first, then recompute the footer from every row.
		adap.notifyDataSetChanged();
		setCartTotalTimePrice();
		
	}

	
	
	public void apiEditCart( String flag){
		Data1.loading_box(getActivity(), "",false);
		// The cart id is turned into a string by concatenation, and the quantity string is built
		// again at call time from the current rows.
		RestClient.getApiService().edit_to_cart(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""),user_cart.getCart_id()+"",getServicesces(),flag, new Callback<String>() {
			@Override
			public void success(String s, Response response) {
				Data1.loading_box_stop();
				JSONObject data;
				try {
					data = new JSONObject(s);
					if(!data.getBoolean("status")){
								new DialogPopup().alertPopup(getActivity(), "ERROR!", data.getString("error"), false, data.getInt("flag"));
							// With error flag 106 the stored cart is emptied and the screen leaves
							// after showing the error.
							if(data.getInt("flag")==106){
								Prefs.with(getActivity()).save(SharedPreferencesName.CART, "");
								onClick(back);
							}
				}
				else{
					JSONObject obj = new JSONObject(data.getString("data"));
					
					// The new cart is taken from the "cart" field of the nested "data" string,
					// replacing the stored cart before returning to UserCart.
					Prefs.with(getActivity()).save(SharedPreferencesName.CART, obj.getString("cart"));
					onClick(back);
				}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply or a missing field lands here and shows a generic message.
					new DialogPopup().alertPopup(getActivity(), "ERROR!", "There is some problem Please try later", false, 0);
				}
				}

			@Override
			public void failure(RetrofitError error) {
				Data1.loading_box_stop();
				// The fragment may be detached by the time the reply arrives, and a dialog then
				// has no activity to use.
				if (getActivity() == null) {
					return;
				}
				Data1.getAlertDialog(getActivity());
			}
		});
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("EDIT CART SCREEN started");
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	
	
	public String getServicesces() {
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < user_cart.getCart_data().size(); i++) {
			// Rows with quantity zero are left out, so they are not sent to the server.
			if(user_cart.getCart_data().get(i).getQuantity()>0){
				data.add(user_cart.getCart_data().get(i)
						.getId()+"@" + user_cart.getCart_data().get(i)
								.getQuantity());
			}
		}
		StringBuilder result = new StringBuilder();
		for (String string : data) {
		   result.append(string);
		   result.append(",");
		}
		
		// Drops the trailing comma; e.g. ids 5 (qty 2), 7 (qty 0) and 9 (qty 1) give "5@2,9@1".
		return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
	}

	
	
	void setCartTotalTimePrice() {
		// Sums quantity × time and quantity × price over all rows, e.g. (30 min, 200) × 2 plus (45
		// min, 500) × 1 gives "105 Mins" and "Rs.900".
		int totalTime = 0, totalCost = 0;
		for (int i = 0; i < user_cart.getCart_data().size(); i++) {
			int time = user_cart.getCart_data().get(i).getService_time();
			totalTime += user_cart.getCart_data().get(i).getQuantity()*time;
			int price = user_cart.getCart_data().get(i).getService_price();
			totalCost += user_cart.getCart_data().get(i).getQuantity()*price;
		}
		total_time.setText(totalTime+" Mins");
		total_Cost.setText("Rs."+totalCost);
	}
	}
