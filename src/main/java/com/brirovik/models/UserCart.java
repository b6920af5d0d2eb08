/*
 * Gson model of a user cart: its id, its total price as text and its CartData items.
 */
package com.brirovik.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserCart {
    @SerializedName("cart_id")
    int cart_id;

    public int getCart_id() {
        return cart_id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    /**
     * total_price is a String here, unlike the double in UserCartData, so the value keeps the text
     * form the server sent.
     */
    @SerializedName("total_price")
    String total_price;

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    /**
     * Mapped from "cart_item"; with no initializer, it stays null when the key is absent.
     */
    @SerializedName("cart_item")
    List<CartData> cart_data;

    public List<CartData> getCart_data() {
        return cart_data;
    }

    public void setCart_data(List<CartData> cart_data) {
        this.cart_data = cart_data;
    }

}
