package com.brirovik.models;

/**
 * Gson model for one entry of DataBookingDetail's "tech_info". No caller reads a field, so it holds none.
 */
public class TechInfo {
}
