/*
 * Booking-cart screen: it restores the cart from JSON saved under the CART preference and shows
 * the saved address and date. It routes to SetLocation, SetDate or EditCart to change them, and
 * forwards to BookCart once the date, address, city, person count and cart id all pass. The static
 * key, makeup and position are set from the fragment arguments and decide where the back arrow
 * goes. Because they outlive any single instance, a new UserCart created without arguments resets
 * only key. The city field is filled only by setAddress, and confirm checks it and passes it on.
 */
package com.brirovik.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.adapters.AdapterCart;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.models.UserCartData;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import org.json.JSONException;

import rmn.androidscreenlibrary.ASSL;

@SuppressLint("NewApi")
public class UserCart extends Fragment implements WorkingModules, View.OnClickListener
{
	Button ConfirmCart ;
	private TextView title , qty  , time, service, cost , lableTotalcost  ,costInbox, timeCostHeader,pressTxt ,emtycart  ;
	RelativeLayout setDate , setAddress ;
	RelativeLayout topbar;
	private ImageView back;
	/**
	 * Static, so it is shared by every UserCart instance; a value of 1 sends the back arrow to
	 * Servicedetail.
	 */
	public static int key = 0;
	ListView cartList;
	
	private View rootView ;
	private TextView no_of_personTxt,selectAddress,selectDate;
	LinearLayout lin_cart ;
	EditText no_prson ;
	ScrollView scroll ;
	UserCartData user_cart ;
	/**
	 * Stays null unless setAddress finds a saved house number; confirm reports a null or blank
	 * value as an error on the address row.
	 */
	String city = null ;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.user_cart, container, false);
		RelativeLayout rv = (RelativeLayout)rootView.findViewById(R.id.container);
		new ASSL(getActivity(), rv, 1134, 720, false) ;
		initialization();
		
		fontSet();
		
		try {
			// Runs after initialization because it writes into the list, total and empty-state
			// views; a missing cart reads as the empty-string default.
			jsonLoad(Prefs.with(getActivity()).getString(SharedPreferencesName.CART, "")) ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setAddress() ;
		setDattime() ;
		
		SharedPreferencesName.c_frag = 10 ;
		
		Bundle args = getArguments() ;
		// When the caller passed "key", makeup and position are read as well, with 0 for any that
		// are absent. Otherwise only key is reset, so makeup and position keep whatever an earlier
		// instance left in them.
		if(args!= null && args.containsKey("key"))
		{
			this.key = args.getInt("key") ;
			this.makeup = args.getInt("makeup") ;
			this.position = args.getInt("position") ;
		}
		else
		this.key = 0 ;	
		return rootView;
		
	}
	
	/**
	 * Static like key; the back arrow passes both to Servicedetail and then sets them to 0.
	 */
	public static int makeup = 0 ;
	public static int position = 0 ;
	@Override
	public void onDestroy() {
		super.onDestroy();
		Data1.checkLeak(getActivity());
	}
	@Override
	public void onStart()
	{	
		super.onStart();
		
				FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("USER CART TO BOOK SCREEN started");

		
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	
	@Override
	public void initialization()
	{
		ConfirmCart = (Button)rootView.findViewById(R.id.rateapp) ;
		title = (TextView)rootView.findViewById(R.id.tittle) ;
		selectDate = (TextView)rootView.findViewById(R.id.select_time) ;
		selectAddress = (TextView)rootView.findViewById(R.id.select_city) ;
		qty= (TextView)rootView.findViewById(R.id.qty) ;
		service = (TextView)rootView.findViewById(R.id.service) ;
		time = (TextView)rootView.findViewById(R.id.time) ;
		cost = (TextView)rootView.findViewById(R.id.cost) ;
		lableTotalcost = (TextView)rootView.findViewById(R.id.total_cost) ;
		costInbox = (TextView)rootView.findViewById(R.id.total_costs) ;
		timeCostHeader = (TextView)rootView.findViewById(R.id.time_cost_header) ;
		emtycart= (TextView)rootView.findViewById(R.id.txtEmpty);
		no_of_personTxt = (TextView)rootView.findViewById(R.id.no_of_persons) ;
		no_prson = (EditText)rootView.findViewById(R.id.no_person) ;
		scroll = (ScrollView)rootView.findViewById(R.id.scroll) ;
		cartList = (ListView)rootView.findViewById(R.id.list_cart);
		setDate = (RelativeLayout)rootView.findViewById(R.id.setDate);
		setAddress = (RelativeLayout)rootView.findViewById(R.id.setAddress);
		back =(ImageView)rootView.findViewById(R.id.back);
		lin_cart = (LinearLayout)rootView.findViewById(R.id.lin_cart) ;
		setAddress.setOnClickListener(this);
		setDate.setOnClickListener(this);
		back.setOnClickListener(this);
		ConfirmCart.setOnClickListener(this);
		pressTxt = (TextView)rootView.findViewById(R.id.pressTxt) ;
		lin_cart.setOnClickListener(this);
		
        cartList.setOnTouchListener(new View.OnTouchListener() 
        {
	         @Override
	         public boolean onTouch(View v, MotionEvent event)
		      {
                 // Stops the enclosing views, the scroll view among them, from taking over this
                 // gesture so the list can scroll itself. Returning false leaves the list's own
                 // touch handling in place.
                 v.getParent().requestDisallowInterceptTouchEvent(true);
                 return false;
		     }
        });
        cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on any row opens the whole cart for editing; the tapped position is not
                // used.
                editCart();
            }
        });
     }
	
	@Override
	public void fontSet()
	{
	ConfirmCart.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
	 title.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
	 qty.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 service.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 time.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 cost.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 lableTotalcost.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 emtycart.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 costInbox.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 timeCostHeader.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 pressTxt.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 no_of_personTxt.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 no_prson.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 selectDate.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 selectAddress.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	 
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back:
			                // Leaving clears the saved date and time, so setDattime finds nothing
			                // saved on the next visit.
			                Prefs.with(getActivity()).save(SharedPreferencesName.DATE_TIME, "");
			                // key 1 or a positive makeup sends the user back to a service detail
			                // page; makeup 2 with position 5 rebuilds Servicedetail with those two
			                // values.
			                if(UserCart.key == 1 || UserCart.makeup > 0)
			                {
			                	Servicedetail fragment = new Servicedetail();
			                	Bundle bundle = new Bundle();
				                bundle.putInt("makeup", UserCart.makeup);
				                bundle.putInt("position", UserCart.position);
				                fragment.setArguments(bundle);
			                	try
			                	{
			                    getFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
			                    .replace(R.id.fragmentMain, fragment,"service_detail").commit();
			                    // The statics are cleared only after commit returns normally; if
			                    // the transaction throws, they keep their values.
			                    UserCart.key = 0 ;
			                    UserCart.makeup = 0 ;
				                UserCart.position = 0 ;
			                	}catch(Exception e)
			                	{e.printStackTrace() ; }
			                 		
			                }
			                else
			                {
			                	
			                // The home screen swap is posted to a Handler, while the Servicedetail
			                // branch commits at once.
			                new Handler().post(new Runnable() {
			    				@Override
			    				public void run() {
			    					try {
			    							getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.fragmentMain,new HomeSelect()).commit();		
			    						
			    					} catch (Exception e) {
			    						e.printStackTrace();
			    					}
			    				}
			    			});
			                }
			                
		                   
			                	break;
		// Checks run in a fixed order: date, address, city, person count, then cart id, and the
		// first failure stops the rest. Text that begins with the placeholder "Select Date" or
		// "Select Address" counts as not set.
		case R.id.rateapp: boolean flag = true ;
		        		   if(!selectDate.getText().toString().isEmpty() && !selectDate.getText().toString().startsWith("Select Date"))
		        		   {
		        		    if(!selectAddress.getText().toString().isEmpty() && !selectAddress.getText().toString().startsWith("Select Address"))
		        		    {
		        		    	if(city == null)
		        		    	{
		        		    		selectAddress.setError("City can't be fetched for this locations") ;
		        		    		selectAddress.requestFocus();
		        		    		flag = false ;
		        		    	}
		        		    	else if(city.trim().isEmpty())
		        		    	{
		        		    		selectAddress.setError("City can't be fetched for this location") ;
		        		    		flag = false ;
		        		    	}
		        		    	else if(no_prson.getText().toString().isEmpty() || Integer.parseInt(no_prson.getText().toString()) < 1)
			        		    {
		        		    		// The person count must be a whole number of at least 1, so
		        		    		// "0" fails here.
		        		    		no_prson.setError("set no of persons") ;
		        		    		no_prson.requestFocus();
		        		    		flag = false ;
			        		    }
		        		    	else if(user_cart.getCart_id()<1)
				        		    {
				        	        	// A cart id below 1 blocks booking without showing any
				        	        	// error.
				        	        	flag = false ;
				        		    }
			        		  
		        		    }
		        		    else
		        		    {
		        		    	selectAddress.setError("Select Address") ;
		        		    	selectAddress.requestFocus();
		        		    	flag = false ;
		        		    }
		        		   }
		        		   else
		        		   {
		        			   selectDate.setError("Select Date and time") ;
		        			   selectDate.requestFocus();
		        			   flag = false ;
		        		   }
		        		   
		        		   if(flag)
		        		   {
		        			   new Handler().post(new Runnable() {
				    				@Override
				    				public void run() {
				    					try {
				    							
				    							BookCart frg = new BookCart();
				    							// setting all data that would be pass to book cart screen
				    							Bundle bundle = new Bundle();
				    							// BookCart gets everything it needs through this
				    							// bundle; the texts are read when the posted
				    							// runnable runs, not at click time.
				    							bundle.putString("address", selectAddress.getText().toString());
				    							bundle.putString("city", city);
				    							bundle.putString("date",selectDate.getText().toString());
				    							bundle.putString("person",no_prson.getText().toString());
				    							frg.setArguments(bundle) ;
				    							getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.fragmentMain,frg,"book_cart").commit();
				    							
				    					} catch (Exception e) {
				    						e.printStackTrace();
				    					}
				    				}
				    			});
		        		   }
		
		break ;
		case R.id.lin_cart:
			
					editCart();
			
			break;
			
		case R.id.setDate:
			             
				new Handler().post(new Runnable() {
    				@Override
    				public void run() {
    					try {                         
    					
    						FragmentManager fm=getFragmentManager();
    						// Only this route adds a back stack entry, so the system back action
    						// can return from SetDate to this cart.
    						fm.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.fragmentMain,new SetDate()).addToBackStack("tag").commit();
    						
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    			});
			
			break ;
		case R.id.setAddress:
			
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					try {
							// No back stack entry here; SetLocation comes back by replacing itself
							// with a new UserCart that reads the saved address again.
							getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.fragmentMain,new SetLocation()).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break ;
		default:break ;	
		}
	}
	
	// cart coding for adapter
