package com.brirovik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one make-up service ("make_up"). Prices and duration are boxed because Servicedetail calls toString()
 * on them.
 */
public class MakeUp {

    @Expose
    @SerializedName("service_id")
    private Integer serviceId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("price")
    private Integer price;
    @Expose
    @SerializedName("offer_price")
    private Integer offer_price;
    @Expose
    @SerializedName("duration")
    private Integer duration;
    @Expose
    @SerializedName("service_product_name")
    private String service_product_name;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * 1 shows the bundled drawable for this position; anything else loads "image".
     */
    @Expose
    @SerializedName("image_status")
    private int image_status;

    public Integer getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getOffer_price() {
        return offer_price;
    }

    /**
     * @return minutes
     */
    public Integer getDuration() {
        return duration;
    }

    public String getService_product_name() {
        return service_product_name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public int getImage_status() {
        return image_status;
    }

}
