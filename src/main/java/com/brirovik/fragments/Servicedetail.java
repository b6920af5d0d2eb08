/*
 * Shows one category of services in a swipeable pager, with the chosen item's name, prices,
 * duration and product, a row of page dots, and a cart badge. onCreateView finds the views and
 * reads the category code and start page from its arguments. It then builds the pager from the
 * cached service JSON and the badge from the cached cart JSON. Page changes go through
 * pageChangeListener to setPriceAndMinutes and changeDot, which keep selectedPosition current.
 * Booking reads selectedPosition and makeup, posts the service to the cart through the REST client
 * and, on success, stores the returned cart and redraws the badge. Back, an empty category or a
 * display failure replace this screen with HomeSelect; the badge opens UserCart and the shake icon
 * opens Offers.
 */
package com.brirovik.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirovik.MainActivity;
import com.brirovik.R;
import com.brirovik.adapters.ViewPagerAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * onCreateView calls the WorkingModules methods initialization and fontSet, in that order. onClick
 * handles the four views that initialization registers: back, cart, shake and book.
 */
public class Servicedetail extends Fragment implements WorkingModules, View.OnClickListener{

    private View rootView;
    private RelativeLayout mainLayer,topBar;
    /**
     * Static so that collapseRow can reach it without an instance. It is set in onCreateView and
     * cleared in onDestroyView, so it only ever holds the container of the most recently created
     * view.
     */
    static RelativeLayout rv;
    private ImageView close;
    /**
     * Visible only while the cached cart is empty or cannot be read (see jsonLoadCart). A tap
     * opens Offers, and the loop started in initialization animates it every 10 s.
     */
    ImageView shakeImage;
    private TextView serviceName,price,minutes,serviceprod,cart_count,text_to_hide,offerPrice;
    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    private Button book;
    /**
     * Category code taken from the "makeup" argument: 1 hair style, 2 make up, 3 waxing, 4
     * pampers. It picks the list in setPriceAndMinutes, setDotview and bookSelectedService, and it
     * is forwarded to UserCart and Offers.
     */
    private int makeup;
    RelativeLayout cartLayout;
    private LinearLayout bottomLayout,dotview;
    /**
     * Parsed once in jsonLoad from the SERVICE preference. Every detail and booking lookup indexes
     * into one of its four lists.
     */
    private ExampleMakeupHairstyle serviceObject;
    /**
     * Parsed in jsonLoadCart and replaced after each successful add. addToCart reads its cart id
     * so that later adds go into the same cart.
     */
    UserCartData user_cart;
    /**
     * One image per item of the current category. setDotview creates the array and changeDot
     * switches the selected image.
     */
    ImageView[] dots;
    /**
     * The index of the page currently shown. position is only the start page from the arguments,
     * while this field follows every page change.
     */
    private int selectedPosition;
    private int position;
    /**
     * Runs the repeating shake task. onDestroyView clears all of its callbacks so the loop stops
     * with the view.
     */
    Handler mHandler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in rootView because initialization and jsonLoadCart look up children
        // through it after this method returns.
        rootView = inflater.inflate(R.layout.service_detail, container, false);

        rv = (RelativeLayout) rootView.findViewById(R.id.container);
        // Only the constructor's work on rv is needed, so the object is not kept. Later sizes in
        // this class are multiplied by ASSL.Yscale().
        new ASSL(getActivity(), rv, 1134, 720, false);


        // initialization must run first, because fontSet, animationForward's delayed task,
        // jsonLoad and jsonLoadCart all use the views it finds.
        initialization();
        fontSet();
        animationForward();


