package com.brirovik.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input filters that limit what can be typed into a field.
 */
public class Validation {

    public enum TextType {
        PhoneNumber
    }

    private static final int PHONE_DIGITS = 10;

    /**
     * Digits only, at most ten. Text set or pasted with more (e.g. a stored "+919876543210")
     * keeps its last ten digits, the number without the country code.
     */
    private final InputFilter phoneFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder digits = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (Character.isDigit(source.charAt(i))) {
                    digits.append(source.charAt(i));
                }
            }
            // Free places once the replaced range is taken out. With 8 digits kept and nothing
            // selected, room is 2, so typing "123" keeps "23".
            int room = PHONE_DIGITS - (dest.length() - (dend - dstart));
            if (room <= 0) {
                return "";
            }
            if (digits.length() > room) {
                digits.delete(0, digits.length() - room);
            }
            // Equal lengths mean every character was a digit and none was cut.
            if (digits.length() == end - start) {
                // Nothing dropped: keep the source as it is.
                return null;
            }
            return digits.toString();
        }
    };

    public void setValidationFilter(TextType type, EditText editText) {
        switch (type) {
            case PhoneNumber:
                // setFilters replaces the field's other filters, such as a maxLength set in XML.
                editText.setFilters(new InputFilter[]{phoneFilter});
                break;
        }
    }
}
