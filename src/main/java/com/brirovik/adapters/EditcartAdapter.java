/*
 * Shows the cart as editable rows, each with service name, quantity, time in minutes, price in
 * rupees and two image buttons that raise or lower the quantity. The adapter never changes the
 * cart itself. The buttons look up the fragment tagged "EditCart" through the hosting MainActivity
 * and pass it the row's position, the new quantity, the service id and the service name through
 * addReduceQty. The context given to the constructor must therefore be that MainActivity, and the
 * fragment must be added under that tag, or the cast or the call fails.
 */
package com.brirovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.MainActivity;
import com.brirovik.R;
import com.brirovik.font.Fonts;
import com.brirovik.font.Fonts.TypefaceType;
import com.brirovik.fragments.EditCart;
import com.brirovik.models.UserCartData;

import rmn.androidscreenlibrary.ASSL;

public class EditcartAdapter extends BaseAdapter {

	Context myc;
	private LayoutInflater inflater;
	/**
	 * Shared by every getView call, so it points at the holder of the row bound last.
	 */
	ViewHolder viewHolder = null;
	UserCartData cart;

	public EditcartAdapter(Context context, UserCartData cart) {
		this.myc = context;
		this.cart = cart;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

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
		public RelativeLayout container;
		TextView service_name, service_qty, service_time, service_price;
		ImageView red, add;

	}

	@Override
	public View getView(final int position, View convertview, ViewGroup arg2) {
		
		View view = convertview;
		// Only a new row is inflated and set up; a recycled row gets its holder back from the tag
		// set below.
		if (convertview == null) {

			view = inflater.inflate(R.layout.edit_cart_items, null);
			viewHolder = new ViewHolder();

			viewHolder.container = (RelativeLayout) view
					.findViewById(R.id.container);
			viewHolder.service_name = (TextView) view
					.findViewById(R.id.service);
			viewHolder.service_qty = (TextView) view.findViewById(R.id.qty);
			viewHolder.service_time = (TextView) view
					.findViewById(R.id.Minutes);
			viewHolder.service_price = (TextView) view.findViewById(R.id.price);

			viewHolder.red = (ImageView) view.findViewById(R.id.red);
			viewHolder.add = (ImageView) view.findViewById(R.id.add);

			viewHolder.service_name.setTypeface(Fonts.GetTypeface(myc,
					TypefaceType.Light));
			viewHolder.service_qty.setTypeface(Fonts.GetTypeface(myc,
					TypefaceType.Light));
			viewHolder.service_time.setTypeface(Fonts.GetTypeface(myc,
					TypefaceType.Light));
			viewHolder.service_price.setTypeface(Fonts.GetTypeface(myc,
					TypefaceType.Light));

			viewHolder.container.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			ASSL.DoMagic(viewHolder.container);

			view.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Refreshed on every bind because a recycled holder may still hold the position of its
		// previous row.
		viewHolder.pos = position;
		viewHolder.container.setTag(viewHolder);

		int t = cart.getCart_data().get(position).getService_time();

		// Multiplication happens before string concatenation, so quantity 2 and time 45 show "90
		// Mins" rather than the digits side by side.
		viewHolder.service_time.setText(cart.getCart_data().get(position)
				.getQuantity()
				* t + " Mins");
		viewHolder.service_price.setText("Rs."
				+ cart.getCart_data().get(position).getService_total_price());
		viewHolder.service_qty.setText(""
				+ cart.getCart_data().get(position).getQuantity());

		viewHolder.service_name.setText(""
				+ cart.getCart_data().get(position).getService_name());

		// Listeners are replaced on every bind, so a recycled row's buttons act on the position it
		// shows now, captured through the final position parameter.
		viewHolder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The quantity is read from the cart list at click time, not at bind time, and one
				// is added: quantity 3 sends 4.
				int quantity = cart.getCart_data().get(position).getQuantity();

				EditCart editCart = (EditCart) ((MainActivity) myc)
						.getSupportFragmentManager().findFragmentByTag(
								"EditCart");

				editCart.addReduceQty(position, quantity + 1, cart.getCart_data()
						.get(position).getService_id(), cart.getCart_data()
						.get(position).getService_name());

			}
		});

		viewHolder.red.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int quantity = cart.getCart_data().get(position).getQuantity();
				// Lowering happens only from a positive quantity, so the value sent never drops
				// below zero. A tap at 0 does nothing, and a tap at 1 sends 0.
				if (quantity > 0) {
					EditCart editCart = (EditCart) ((MainActivity) myc)
							.getSupportFragmentManager().findFragmentByTag(
									"EditCart");

					editCart.addReduceQty(position, quantity - 1, cart
							.getCart_data().get(position).getService_id(), cart
							.getCart_data().get(position).getService_name());
				}

			}
		});

		return view;
	}

}
