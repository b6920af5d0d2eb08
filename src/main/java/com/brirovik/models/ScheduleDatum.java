package com.brirovik.models;

/**
 * Gson model for one entry of DataBookingDetail's "schedule_data". No caller reads a field, so it holds none.
 */
public class ScheduleDatum {
}
