package com.brirovik.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one service of a booking; only its name is shown.
 */
public class BookedCartItems {

    /**
     * The only key read from each cart_item entry of a booking.
     */
    @SerializedName("service_name")
    String service_name;

    public String getService_name() {
        return service_name;
    }
}
