package com.brirovik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the my_booking_cart body.
 */
public class ExampleBooking {

    @Expose
    @SerializedName("data")
    private DataBooking data;

    /**
     * @return The data
     */
    public DataBooking getData() {
        // Null when the body has no "data" key.
        return data;
    }

}
