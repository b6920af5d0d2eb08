package com.brirovik.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.brirovik.font.Fonts;

/**
 * A NumberPicker (SetDate's day, hour, minute and AM/PM wheels) that writes its values in the
 * app's font.
 */
public class ExtendedNumberPicker extends NumberPicker {

    /**
     * This is the constructor that layout inflation uses; the picker is only built from XML.
     */
    public ExtendedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * NumberPicker adds its text field while it is built, and then draws the wheel with that
     * field's typeface, so the font is set here.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only the text field changes; other children keep their look.
        if (child instanceof EditText) {
            ((EditText) child).setTypeface(Fonts.GetTypeface(getContext(), Fonts.TypefaceType.Light));
        }
    }
}
