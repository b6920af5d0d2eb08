/*
 * Gson model holding two lists parsed from the "schedule_data" and "tech_info" keys of a
 * booking-detail response.
 */
package com.brirovik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DataBookingDetail {


    @Expose
    @SerializedName("schedule_data")
    private List<ScheduleDatum> scheduleData = new ArrayList<ScheduleDatum>();
    @Expose
    @SerializedName("tech_info")
    private List<TechInfo> techInfo = new ArrayList<TechInfo>();

    /**
     *
     * @return
     * The scheduleData
     */
    public List<ScheduleDatum> getScheduleData() {
        return scheduleData;
    }

    /**
     *
     * @param scheduleData
     * The schedule_data
     */
    public void setScheduleData(List<ScheduleDatum> scheduleData) {
        // Stores the given reference as is and replaces the empty default.
        this.scheduleData = scheduleData;
    }

    /**
     *
     * @return
     * The techInfo
     */
    public List<TechInfo> getTechInfo() {
        return techInfo;
    }

    /**
     *
     * @param techInfo
     * The tech_info
     */
    public void setTechInfo(List<TechInfo> techInfo) {
        this.techInfo = techInfo;
    }

}
