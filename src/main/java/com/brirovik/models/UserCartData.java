/*
 * Gson model of a checkout cart that combines its CartItems list with amounts, credit and promo
 * details, timing, status and address. Fields and accessors are interleaved in the source. Gson
 * maps each field by its @SerializedName key, so the order of declarations has no effect.
 */
package com.brirovik.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserCartData {



    /**
     * Read from the cart_item key; it stays null when that key is absent.
     */
    @SerializedName("cart_item")
    List<CartItems> cart_data;

    @SerializedName("cart_id")
    int cart_id;

    public int getCart_id() {
        return cart_id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    /**
     * Money values here are doubles, so absent numeric keys decode as 0.0, and sums carry binary
     * rounding: 0.1 + 0.2 gives 0.30000000000000004.
     */
    @SerializedName("total_price")
    double total_price;

    public double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(double total_price) {
        this.total_price = total_price;
    }

    public List<CartItems> getCart_data() {
        return cart_data;
    }

    public void setCart_data(List<CartItems> cart_data) {
        this.cart_data = cart_data;
    }

    /**
     * credits, used_credits and remaining_price are separate server keys, and nothing in this
     * class computes one from another.
     */
    @SerializedName("credits")
    double credits;

    public double getPromo_code_discount_price() {
        return promo_code_discount_price;
    }

    public void setPromo_code_discount_price(double promo_code_discount_price) {
        this.promo_code_discount_price = promo_code_discount_price;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }
    /**
     * Declared after its accessors; the position matters neither to Java nor to Gson.
     */
    @SerializedName("promo_code_discount_price")
            double promo_code_discount_price;
    @SerializedName("promo_code")
    String promo_code;

    public double getCredits() {
        return credits;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }
    @SerializedName("used_credits")
    double used_credits;

    public double getUsed_credits() {
        return used_credits;
    }

    public void setUsed_credits(double used_credits) {
        this.used_credits = used_credits;
    }

    /**
     * The JSON key is total_service_time while the field is total_time, and the value is kept as
     * text.
     */
    @SerializedName("total_service_time")
    String total_time;

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    /**
     * remaining_price comes straight from the response and is not derived here.
     */
    @SerializedName("remaining_price")
    double remaining_price;

    public double getRemaining_price() {
        return remaining_price;
    }

    public void setRemaining_price(double remaining_price) {
        this.remaining_price = remaining_price;
    }

    @SerializedName("local_start_time")
    String local_start_time;

    /**
     * status is an int, so it is 0 when the key is missing.
     */
    @SerializedName("status")
    int status;



    public String getLocal_start_time() {
        return local_start_time;
    }

    public void setLocal_start_time(String local_start_time) {
        this.local_start_time = local_start_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    @SerializedName("address")
    String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
