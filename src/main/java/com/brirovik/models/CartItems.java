package com.brirovik.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one line of a cart. "id" names the line (sent back as "id@qty" by EditCart),
 * not the service.
 */
public class CartItems {

    @SerializedName("id")
    int id;

    @SerializedName("service_id")
    int service_id;

    @SerializedName("service_name")
    String service_name;

    @SerializedName("quantity")
    int quantity;

    /**
     * Minutes for one unit.
     */
    @SerializedName("service_time")
    int service_time;

    /**
     * Price of one unit.
     */
    @SerializedName("service_price")
    int service_price;

    /**
     * Kept apart from quantity: setQuantity leaves it unchanged, so whoever changes one sets both.
     */
    @SerializedName("service_total_price")
    int service_total_price;

    public int getId() {
        return id;
    }

    public int getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Changes only this local copy; nothing is sent to the server here.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getService_time() {
        return service_time;
    }

    public int getService_price() {
        return service_price;
    }

    public int getService_total_price() {
        return service_total_price;
    }

    public void setService_total_price(int service_total_price) {
        this.service_total_price = service_total_price;
    }
}
