/*
 * Gson wrapper that maps the "offers" array to a list of OfferDetails.
 */
package com.brirovik.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Offers {

    /**
     * This field has no initializer, so it stays null when the response has no "offers" key.
     */
    @SerializedName("offers")
    List<OfferDetails> offer_detail;

    public List<OfferDetails> getOffer_detail() {
        return offer_detail;
    }

    public void setOffer_detail(List<OfferDetails> offer_detail) {
        this.offer_detail = offer_detail;
    }
}