private void jsonLoad(String data) throws JSONException
{
	Gson  gson = new Gson() ;
	// An empty stored string makes Gson return null, so the size call below throws and the catch
	// shows the empty-cart text, the same view a cart with no items gets.
	user_cart = gson.fromJson(data.toString(), UserCartData.class) ; 
	
    
	
	try
	{
		if(user_cart.getCart_data().size()>0 )
		{
		AdapterCart adap = new AdapterCart(getActivity(), user_cart, 1) ;
		cartList.setAdapter(adap) ;
		// The total is cast to int, which drops the fraction: 499.75 shows as "Rs.499".
		costInbox.setText("Rs."+(int)user_cart.getTotal_price());
		}
		else 
		{
			scroll.setVisibility(View.GONE);
			emtycart.setVisibility(View.VISIBLE) ;
		}
	}catch(Exception e)
	{
		scroll.setVisibility(View.GONE);
		emtycart.setVisibility(View.VISIBLE) ;
	}
}

 public void setAddress()
 {
	 try
	 {
     // A house with a society gives "house,society,sector,city". A house with no society gives
     // "house,sector,city", so house "12", sector "5" and city "C" show "12,5,C". With no house,
     // the placeholder is shown and city stays null.
     if(Prefs.with(getActivity()).getString(SharedPreferencesName.Society, "").length()>0 && Prefs.with(getActivity()).getString(SharedPreferencesName.HOUSENO, "").length()>0 )
			{
			selectAddress.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.HOUSENO, "")+","+Prefs.with(getActivity()).getString(SharedPreferencesName.Society, "")+","+Prefs.with(getActivity()).getString(SharedPreferencesName.SECTOR, "")+","+Prefs.with(getActivity()).getString(SharedPreferencesName.CITY, ""));
			city = Prefs.with(getActivity()).getString(SharedPreferencesName.CITY, "") ;
			}
			else if(Prefs.with(getActivity()).getString(SharedPreferencesName.Society, "").length()==0 && Prefs.with(getActivity()).getString(SharedPreferencesName.HOUSENO, "").length()>0 )
			{
			selectAddress.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.HOUSENO, "")+","+Prefs.with(getActivity()).getString(SharedPreferencesName.SECTOR, "")+","+Prefs.with(getActivity()).getString(SharedPreferencesName.CITY, ""));
			city = Prefs.with(getActivity()).getString(SharedPreferencesName.CITY, "") ;
			}
			else
			selectAddress.setText("Select Address");   
	 }catch(Exception e)
	 { }
 }
 public void setDattime()
 {
	 
       // Only a saved, non-empty date replaces the row's text and changes its background colour;
       // otherwise the layout's own text stays.
       if(Prefs.with(getActivity()).getString(SharedPreferencesName.DATE_TIME, "").length()>0 )
		 {
            selectDate.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.DATE_TIME, ""));
            setDate.setBackgroundColor(getResources().getColor(R.color.edit_login2));
		 }
 }
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{}
	
	//editcart onclick
	public void editCart()
	{
		// Replaces the cart with a new EditCart tagged "EditCart", committed at once rather than
		// through a Handler and with no back stack entry. A row tap and the lin_cart click both
		// lead here.
		Data1.fragmentMain = new EditCart();
		
		try
		{
	
			if (Data1.fragmentMain != null)
			{
				getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
				.replace(R.id.fragmentMain, Data1.fragmentMain,"EditCart").
				commit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