        // makeup and position must be read before jsonLoad, which uses both to fill the pager.
        // Without arguments both stay 0.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("makeup")) {
                makeup=args.getInt("makeup");
                position=args.getInt("position");
            }
        }

        // Stores 6 in the shared static c_frag marker, the same value that update() writes.
        SharedPreferencesName.c_frag=6;

        // The pager is looked up here, not in initialization, and it must be set before jsonLoad
        // attaches the adapter to it.
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(pageChangeListener);

        try {
            // A missing preference gives "" as the JSON text.
            jsonLoad(Prefs.with(getActivity()).getString(SharedPreferencesName.SERVICE, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The cart is loaded after the services, and it only decides whether the badge or the
            // shake icon is shown.
            jsonLoadCart(Prefs.with(getActivity()).getString(SharedPreferencesName.CART, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The analytics session opened here is ended in onStop, so the two bracket the time the
        // screen is started.
        FlurryAgent.onStartSession(getActivity(), Config.getFlurryApiKey());
        FlurryAgent.onEvent("SERVICE DETAIL SCREEN SWIPE  started");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * Parses the cached service list and shows the category chosen by makeup. The details and
     * dots for the starting page are set here directly, not through the page listener.
     */
    private void jsonLoad(String data) throws JSONException {

        Gson gson = new Gson();
        // For an empty string Gson returns null, which leaves serviceObject null.
        serviceObject = gson.fromJson(data.toString(), ExampleMakeupHairstyle.class);
        adapter =new ViewPagerAdapter(getActivity());
        // The data and category are given to the adapter before setAdapter, so the pager has its
        // pages when it is attached.
        adapter.setData(serviceObject,makeup);
        viewPager.setAdapter(adapter);
        // ViewPager clamps an out-of-range index, but setPriceAndMinutes below still receives the
        // raw value. For example, position 5 in a three-item list throws there and sends the user
        // back home through animReverse(0).
        viewPager.setCurrentItem(position);

        setPriceAndMinutes(position);
        setDotview(position);
    }

    /**
     * Shows the details of item `position` in the current category. Categories are 1 hair style, 2
     * make up, 3 waxing and 4 pampers. An empty category disables back, returns home and shows a
     * popup. Any other exception also disables back and returns home through animReverse(0), even
     * while the screen is still being created. Any other makeup value changes only the product
     * text.
     */
    protected void setPriceAndMinutes(int position) {
        try{
            // bookSelectedService uses this index to choose the service that gets booked.
            selectedPosition=position;
            // Reset first so that a page with no product name, or with equal prices, does not keep
            // the product text or hidden price left by the previous page.
            serviceprod.setText("");
            price.setVisibility(View.VISIBLE);
            if(makeup==2)
            {
                if(serviceObject.getData().getServices().getMakeUp().size()>0)
                {
                    String servicenamed="";
                    try{
                        // Only the text before the first hyphen is shown, so "Haircut-Long" shows
                        // "Haircut". A name made only of hyphens, such as "-", splits to an empty
                        // array; indexing it throws, and the catch then shows the whole name.
                        servicenamed= serviceObject.getData().getServices().getMakeUp().get(position).getName().split("-")[0];
                    }catch (Exception e) {
                        servicenamed= serviceObject.getData().getServices().getMakeUp().get(position).getName();
                    }

                    serviceName.setText(servicenamed);
                    price.setText("Rs."+serviceObject.getData().getServices().getMakeUp().get(position).getPrice());
                    offerPrice.setText("Rs."+serviceObject.getData().getServices().getMakeUp().get(position).getOffer_price());
                    minutes.setText(" "+serviceObject.getData().getServices().getMakeUp().get(position).getDuration()+" Mins");
                    // The product label is hidden by default and shown again only when the product
                    // name is non-empty, because matches("") is true only for "".
                    text_to_hide.setVisibility(View.GONE);
                    if(!serviceObject.getData().getServices().getMakeUp().get(position).getService_product_name().matches(""))
                    {
                        serviceprod.setText(" " + serviceObject.getData().getServices().getMakeUp().get(position).getService_product_name());
                        text_to_hide.setVisibility(View.VISIBLE);
                    }
                    // When equals reports the price and offer price as equal, the original price
                    // is hidden and only the offer price is shown. For example, 500 and 500 shows
                    // just "Rs.500".
                    if(serviceObject.getData().getServices().getMakeUp().get(selectedPosition).getPrice().equals(serviceObject.getData().getServices().getMakeUp().get(selectedPosition).getOffer_price()))
                    {
                        price.setVisibility(View.GONE);
                    }

                }
                else
                {
                    // Disabling close stops a back tap from posting a second HomeSelect replace
                    // while the one from animReverse(0) is pending. chk 0 is used because the
                    // fragment may not be visible yet during onCreateView.
                    close.setEnabled(false);
                    animReverse(0);
                    new DialogPopup().alertPopup(getActivity(), "NO DATA!", "Sorry no data for this catagory", false, 0);
                }
            }
            else if(makeup==1)
            {
                if(serviceObject.getData().getServices().getHairStyle().size()>0)
                {
                    String servicenamed="";
                    try{
                        servicenamed= serviceObject.getData().getServices().getHairStyle().get(position).getName().split("-")[0];
                    }catch (Exception e) {
                        servicenamed= serviceObject.getData().getServices().getHairStyle().get(position).getName();
                        e.printStackTrace();
                    }

                    serviceName.setText(servicenamed);
                    price.setText("Rs."+ serviceObject.getData().getServices().getHairStyle().get(position).getPrice());
                    offerPrice.setText("Rs."+serviceObject.getData().getServices().getHairStyle().get(position).getOffer_price());
                    minutes.setText(serviceObject.getData().getServices().getHairStyle().get(position).getDuration()+" Mins");
                    text_to_hide.setVisibility(View.GONE);
                    if(!serviceObject.getData().getServices().getHairStyle().get(position).getService_product_name().matches(""))
                    {
                        serviceprod.setText("" + serviceObject.getData().getServices().getHairStyle().get(position).getService_product_name());
                        text_to_hide.setVisibility(View.VISIBLE);
                    }
                    if(serviceObject.getData().getServices().getHairStyle().get(selectedPosition).getPrice().equals(serviceObject.getData().getServices().getHairStyle().get(selectedPosition).getOffer_price()))
                    {
                        price.setVisibility(View.GONE);
                    }
                }
                else
                {
                    close.setEnabled(false);
                    animReverse(0);
                    new DialogPopup().alertPopup(getActivity(), "NO DATA!", "Sorry no data for this catagory", false, 0);
                }
            }
            else if(makeup==3)
            {
                if(serviceObject.getData().getServices().getWaxing().size()>0)
                {
                    String servicenamed="";
                    try{
                        servicenamed= serviceObject.getData().getServices().getWaxing().get(position).getName().split("-")[0];
                    }catch (Exception e) {
                        servicenamed= serviceObject.getData().getServices().getWaxing().get(position).getName();
                    }

                    serviceName.setText(servicenamed);
                    price.setText("Rs."+serviceObject.getData().getServices().getWaxing().get(position).getPrice());
                    offerPrice.setText("Rs."+serviceObject.getData().getServices().getWaxing().get(position).getOffer_price());
                    minutes.setText(serviceObject.getData().getServices().getWaxing().get(position).getDuration()+" Mins");
                    text_to_hide.setVisibility(View.GONE);
                    if(!serviceObject.getData().getServices().getWaxing().get(position).getService_product_name().matches(""))
                    {
                        serviceprod.setText("" + serviceObject.getData().getServices().getWaxing().get(position).getService_product_name());
                        text_to_hide.setVisibility(View.VISIBLE);                   }
                    if(serviceObject.getData().getServices().getWaxing().get(selectedPosition).getPrice().equals(serviceObject.getData().getServices().getWaxing().get(selectedPosition).getOffer_price()))
                    {
                        price.setVisibility(View.GONE);
                    }
                }
                else
                {
                    close.setEnabled(false);
                    animReverse(0);
                    new DialogPopup().alertPopup(getActivity(), "NO DATA!", "Sorry no data for this catagory", false, 0);
                }
            }
            else if(makeup==4)
            {
                if(serviceObject.getData().getServices().getPampers().size()>0)
                {
                    String servicenamed="";
                    try{
                        servicenamed= serviceObject.getData().getServices().getPampers().get(position).getName().split("-")[0];
                    }catch (Exception e) {
                        servicenamed= serviceObject.getData().getServices().getPampers().get(position).getName();
                    }

                    serviceName.setText(servicenamed);
                    price.setText("Rs."+serviceObject.getData().getServices().getPampers().get(position).getPrice());
                    offerPrice.setText("Rs."+serviceObject.getData().getServices().getPampers().get(position).getOffer_price());
                    minutes.setText(serviceObject.getData().getServices().getPampers().get(position).getDuration()+" Mins");
                    text_to_hide.setVisibility(View.GONE);
                    if(!serviceObject.getData().getServices().getPampers().get(position).getService_product_name().matches(""))
                    {
                        serviceprod.setText("" + serviceObject.getData().getServices().getPampers().get(position).getService_product_name());
                        text_to_hide.setVisibility(View.VISIBLE);                  }
                    if(serviceObject.getData().getServices().getPampers().get(selectedPosition).getPrice().equals(serviceObject.getData().getServices().getPampers().get(selectedPosition).getOffer_price()))
                    {
                        price.setVisibility(View.GONE);
                    }
                }
                else
                {
                    close.setEnabled(false);
                    animReverse(0);
                    new DialogPopup().alertPopup(getActivity(), "NO DATA!", "Sorry no data for this catagory", false, 0);
                }
            }


            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(400);
        }
        catch (Exception e)
        {
            // Any failure, such as an index past the end of the list or a null serviceObject,
            // leaves this screen with back disabled and HomeSelect posted.
            e.printStackTrace();
            close.setEnabled(false);
            animReverse(0);
        }
    }


    /**
     * Writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * After 400 ms, if the fragment is still visible, mainLayer fades in over 10 ms. When that
     * fade ends, the bottom bar slides up from 220 scaled pixels below and the top bar slides down
     * from 90 above, each over 400 ms. If the fragment was replaced within those 400 ms, the views
     * stay hidden.
     */
    private void animationForward() {
    	Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	                public void run() {
	                	if(isVisible()){
	                		mainLayer.setVisibility(View.VISIBLE);

	        				Animation fadeIn = new AlphaAnimation(0, 1);
	        				fadeIn.setInterpolator(new DecelerateInterpolator());
	        				fadeIn.setDuration(10);
	        				mainLayer.setAnimation(fadeIn);
	        				fadeIn.setAnimationListener(new Animation.AnimationListener() {

	        					@Override
	        					public void onAnimationStart(Animation animation) {
	        					}

	        					@Override
	        					public void onAnimationRepeat(Animation animation) {
	        					}

	        					@Override
	        					public void onAnimationEnd(Animation animation) {
	        						topBar.setVisibility(View.VISIBLE);
	        						bottomLayout.setVisibility(View.VISIBLE);

	        						// The animation ends at offset 0, so the bar rests at its
	        						// layout position whether or not fill-after is set.
	        						TranslateAnimation ta = new TranslateAnimation(0, 0, 220 * ASSL.Yscale(), 0);
	        						ta.setFillAfter(false);
	        						ta.setInterpolator(new DecelerateInterpolator());
	        						ta.setDuration(400);
	        						bottomLayout.setAnimation(ta);

	        						
	        						TranslateAnimation ta1 = new TranslateAnimation(0, 0, -90 * ASSL.Yscale(), 0);
	        						ta1.setFillAfter(false);
	        						ta1.setInterpolator(new DecelerateInterpolator());
	        						ta1.setDuration(400);
	        						topBar.setAnimation(ta1);

	        					}
	        				});
	                	}
	                }
	        }, 400);
    }

    /**
     * Finds the views and hides the bars and main layer until animationForward reveals them. Also
     * starts a shake loop: the first run is after 1 s, then every 10 s until the view is destroyed.
     */
    @Override
	public void initialization() {
        bottomLayout=(LinearLayout) rootView.findViewById(R.id.bottomLayout);
    	topBar=(RelativeLayout) rootView.findViewById(R.id.topBar);
    	close =(ImageView)rootView.findViewById(R.id.back);
    	mainLayer = (RelativeLayout) rootView.findViewById(R.id.mainLayer);
        serviceName=(TextView)rootView.findViewById(R.id.service);
        price=(TextView)rootView.findViewById(R.id.price);
        minutes=(TextView)rootView.findViewById(R.id.Minutes);
        serviceprod=(TextView)rootView.findViewById(R.id.prod_name);
        book=(Button)rootView.findViewById(R.id.book);
        cart_count=(TextView)rootView.findViewById(R.id.count);
        text_to_hide=(TextView)rootView.findViewById(R.id.text_tohide);
        offerPrice=(TextView)rootView.findViewById(R.id.price_offer);

        // These start hidden so animationForward can reveal them. topBar and bottomLayout are
        // gone, while mainLayer keeps its space as INVISIBLE.
        topBar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        mainLayer.setVisibility(View.INVISIBLE);

        shakeImage=(ImageView)rootView.findViewById(R.id.shake);

        dotview=(LinearLayout) rootView.findViewById(R.id.dotview);
        book.setOnClickListener(this);
        close.setOnClickListener(this);
        shakeImage.setOnClickListener(this);

        cartLayout=(RelativeLayout)rootView.findViewById(R.id.cart);
        cartLayout.setOnClickListener(this);
        mHandler = new Handler();
        // The runnable posts itself again after each shake, giving shakes at 1 s, 11 s, 21 s and
        // so on until onDestroyView removes it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shake();
                mHandler.postDelayed(this, 10000);
            }
        }, 1000);

    }

    public void shake()
    {
        try
        {
            // Shakes only while the icon is visible, which is while the cart is empty. Any
            // exception from starting the shared MainActivity.shake animation is logged.
            if(shakeImage.getVisibility() == View.VISIBLE)
                shakeImage.startAnimation(MainActivity.shake);
        }
        catch(Exception e )
        {
            e.printStackTrace();
        }



    }

    @Override
	public void fontSet() {
    	// Called after initialization, since every view it styles is found there.
    	serviceName.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Medium));
        offerPrice.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));
        minutes.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));
        serviceprod.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));
        book.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Medium));
        cart_count.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Light));
    	price.setTypeface(Fonts.GetTypeface(getActivity(),Fonts.TypefaceType.Book));

	}

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.back:

                // Back is disabled before animReverse(1). animReverse(1) acts only while the
                // fragment is visible, and a disabled back cannot post a second replace.
                close.setEnabled(false);
                animReverse(1);
                break;
            case R.id.cart:
                // UserCart gets key 1, the category and the current pager item. Offers below gets
                // key 2 with the same two values.
                UserCart fragments=new UserCart();
                Bundle bundles=new Bundle();
                bundles.putInt("key",1);
                bundles.putInt("makeup",makeup);
                bundles.putInt("position",viewPager.getCurrentItem());
                fragments.setArguments(bundles);
                // This replace is posted to the main thread queue and runs after onClick returns.
                // A failed commit is logged.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left)
                                    .replace(R.id.fragmentMain, fragments,"cart").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case R.id.shake:

                Offers fragment=new Offers();
                Bundle bundle=new Bundle();
                bundle.putInt("key",2);
                bundle.putInt("makeup",makeup);
                bundle.putInt("position",viewPager.getCurrentItem());
                fragment.setArguments(bundle);
                try {
                    // Unlike the cart case, this replace is committed directly inside onClick.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                            .replace(R.id.fragmentMain, fragment,"offers").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.book:
                // Book is disabled after the request is started. A successful add in addToCart or
                // a call to refreshData enables it again.
                bookSelectedService();
                book.setEnabled(false);
                break;
            
        }
    }

    /**
     * Reads the item at selectedPosition in the makeup list, puts its fields into a Bundle and
     * then reads them back. Only service_id, offer_price, time and the category code reach
     * addToCart. For a makeup outside 1 to 4, all four strings stay null.
     */
    private void bookSelectedService() {

        Bundle bundle=new Bundle();
        // The name stored here is the text now on screen, that is, the part before the first
        // hyphen.
        bundle.putString("hairStyle",serviceName.getText().toString());
        if(makeup==2)
        {
            // The make up branch stores no "image" key, unlike the other three categories.
            bundle.putString("service_id",""+serviceObject.getData().getServices().getMakeUp().get(selectedPosition).getServiceId());
            bundle.putString("price", serviceObject.getData().getServices().getMakeUp().get(selectedPosition).getPrice().toString());
            bundle.putString("time", serviceObject.getData().getServices().getMakeUp().get(selectedPosition).getDuration().toString());
            bundle.putString("offer_price", serviceObject.getData().getServices().getMakeUp().get(selectedPosition).getOffer_price().toString());
        }
        else if(makeup==1)
        {
         bundle.putString("service_id",""+serviceObject.getData().getServices().getHairStyle().get(selectedPosition).getServiceId());
         bundle.putString("price", serviceObject.getData().getServices().getHairStyle().get(selectedPosition).getPrice().toString());
         bundle.putString("time", serviceObject.getData().getServices().getHairStyle().get(selectedPosition).getDuration().toString());
            bundle.putString("image", serviceObject.getData().getServices().getHairStyle().get(selectedPosition).getImage().toString());
            bundle.putString("offer_price", serviceObject.getData().getServices().getHairStyle().get(selectedPosition).getOffer_price().toString());
        }
        else if(makeup==3)
        {
            bundle.putString("service_id",""+serviceObject.getData().getServices().getWaxing().get(selectedPosition).getServiceId());
            bundle.putString("price", serviceObject.getData().getServices().getWaxing().get(selectedPosition).getPrice().toString());
            bundle.putString("time", serviceObject.getData().getServices().getWaxing().get(selectedPosition).getDuration().toString());
            bundle.putString("image", serviceObject.getData().getServices().getWaxing().get(selectedPosition).getImage().toString());
            bundle.putString("offer_price", serviceObject.getData().getServices().getWaxing().get(selectedPosition).getOffer_price().toString());
        }
        else if(makeup==4)
        {
            bundle.putString("service_id",""+serviceObject.getData().getServices().getPampers().get(selectedPosition).getServiceId());
            bundle.putString("price", serviceObject.getData().getServices().getPampers().get(selectedPosition).getPrice().toString());
            bundle.putString("time", serviceObject.getData().getServices().getPampers().get(selectedPosition).getDuration().toString());
            bundle.putString("image", serviceObject.getData().getServices().getPampers().get(selectedPosition).getImage().toString());
            bundle.putString("offer_price", serviceObject.getData().getServices().getPampers().get(selectedPosition).getOffer_price().toString());
        }
        String Service_id = bundle.getString("service_id");
        String ServicePrice = bundle.getString("price");
        String Service_time= bundle.getString("time");
        String Serviceoffer_price= bundle.getString("offer_price");
        // The category code is sent as text, so makeup 3 becomes "3".
        String ServiceType= ""+ makeup;

        // Without a connection only the alert dialog is shown and no request is made.
        if(!Data1.Internetcheck(getActivity())){
            Data1.getAlertDialog(getActivity());
        }else{
            // The offer price is passed as the price argument of the cart request.
            addToCart(Service_id, Serviceoffer_price, Service_time, ServiceType);
        }
    }


    /**
     * Clears the running animations and replaces this screen with HomeSelect, marked as coming
     * from service detail. A chk of 0 forces this even when the fragment is not visible, as in the
     * empty-category and failure paths. Otherwise it acts only while the fragment is visible.
     */
    private void animReverse(final int chk) {

        // Clearing the three animations stops any slide-in still running from animationForward
        // before the screen is replaced.
        if((isVisible()) || chk==0) {
            mainLayer.clearAnimation();
            topBar.clearAnimation();
            bottomLayout.clearAnimation();

            final HomeSelect fragment=new HomeSelect();
            Bundle bundle=new Bundle();
            // HomeSelect receives serviceDetail true as its only argument.
            bundle.putBoolean("serviceDetail", true);
            fragment.setArguments(bundle);
            // The replace is posted, so it runs after the current call has finished. When reached
            // from setPriceAndMinutes during onCreateView, that means after the view has been
            // returned. Exceptions from the transaction, such as committing after state is saved,
            // are logged.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        getFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                .replace(R.id.fragmentMain, fragment).commit();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only re-enables book. No cart or service data is reloaded.
     */
    public void refreshData() {
        book.setEnabled(true);
    }

    /**
     * Works on the static rv, which holds the container of the current view, or null once that
     * view is destroyed. Errors are logged.
     */
    public static void collapseRow() {
        try {
            // After onDestroyView, rv is null; the NullPointerException is caught and logged.
            rv.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending shake runnable so the loop does not keep reposting itself after the
        // view is gone.
        mHandler.removeCallbacksAndMessages(null);
        rv = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called with the activity the fragment is still attached to in onDestroy.
        Data1.checkLeak(getActivity());
    }

    /**
     * Builds one 18 by 18 scaled image per item of the current category inside a new horizontal
     * row. Every dot after the first gets a 20-pixel scaled left margin. For three items, the dots
     * sit at 0, 38 and 76 times Yscale, and the row is appended to dotview.
     */
    void setDotview(int pos){
        final int siz;

        if(makeup==2){siz=serviceObject.getData().getServices().getMakeUp().size(); }
        else if(makeup==1){siz=serviceObject.getData().getServices().getHairStyle().size(); }
        else if(makeup==3){siz=serviceObject.getData().getServices().getWaxing().size(); }
        else if(makeup==4){siz=serviceObject.getData().getServices().getPampers().size(); }
        else
            siz=0;
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // For an unknown category siz is 0, giving an empty array and an empty row.
        dots=new ImageView[siz];
        for(int k=0; k<siz;k++){
            dots[k] = new ImageView(getActivity());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int)(18 * ASSL.Yscale()), (int)(18 * ASSL.Yscale()));
            params1.setMargins((int)(20 * ASSL.Yscale()), 0, 0, 0);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int)(18 * ASSL.Yscale()), (int)(18 * ASSL.Yscale()));
            params2.setMargins(0, 0, 0, 0);

            dots[k].setImageResource(R.drawable.btn_slider_normal);
            if(k==0)
                ll.addView(dots[k],params2);
            else
                ll.addView(dots[k],params1);

        }
        dotview.addView(ll);
        // an empty category has no dot to select
        if(pos>=0 && pos<siz)
            dots[pos].setImageResource(R.drawable.btn_slider_selected);
    }

    /**
     * Sets every dot to normal and then selects pos. If dots is null or pos is out of range, the
     * exception is swallowed; in the out-of-range case all dots are left unselected.
     */
    void changeDot(int pos){
        try
        {
            for(int k=0; k<dots.length;k++){
                dots[k].setImageResource(R.drawable.btn_slider_normal);
            }
            dots[pos].setImageResource(R.drawable.btn_slider_selected);
        }
        catch (Exception e)
        {}
    }

    /**
     * Updates the shown service details and the selected dot when the page changes.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Position is the index of the newly selected page. Details are updated before the dot,
        // and the dot update is skipped only if setPriceAndMinutes throws past its own catch.
        @Override
        public void onPageSelected(int Position) {
            setPriceAndMinutes(Position);
            changeDot(Position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    /**
     * Both views are hidden first so that a JSON parse failure, which is thrown to the caller,
     * leaves neither of them shown.
     */
    private void jsonLoadCart(String data) throws JSONException {


        cartLayout.setVisibility(View.GONE);
        shakeImage.setVisibility(View.GONE);

        Gson gson = new Gson();
        // An empty string gives a null user_cart, which the catch below turns into the shake-icon
        // state.
        user_cart = gson.fromJson(data.toString(), UserCartData.class);

        try {
            // A non-empty cart shows its item count on the badge, so two items show "2". An empty
            // list shows the shake icon instead.
            if(user_cart.getCart_data().size()>0)
            {
               cart_count.setText(""+user_cart.getCart_data().size());
                cartLayout.setVisibility(View.VISIBLE);
                shakeImage.setVisibility(View.GONE);
            }
            else
            {
                cartLayout.setVisibility(View.GONE);
                shakeImage.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            cartLayout.setVisibility(View.GONE);
            shakeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a blocking loading box, then posts the add-to-cart request with the access token,
     * service id, price, category, duration and cart id. The loading box is stopped in both
     * callbacks.
     */
    public void addToCart(String serviceid,String price, String time,String type) {

        Data1.loading_box(getActivity(), "Loading...", false);
        int cartId=0;
        // Reuses the cart id of the cached cart when it is above 0. A missing cart or id makes the
        // id 0.
        try
        {
            if(user_cart.getCart_id()>0){
                cartId=user_cart.getCart_id();
            }
        }
        catch(Exception e){
            cartId=0;
        }

        RestClient.getApiService().add_to_cart(Prefs.with(getActivity()).getString(SharedPreferencesName.ACCESSTOKEN, ""),
                serviceid, price, ""+ type, time,""+cartId,new Callback<String>() {

                    @Override
                    public void success(String serverResponse, Response response) {
                        // The loading box is stopped before the activity check, so it is closed
                        // even when the fragment has already been detached.
                        Data1.loading_box_stop();
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject data = new JSONObject(serverResponse);
                            // When status is true, the returned cart text is saved to the CART
                            // preference and then reloaded through jsonLoadCart to refresh the
                            // badge. Book is enabled again and the server message is shown. A
                            // false status leads to none of these steps.
                            if (data.getBoolean("status")) {

                                JSONObject jsonData = data.getJSONObject("data");
                                Prefs.with(getActivity()).save(SharedPreferencesName.CART, jsonData.getString("cart"));
                                try {
                                    jsonLoadCart(Prefs.with(getActivity()).getString(SharedPreferencesName.CART, ""));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                book.setEnabled(true);
                                Data1 dd = new Data1();
                                Data1.ToastActivity toast = dd.new ToastActivity();
                                toast.getCustomToast(getActivity(), jsonData.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the response is not JSON or lacks "status", "data",
                            // "cart" or "message". getActivity() was checked above.
                            Toast.makeText(getActivity(), "Unable to add product\n Please try again", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {


                        Data1.loading_box_stop();
                        if (getActivity() == null) {
                            return;
                        }
                        // Any network or HTTP error shows this toast. Book is not re-enabled here.
                        Toast.makeText(getActivity(), "There is some problem Please try again.", Toast.LENGTH_SHORT).show();

                    }
                });


    }

    /**
     * Writes the same c_frag value of 6 that onCreateView sets.
     */
    public void update() {
        SharedPreferencesName.c_frag=6;
    }

}
