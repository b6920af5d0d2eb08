/*
 * Holds one past booking as Gson fills it; the getters only hand back the stored values. Status is
 * an int, the type Data1.statusString takes, where Upcoming keeps it as text.
 */
package com.brirovik.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one past booking in my_booking_cart's data.past.
 */
public class Past {

    @SerializedName("cart_id")
    int cart_id;

    @SerializedName("address")
    String address;

    /**
     * UTC "yyyy-MM-dd HH:mm:ss"; the adapter converts it to local time.
     */
    @SerializedName("local_start_time")
    String local_start_time;

    /**
     * A double, so fractional amounts survive, unlike CartItems' int prices.
     */
    @SerializedName("remaining_price")
    double remaining_price;

    @SerializedName("status")
    int status;

    /**
     * Has no initializer, so it stays null when "cart_item" is missing, unlike DataBooking's
     * lists.
     */
    @SerializedName("cart_item")
    List<BookedCartItems> cart_data;

    public int getCart_id() {
        return cart_id;
    }

    public String getAddress() {
        return address;
    }

    public String getLocal_start_time() {
        return local_start_time;
    }

    public double getRemaining_price() {
        return remaining_price;
    }

    public int getStatus() {
        return status;
    }

    public List<BookedCartItems> getCart_data() {
        return cart_data;
    }
}
