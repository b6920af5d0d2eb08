/*
 * Supplies the server base URL, GCM project number and Flurry API key for the mode held in
 * appMode. Each getter first runs init with that mode, which overwrites the shared static fields,
 * and then returns one of them.
 */
package com.brirovik.config;

public class Config {
    static String BASE_URL = "";
    static String GCM_PROJECT_NUMBER = "";
    public static String FLURRY_API_KEY;

    public enum AppMode {
        DEV, TEST, LIVE
    }

    /**
     * Mode read by every getter; changing it changes what the next getter call returns.
     */
    static AppMode appMode = AppMode.LIVE;

    public static String getBaseURL(){
        init(appMode);
        return BASE_URL;

    }

    public static String getGCMProjectNumber(){
        init(appMode);
        return GCM_PROJECT_NUMBER;
    }

    public static String getFlurryApiKey(){
        init(appMode);
        return FLURRY_API_KEY;
    }

    public static void init(AppMode mode){
        switch (mode){
            case DEV:
                BASE_URL = "http://203.0.113.10:2001/";
                GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
                FLURRY_API_KEY = "YOUR_FLURRY_DEV_API_KEY";
                break;
            case TEST:

                break;
            case LIVE:
                BASE_URL = "http://backend.example:2002/";
                GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
                FLURRY_API_KEY = "YOUR_FLURRY_LIVE_API_KEY";
                break;
        }
    }
}
