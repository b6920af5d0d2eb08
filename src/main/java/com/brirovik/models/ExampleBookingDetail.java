package com.brirovik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the cart_item_details body of an ongoing booking; nothing reads it yet.
 */
public class ExampleBookingDetail {

    /**
     * Gson fills it by reflection; the class has no getter.
     */
    @Expose
    @SerializedName("data")
    private DataBookingDetail data;

}
