/*
 * Shows past bookings. Each row holds the address, the converted start time, the remaining price
 * in rupees, the status text and a nested list of the booked service names. Data arrives through
 * setHomeData, which must run before the list first asks for a count, because data starts out
 * null. Tapping a row asks the MyBookings fragment tagged "bookings" for that booking's details by
 * cart id. The nested ListView gets a new SpinnerAdaptar2 on each bind and takes touch events from
 * its parent.
 */
package com.brirovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.MainActivity;
import com.brirovik.R;
import com.brirovik.font.Fonts;
import com.brirovik.font.Fonts.TypefaceType;
import com.brirovik.fragments.MyBookings;
import com.brirovik.models.BookedCartItems;
import com.brirovik.models.Past;
import com.brirovik.utils.Data1;

import java.util.ArrayList;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class PastBookingAdapter  extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    protected int editPosition;
    protected ViewHolder viewHolder1;
    int pos;
    int[] check;
    ArrayList<Past> data;
    /**
     * Shared by all binds and also written by the row click listener, so it holds whichever holder
     * was used last.
     */
    ViewHolder viewHolder = null;

    public PastBookingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }






    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList or a ClassCastException is
     * thrown. check is resized to the new size, and notifyDataSetChanged makes the list rebind its
     * rows.
     */
    public void setHomeData(List<Past> data) {
        this.data = (ArrayList<Past>) data;
        check = new int[this.data.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the Past record itself.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        return data.size();
    }

    static class ViewHolder {
        public RelativeLayout container;
        public TextView statuslable;
        public TextView locationlable;
        public TextView costlable;
        public TextView servicelable;
        public TextView statusText;
        public TextView locationText;
        public TextView costText;
        public TextView datelable;
        public TextView dateText;
        public TextView titleTOtap;
        public RelativeLayout tapview;
        public ListView  cartItemsList;

    }

    @Override
    public View getView(final int position, View convertview, ViewGroup arg2) {
        View view = convertview;
        // Only a fresh row is inflated, has its fourteen views looked up and gets fonts and
        // sizing; a recycled row reuses the holder from its tag.
        if (convertview == null) {

            view = inflater.inflate(R.layout.booking_item, null);

            viewHolder = new ViewHolder();
            viewHolder.container = (RelativeLayout) view.findViewById(R.id.container);
            viewHolder.datelable = (TextView) view.findViewById(R.id.datelable);
            viewHolder.cartItemsList =  (ListView) view.findViewById(R.id.cartItemsList);
            viewHolder.statuslable = (TextView) view.findViewById(R.id.statuslable);
            viewHolder.locationlable = (TextView) view.findViewById(R.id.lablelocation);
            viewHolder.costlable = (TextView) view.findViewById(R.id.costlable);
            viewHolder.servicelable = (TextView) view.findViewById(R.id.service_lable);
            viewHolder.tapview = (RelativeLayout) view.findViewById(R.id.moreoffer);
            viewHolder.titleTOtap = (TextView) view.findViewById(R.id.taptxt);
            viewHolder.dateText = (TextView) view.findViewById(R.id.dateTxt);
            viewHolder.locationText = (TextView) view.findViewById(R.id.locationTxt);
            viewHolder.costText = (TextView) view.findViewById(R.id.costTxt);
            viewHolder.statusText = (TextView) view.findViewById(R.id.statusTxt);

            viewHolder.datelable.setTypeface(Fonts.GetTypeface(context, TypefaceType.Light));
            viewHolder.statuslable.setTypeface(Fonts.GetTypeface(context, TypefaceType.Light));
            viewHolder.locationlable.setTypeface(Fonts.GetTypeface(context, TypefaceType.Light));
            viewHolder.costlable.setTypeface(Fonts.GetTypeface(context, TypefaceType.Light));
            viewHolder.servicelable.setTypeface(Fonts.GetTypeface(context, TypefaceType.Light));
            viewHolder.titleTOtap.setTypeface(Fonts.GetTypeface(context, TypefaceType.Book));
            viewHolder.dateText.setTypeface(Fonts.GetTypeface(context, TypefaceType.Light));
            viewHolder.locationText.setTypeface(Fonts.GetTypeface(context, TypefaceType.Light));
            viewHolder.costText.setTypeface(Fonts.GetTypeface(context, TypefaceType.Light));
            viewHolder.statusText.setTypeface(Fonts.GetTypeface(context, TypefaceType.Light));
            // The container gets a fixed width of 666 and wrap-content height before ASSL.DoMagic
            // is applied.
            viewHolder.container.setLayoutParams(new AbsListView.LayoutParams(666, AbsListView.LayoutParams.WRAP_CONTENT));
            ASSL.DoMagic(viewHolder.container);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every text view is written on each bind, so nothing from a recycled row's previous
        // booking stays visible.
        viewHolder.locationText.setText(data.get(position).getAddress());
        // The container carries the holder as its tag so the click listener below can read it back
        // from the tapped view.
        viewHolder.container.setTag(viewHolder);
        // The start time passes through Data1.timeZoneConverterReverse, and its result is shown as
        // the date text.
        String time = Data1.timeZoneConverterReverse(data.get(position).getLocal_start_time());
        viewHolder.dateText.setText(time);
        // The cast to int cuts off any fraction, so a remaining price of 499.75 shows as "Rs.499".
        viewHolder.costText.setText("Rs."+(int)data.get(position).getRemaining_price());
        viewHolder.statusText.setText(""+ Data1.statusString(data.get(position).getStatus()));
        viewHolder.titleTOtap.setText("Tap to view details");
        
        // Only the service names are taken from the booked cart items, and an empty cart gives an
        // empty nested list.
        List<BookedCartItems> BookedCartItems =data.get(position).getCart_data();
        List<String> BookedCartItemsData = new ArrayList<String>();
        for(int i=0;i<BookedCartItems.size();i++){
        	BookedCartItemsData.add(BookedCartItems.get(i).getService_name());
        	
        }
        
        // A new adapter is built on each bind, so the nested list matches this row's booking even
        // when the row view is recycled.
        SpinnerAdaptar2 itemsAdapter = new SpinnerAdaptar2(context,BookedCartItemsData);
        viewHolder.cartItemsList.setAdapter(itemsAdapter);
        
        viewHolder.cartItemsList.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the nested ListView's own handling, so it
                // still scrolls and reacts to taps.
                return false;
            }
        });
        
        // The listener captures position, so a tap asks for details of the booking shown now, not
        // the one the recycled row first held.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder = (ViewHolder) v.getTag();

                MyBookings myBookings = (MyBookings) ((MainActivity) context)
                        .getSupportFragmentManager().findFragmentByTag("bookings");
                // The cart id of the tapped booking is passed to MyBookings.APIbookingDetail,
                // together with two false flags.
                myBookings.APIbookingDetail(false, false, data.get(position).getCart_id());

            }
        });

   
        return view;
    }


}
