/*
 * Binds each upcoming booking to a card row in a list. setHomeData replaces the bound list and
 * refreshes. getView then inflates a row or reuses one, fills in the address, converted start
 * time, remaining price and status, and fills a nested list with the service names from the
 * booking's cart. Rows are reused through a ViewHolder kept as the row's tag, and the adapter also
 * holds the most recently bound holder in a shared field. Tapping a card finds the fragment tagged
 * "bookings" in the hosting MainActivity and passes it that booking's cart id, so the adapter only
 * works inside that activity.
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
import com.brirovik.fragments.MyBookings;
import com.brirovik.models.BookedCartItems;
import com.brirovik.models.Upcoming;
import com.brirovik.utils.Data1;

import java.util.ArrayList;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class UpcomingBookingAdapter extends BaseAdapter {

	/**
	 * Null until setHomeData runs, so the list must not ask for a count before then.
	 */
	ArrayList<Upcoming> data;

	/**
	 * Shared by all rows: it holds whichever row was bound or clicked last, not a per-row holder.
	 */
	ViewHolder viewHolder = null;

	private LayoutInflater inflater = null;
	Context context;
	int[] check;

	public UpcomingBookingAdapter(Context context) {
		inflater = LayoutInflater.from(context);

		this.context = context;
	}

	public void setHomeData(List<Upcoming> list) {
		// The list must really be an ArrayList or this cast throws ClassCastException; it is kept
		// by reference, so later changes to the caller's list show up here.
		data = (ArrayList<Upcoming>) list;
		check = new int[data.size()];

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// With no row to recycle, inflate one, look up each child view once, set fonts and sizing,
		// and store the holder as the tag so later binds skip this work.
		if (vi == null) {
			vi = inflater.inflate(R.layout.booking_item, null);
			viewHolder = new ViewHolder();

			viewHolder.container = (RelativeLayout) vi
					.findViewById(R.id.container);
			viewHolder.datelable = (TextView) vi.findViewById(R.id.datelable);
			viewHolder.cartItemsList = (ListView) vi
					.findViewById(R.id.cartItemsList);

			viewHolder.statuslable = (TextView) vi
					.findViewById(R.id.statuslable);
			viewHolder.locationlable = (TextView) vi
					.findViewById(R.id.lablelocation);
			viewHolder.costlable = (TextView) vi.findViewById(R.id.costlable);
			viewHolder.servicelable = (TextView) vi
					.findViewById(R.id.service_lable);
			viewHolder.dateText = (TextView) vi.findViewById(R.id.dateTxt);
			viewHolder.locationText = (TextView) vi
					.findViewById(R.id.locationTxt);
			viewHolder.costText = (TextView) vi.findViewById(R.id.costTxt);
			viewHolder.statusText = (TextView) vi.findViewById(R.id.statusTxt);
			viewHolder.tapview = (RelativeLayout) vi.findViewById(R.id.moreoffer);
			viewHolder.titleTOtap = (TextView) vi.findViewById(R.id.taptxt);

			viewHolder.datelable.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Light));
			viewHolder.statuslable.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Light));
			viewHolder.locationlable.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Light));
			viewHolder.costlable.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Light));
			viewHolder.servicelable.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Light));
			viewHolder.dateText.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Light));
			viewHolder.locationText.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Light));
			viewHolder.costText.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Light));
			viewHolder.statusText.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Light));
			viewHolder.titleTOtap.setTypeface(Fonts.GetTypeface(context,
					Fonts.TypefaceType.Book));
			// The row gets a fixed width and wraps its content height.
			viewHolder.container.setLayoutParams(new AbsListView.LayoutParams(666,AbsListView.LayoutParams.WRAP_CONTENT));
			ASSL.DoMagic(viewHolder.container);
			vi.setTag(viewHolder);
		} else {
			// A recycled row still shows the previous booking, so every field below is rebound on
			// each call.
			viewHolder = (ViewHolder) vi.getTag();

		}

		viewHolder.locationText.setText(data.get(position).getAddress());
		// The click handler reads the holder back from this tag.
		viewHolder.container.setTag(viewHolder);

		String time=Data1.timeZoneConverterReverse(data.get(position).getLocal_start_time());
		viewHolder.dateText.setText(time);
		// The int cast truncates the price, e.g. 499.9 shows as Rs.499.
		viewHolder.costText.setText("Rs." +(int) data.get(position).getRemaining_price());
		// Status is stored as a string and parsed here, so a non-numeric status throws
		// NumberFormatException.
		viewHolder.statusText.setText(""+Data1.statusString(Integer.valueOf(data.get(position).getStatus())));
		viewHolder.titleTOtap.setText("Tap to view details/cancel booking");

		// Cart data must be non-null; each entry adds its service name, in order, to the nested
		// list.
		List<BookedCartItems> cartItems = data.get(position).getCart_data();

		List<String> serviceNames = new ArrayList<String>();
		for (int i = 0; i < cartItems.size(); i++) {
			serviceNames.add(cartItems.get(i).getService_name());
		}

		// A fresh adapter is built on every bind, so a recycled row's nested list shows only this
		// booking's services.
		SpinnerAdaptar2 itemsAdapter = new SpinnerAdaptar2(context,serviceNames);
		viewHolder.cartItemsList.setAdapter(itemsAdapter);

		// Keep the enclosing list from stealing touches so the nested list can scroll
		viewHolder.cartItemsList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent()
						.requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the event to the nested list's own touch handling.
				return false;
			}});

		// Replaced on each bind, so the captured position always belongs to the booking the row
		// currently shows.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewHolder = (ViewHolder) v.getTag();

				// The context must be a MainActivity and a fragment tagged "bookings" must exist;
				// otherwise this throws ClassCastException or NullPointerException.
				MyBookings fragThis = (MyBookings) ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("bookings");
				fragThis.APIbookingDetail(true, false, data.get(position).getCart_id());
			}
		});

		return vi;
	}

	/**
	 * Caches a row's child views; one is created per inflated row and stored in its tag.
	 */
	static class ViewHolder {
		public RelativeLayout container,tapview;
		public ListView cartItemsList;
		public TextView datelable, locationlable, costlable, servicelable,
				dateText, locationText, costText, statusText,statuslable,titleTOtap;

	}

}
