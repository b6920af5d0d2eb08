/*
 * Binds each entry of a UserCartData cart list to a read-only row showing service name, quantity,
 * total time and total price. Both the row count and the row contents read cart.getCart_data() at
 * call time, so changes to that list appear once the list asks for views again. A row is inflated
 * and set up only once, then reused through a ViewHolder kept in the view's tag, and later binds
 * only refill the texts.
 */
package com.brirovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.font.Fonts;
import com.brirovik.font.Fonts.TypefaceType;
import com.brirovik.models.UserCartData;

import rmn.androidscreenlibrary.ASSL;

public class AdapterCart extends BaseAdapter {

	Context myc;
	private LayoutInflater inflater;
	/**
	 * Shared by every getView call, so it holds the holder of whichever row was bound last, not a
	 * per-row value.
	 */
	ViewHolder viewHolder = null;
	UserCartData cart;
	int variant = 0;

	public AdapterCart(Context context, UserCartData cart, int v) {
		this.myc = context;
		this.cart = cart;
		inflater = LayoutInflater.from(context);
		variant = v;
	}

	@Override
	public int getCount() {

		// The size is read from the live cart list on each call, not copied in the constructor.
		return cart.getCart_data().size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public int pos;
		TextView service_name, service_qty, service_time, service_price;
		public RelativeLayout container;


	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {

		View view = convertview;
		// Only a fresh row is inflated, has its views looked up and gets its fonts; a recycled row
		// skips all of that and takes back the holder stored in its tag.
		if (convertview == null) {

			view = inflater.inflate(R.layout.user_cart_items, null);
			viewHolder = new ViewHolder();

			viewHolder.container = (RelativeLayout) view
					.findViewById(R.id.container);
			viewHolder.service_name = (TextView) view
					.findViewById(R.id.service);
			viewHolder.service_qty = (TextView) view.findViewById(R.id.qty);
			viewHolder.service_time = (TextView) view.findViewById(R.id.time);
			viewHolder.service_price = (TextView) view.findViewById(R.id.cost);
			
			
			viewHolder.service_name.setTypeface(Fonts.GetTypeface(myc, TypefaceType.Light));
			viewHolder.service_qty.setTypeface(Fonts.GetTypeface(myc, TypefaceType.Light));
			viewHolder.service_time.setTypeface(Fonts.GetTypeface(myc, TypefaceType.Light));
			viewHolder.service_price.setTypeface(Fonts.GetTypeface(myc, TypefaceType.Light));
			
		
			// The container gets a fixed width of 720 and wrap-content height before ASSL.DoMagic
			// is applied to it.
			viewHolder.container.setLayoutParams(new AbsListView.LayoutParams(720,
					AbsListView.LayoutParams.WRAP_CONTENT));
			 ASSL.DoMagic(viewHolder.container);

			view.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// pos and the container tag are set on every bind because a recycled holder may still
		// carry the position of the row it showed before.
		viewHolder.pos = position;
		viewHolder.container.setTag(viewHolder);

		// Time is per-unit service time times quantity: 30 with quantity 3 shows "90". Price is
		// shown as the stored total and is not recomputed here.
		int t = cart.getCart_data().get(position).getService_time();

		viewHolder.service_time
				.setText(("" + (t * cart.getCart_data().get(position)
						.getQuantity())));
		viewHolder.service_price.setText(""
				+ cart.getCart_data().get(position).getService_total_price());
		viewHolder.service_qty.setText(""
				+ cart.getCart_data().get(position).getQuantity());

		// Concatenating with an empty string turns the value into text, so a null name shows as
		// "null" rather than throwing.
		viewHolder.service_name.setText(""
				+ cart.getCart_data().get(position).getService_name());

		return view;
	}

}
