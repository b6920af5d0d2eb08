/*
 * Address-entry screen: it fills the house, society, phase and city fields from saved preferences
 * and lets the user pick a city from a spinner. On confirm it checks the fields, writes them back
 * under the same preference keys and swaps in a fresh UserCart, which builds its address line from
 * those keys. Both the back arrow and confirm leave through animReverse, but only confirm saves
 * anything.
 */
package com.brirovik.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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

import com.brirovik.R;
import com.brirovik.adapters.SpinnerAdaptar;
import com.brirovik.config.Config;
import com.brirovik.font.Fonts;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;
import com.brirovik.utils.Data1;
import com.brirovik.utils.WorkingModules;
import com.flurry.android.FlurryAgent;

import rmn.androidscreenlibrary.ASSL;

public class SetLocation extends Fragment implements WorkingModules,View.OnClickListener
{
	private ImageView backButton ;
	public EditText user_house , user_society , user_phase  ;
 	private Button confirmaddress ;
	private View rootView ;
	TextView title , city  ;
    /**
     * Opened from code by setCity; the picked entry is copied into the city TextView, and that
     * text is what gets checked and saved.
     */
    Spinner citySpinner ;
	RelativeLayout setcity ;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.get_address, container, false);
		RelativeLayout rv = (RelativeLayout)rootView.findViewById(R.id.container);
		new ASSL(getActivity(), rv, 1134, 720, false) ;
		// initialization must run before fontSet, because fontSet uses the view fields that
		// initialization assigns and would throw a NullPointerException on them otherwise.
		initialization();
		fontSet();
		Drawable d =getActivity().getResources().getDrawable(R.drawable.blur) ;
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap() ;
			
		new BitmapDrawable(bitmap).setGravity(Gravity.TOP);
		int sdkVersion = Build.VERSION.SDK_INT ;
		// Writes 3 into the shared c_frag slot whenever this screen is built; UserCart writes 10
		// there.
		SharedPreferencesName.c_frag = 3 ;
		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Data1.checkLeak(getActivity());
	}
	void hideKeyBoard() {
			
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	
	}
	
	@Override
	public void initialization() {
		backButton = (ImageView)rootView.findViewById(R.id.back) ;
		user_house = (EditText)rootView.findViewById(R.id.houseno) ;
		user_phase = (EditText)rootView.findViewById(R.id.sector) ;
		user_society = (EditText)rootView.findViewById(R.id.society) ;
		title = (TextView)rootView.findViewById(R.id.tittle) ;
		city = (TextView)rootView.findViewById(R.id.city) ; 
		setcity = (RelativeLayout)rootView.findViewById(R.id.age_layout2);
		confirmaddress = (Button)rootView.findViewById(R.id.rateapp) ;
		citySpinner = (Spinner)rootView.findViewById(R.id.citys) ;
		confirmaddress.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		try
		{
		// Each field is restored with an empty-string default, so a first visit shows blank fields
		// rather than failing on a missing key.
		user_house.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.HOUSENO, ""));
		user_society.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.Society, ""));
		user_phase.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.SECTOR, ""));
		city.setText(Prefs.with(getActivity()).getString(SharedPreferencesName.CITY, ""));
		this.iseditable = true ;
		}
		catch(Exception e)
		{
			user_house.setEnabled(true) ;
			user_phase.setEnabled(true) ;
			user_society.setEnabled(true) ;
		}	
		setcity.setOnClickListener(this);
		// The spinner rows and setCity's lookup both use Data1.cityarray, so a picked position
		// maps straight back to the same array entry.
		SpinnerAdaptar adapCity = new SpinnerAdaptar(getActivity(), Data1.cityarray);
		citySpinner.setAdapter(adapCity);
		// Preselects the last entry, the "Select City" placeholder, which the adapter lists no row for,
		// so any city picked fires the listener; an empty cityarray would make this index -1.
		citySpinner.setSelection(Data1.cityarray.length-1);
		
	
	}
	void setCity()
	{
		// The keyboard is hidden before the dropdown is opened in code.
		Data1.hideKeyBoard(user_house, getActivity());
		citySpinner.performClick();
	
		
		// The listener is set after performClick and is replaced on each call; the pick itself
		// comes later, from a user tap, so the listener is in place by then.
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				            
			           	    @Override
				           public void onItemSelected(AdapterView<?> parent, View view,
				            		                              int position, long id) {
				            			                	
			            	 // The position indexes cityarray directly: position 2 puts
			            	 // cityarray[2] into the city text that confirm checks.
			            	 city.setText( Data1.cityarray[position])  ;
			             }
				            
			               @Override
						   public void onNothingSelected(AdapterView<?> parent) {
			           }
			               });
	}
	@Override
	public void onStart() {
		super.onStart();
		// A session is started on each start and ended in onStop, so the two calls stay paired for
		// every visible period.
		FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
		FlurryAgent.onEvent("SET ADDRESS FOR BOOKING started");
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	@Override
	public void fontSet() {
		confirmaddress.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
		 user_house.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		 user_society.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		 user_phase.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
		 title.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Book));
		 city.setTypeface(Fonts.GetTypeface(getActivity(), Fonts.TypefaceType.Light));
	}
	
	boolean iseditable = false ;
	@Override
	public void onClick(View v) {
	
	
		switch(v.getId()) 
		{
		case R.id.back :
			Data1.hideKeyBoard(user_house, getActivity());
			animReverse();
		break ;
		case R.id.rateapp : 
								// Only the first failing check in the else-if chain below sets an
								// error and takes focus; flag 0 stops the save.
								user_house.setError(null);
							    user_society.setError(null);								
								int flag=1;
								// House needs one non-blank character. Phase and city each need at
								// least two characters that are not all blank, so phase "A" fails
								// while " 7" (length 2, not blank) passes.
								if(user_house.getText().length()==0 || user_house.getText().toString().trim().isEmpty())
								{
									user_house.setError("Enter house/flat no");
									flag=0;
									user_house.requestFocus();
								}	
								else if(user_phase.getText().toString().length()<2 || user_phase.getText().toString().trim().isEmpty())
								{
									user_phase.setError("Enter Phase/Sector");
									flag=0;
									user_phase.requestFocus();
								}
								else if(city.getText().toString().length()<2 || city.getText().toString().trim().isEmpty())
								{
									// city is a TextView filled only by the spinner or from
									// preferences, so the error is shown on that view.
									city.setError("Select City");
									flag=0;
									city.requestFocus();
								}
								
									if(flag==1)
									{
									
										// Society is optional. Text of one character or fewer is
										// stored as an empty string, so "B" saves as "", and
										// UserCart.setAddress then leaves it out of the address
										// line.
										if(user_society.getText().toString().length()>1)
										{
											
									Prefs.with(getActivity()).save(SharedPreferencesName.HOUSENO, ""+user_house.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.Society, ""+user_society.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.SECTOR, ""+user_phase.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.CITY, ""+city.getText().toString());
										}
										else
									{
									Prefs.with(getActivity()).save(SharedPreferencesName.HOUSENO, ""+user_house.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.Society, "");
									Prefs.with(getActivity()).save(SharedPreferencesName.SECTOR, ""+user_phase.getText().toString());
									Prefs.with(getActivity()).save(SharedPreferencesName.CITY, ""+city.getText().toString());
									}
										
									// The save comes before animReverse, so the new UserCart reads
									// the updated keys when it builds its address.
									Data1.hideKeyBoard(user_house, getActivity());
								    animReverse();
									}
						break ;
			case R.id.age_layout2:
									
									 // The city row opens the spinner instead of taking typed
									 // input.
									 setCity();
									 break ;
			default: break ;				
		}
	}
//anim reverse	
	private void animReverse() {
		
		// Builds a new UserCart with no arguments, which makes its onCreateView reset UserCart.key
		// to 0, and keeps it in the shared Data1.fragmentMain slot. The swap is posted to a
		// Handler, so it runs on a later message after the click handling returns; a failure in
		// the transaction is only printed.
		Data1.fragmentMain = new UserCart();
		
		if (Data1.fragmentMain != null)
		new Handler().post(new Runnable() {
				@Override
				public void run() {
					try {
						getFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right)
						.replace(R.id.fragmentMain, Data1.fragmentMain).commit();
						 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		
	}
}
