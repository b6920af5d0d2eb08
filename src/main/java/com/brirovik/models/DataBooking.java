package com.brirovik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for my_booking_cart's "data"; lists start empty so a missing key does not leave
 * null. Gson fills them as ArrayLists, which the booking adapters cast to.
 */
public class DataBooking {

    /**
     * The initialisers run because Gson calls the implicit no-argument constructor. They cover an
     * absent key only: an explicit JSON null still sets the list to null.
     */
    @Expose
    @SerializedName("ongoing")
    private List<Ongoing> ongoing = new ArrayList<Ongoing>();
    @Expose
    @SerializedName("upcoming")
    private List<Upcoming> upcoming = new ArrayList<Upcoming>();
    @Expose
    @SerializedName("past")
    private List<Past> past = new ArrayList<Past>();

    public List<Ongoing> getOngoing() {
        return ongoing;
    }

    public List<Upcoming> getUpcoming() {
        return upcoming;
    }

    public List<Past> getPast() {
        return past;
    }

}
