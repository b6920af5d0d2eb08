package com.brirovik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the "data" object of the login body; the other keys there are read with org.json.
 */
public class DataMakeupHairstyle {

    @Expose
    @SerializedName("services")
    private Services services;

    /**
     * @return The services
     */
    public Services getServices() {
        // Null when the "data" object has no "services" key.
        return services;
    }

}
