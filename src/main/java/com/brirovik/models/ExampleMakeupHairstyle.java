package com.brirovik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the whole login body kept in SERVICE; only data.services is read.
 */
public class ExampleMakeupHairstyle {

    @Expose
    @SerializedName("data")
    private DataMakeupHairstyle data;

    /**
     * @return The data
     */
    public DataMakeupHairstyle getData() {
        // Null when the stored text has no "data" key.
        return data;
    }

}
