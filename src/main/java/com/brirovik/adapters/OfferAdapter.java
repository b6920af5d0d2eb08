/*
 * Lists offers from five parallel string lists, where the same index in title, description, price,
 * services and code describes one offer. Only the title and description are displayed. The other
 * three are used when a row's book button is tapped, and are passed to the Offers fragment found
 * under the tag "offers" in the hosting MainActivity. The row count comes from the title list, so
 * every other list must be at least that long for getView or the click to work.
 */
package com.brirovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovik.MainActivity;
import com.brirovik.R;
import com.brirovik.font.Fonts;
import com.brirovik.font.Fonts.TypefaceType;
import com.brirovik.fragments.Offers;

import java.util.List;

import rmn.androidscreenlibrary.ASSL;

/**
 * Adapter for the list of offers, each with a button to book it
 */
public class OfferAdapter extends BaseAdapter {

	Context myc;
	private LayoutInflater inflater;
	/**
	 * Shared by every getView call, so it holds the holder of the row bound last.
	 */
	ViewHolder viewHolder = null;
	List<String> package_title;
	List<String> package_desc;
	List<String> pk_services;
	List<String> pk_Price;
	List<String> pk_code;
	/**
	 * Arguments arrive in the order title, description, price, services, code, so callers must
	 * pass price before services.
	 */
	public OfferAdapter(Context context, List<String> title,
			List<String> desc,List<String> price,List<String> services,List<String> code) {
		this.myc = context;
		this.package_title = title;
		this.package_desc = desc;
		this.pk_services=services;
		this.pk_Price=price;
		this.pk_code=code;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return package_title.size();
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
		TextView offer_title, offer_desc;
		Button book_btn;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup arg2) {

		View view = convertview;
		// Only a fresh row is inflated, given fonts and sized; a recycled row takes its holder
		// back from its tag.
		if (convertview == null) {

			view = inflater.inflate(R.layout.package_items, null);

			viewHolder = new ViewHolder();

			viewHolder.container = (RelativeLayout) view
					.findViewById(R.id.container);
			viewHolder.offer_desc = (TextView) view
					.findViewById(R.id.offer_desc);
			viewHolder.offer_title = (TextView) view
					.findViewById(R.id.offer_title);

			viewHolder.book_btn = (Button) view.findViewById(R.id.book);
			
			//set fonts
			viewHolder.offer_desc.setTypeface(Fonts.GetTypeface(myc, TypefaceType.Light));
			// The title and the button use the Book face, while the description above uses Light.
			viewHolder.offer_title.setTypeface(Fonts.GetTypeface(myc, TypefaceType.Book));
			viewHolder.book_btn.setTypeface(Fonts.GetTypeface(myc, TypefaceType.Book));
			
			//do magic
			viewHolder.container.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			ASSL.DoMagic(viewHolder.container);

			view.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Reset on every bind so a reused holder does not keep the position of the row it showed
		// before.
		viewHolder.pos = position;
		viewHolder.container.setTag(viewHolder);

		viewHolder.offer_title.setText(""
				+ package_title.get(position));
		viewHolder.offer_desc.setText("" + package_desc.get(position));
		

		// The listener is replaced on each bind and captures the current position, so a recycled
		// button books the offer it now shows.
		viewHolder.book_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Offers offers = (Offers) ((MainActivity) myc)
						.getSupportFragmentManager().findFragmentByTag(
								"offers");

				// An empty services string books with "" and flag 0, and any other string is
				// passed as is with flag 1. For example, services "A,B" calls BookPackage(price,
				// code, "A,B", 1).
				if(pk_services.get(position).length()==0){
				offers.BookPackage(pk_Price.get(position), pk_code.get(position),"",0);
				}
				else{
					offers.BookPackage(pk_Price.get(position), pk_code.get(position),pk_services.get(position),1);
				}

			}
		});

		return view;
	}

}
