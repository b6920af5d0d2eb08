/*
 * Adapts a list of strings for an Android adapter view: the count and items come straight from the
 * held list, an item's id is its position, and each row shows its string in the light typeface.
 */
package com.brirovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirovik.R;
import com.brirovik.font.Fonts;
import com.brirovik.font.Fonts.TypefaceType;

import java.util.List;

/**
 * Lists a booking's service names, one row each; unlike SpinnerAdaptar every entry is a row.
 */
public class SpinnerAdaptar2 extends BaseAdapter {

	Context myc;
	/**
	 * Kept by reference, so changes to the caller's list show after the next redraw.
	 */
	List<String> names;

	public SpinnerAdaptar2(Context c, List<String> name) {
		myc = c;
		names = name;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		// Inflates the row only when no recycled view is passed; a recycled row is refilled below,
		// so its text always matches the new position.
		if (v == null) {
			v = ((LayoutInflater) myc.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.spinneradapter_new, null);
		}

		TextView name = (TextView) v.findViewById(R.id.text);
		name.setTypeface(Fonts.GetTypeface(myc, TypefaceType.Light));
		name.setText(names.get(pos));

		return v;
	}
}
