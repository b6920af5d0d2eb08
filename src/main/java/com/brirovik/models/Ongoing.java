/*
 * Gson model of one ongoing booking cart, with its start time, address, id, price, status and
 * booked items, plus a helper that joins service names.
 */
package com.brirovik.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ongoing {

    @SerializedName("local_start_time")
    String local_start_time;

    @SerializedName("address")
    String address;

    /**
     * cart_id and status are ints, so an absent key decodes as 0.
     */
    @SerializedName("cart_id")
    int cart_id;

    @SerializedName("total_price")
    String total_price;

    @SerializedName("status")
    int status;

    /**
     * The JSON key is cart_item, although the field is cart_data.
     */
    @SerializedName("cart_item")
    List<BookedCartItems> cart_data;

    public String getLocal_start_time() {
        return local_start_time;
    }

    public void setLocal_start_time(String local_start_time) {
        this.local_start_time = local_start_time;
    }

    public int getCart_id() {
        return cart_id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<BookedCartItems> getCart_data() {
        return cart_data;
    }

    public void setCart_data(List<BookedCartItems> cart_data) {
        this.cart_data = cart_data;
    }

    /**
     * Joins getService_name() of each item in the list passed in, not this object's cart_data,
     * with no separator: ["Wax","Facial"] yields "WaxFacial". An empty list returns null, and a
     * null list throws. While the running string is null or empty, the next name replaces it, so a
     * leading "" is dropped.
     */
    public String getServicesAll(List<BookedCartItems> data){
        String names=null;
        // Logs the running value at error level before the loop and again after each item.
        Log.e(names+"dvdsv","asdsa   "+names);
        for(int i=0;i<data.size();i++){
            if(names!=null&&names.length()>0)
                names=names+data.get(i).getService_name();
            else
                names=data.get(i).getService_name();

            Log.e(names+"dvdsv","asdsa   "+names);

        }
        return names;
    }
}
