/*
 * Feeds a string array to a spinner or list, showing each entry as the hint of a Light-font
 * TextView from the spinneradapter layout. A passed-in view is reused, and a new one is inflated
 * only when none is given.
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

public class SpinnerAdaptar extends BaseAdapter {

	Context myc;
	String[] names;
	String url = null;

	public SpinnerAdaptar(Context c, String[] name) {
		myc = c;
		names = name;
	}

	@Override
	public int getCount() {
		// The count is one less than the array length, so the last element is never shown: a
		// three-entry array gives rows for indexes 0 and 1.
		return names.length - 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		if (v == null) {
			v = ((LayoutInflater) myc.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.spinneradapter, null);
		}

		TextView name = (TextView) v.findViewById(R.id.text);
		name.setTypeface(Fonts.GetTypeface(myc, TypefaceType.Light));
		// The entry is set as a hint, so it appears in the hint colour and the TextView's own text
		// stays empty.
		name.setHint(names[pos]);

		return v;
	}
}
