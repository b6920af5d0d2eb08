package com.brirovik.sharedpreferences;

/**
 * Keys of the values kept in Prefs, plus the number of the screen in view (c_frag).
 */
public class SharedPreferencesName {

    /**
     * Number of the screen in view; each fragment sets it and MainActivity.onBackPressed reads it.
     */
    public static int c_frag;

    // Session.
    public static final String ACCESSTOKEN = "accessToken";
    /**
     * These strings are the stored keys: renaming one leaves values saved under the old name
     * unread on existing installs.
     */
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String LOGIN_VIA = "loginVia";

    // Profile from the server.
    public static final String F_NAME = "userFirstName";
    public static final String L_NAME = "userLastName";
    public static final String EMAIL = "userEmail";
    public static final String MOBILE = "userMobile";
    public static final String P_PIC = "userPic";
    public static final String USERID = "userId";
    /**
     * AGE and USER_CITY are read as text by Data1.checkProfile, which counts "", "0" or text
     * containing "null" as unset.
     */
    public static final String AGE = "userAge";
    /**
     * The user's own city, not the booking address city held under CITY.
     */
    public static final String USER_CITY = "userCity";
    public static final String CREDIT = "userCredits";
    public static final String REFERRALCODE = "referralCode";

    // Server data kept as JSON text.
    public static final String SERVICE = "services";
    /**
     * Each holds response text the callers parse again; SERVICE holds the whole login body that
     * ExampleMakeupHairstyle maps.
     */
    public static final String CART = "cart";
    public static final String OFFER_CODE = "offerCodes";
    public static final String PACKAGES = "packages";
    public static final String CARD = "cards";

    // Booking address and time chosen in SetLocation and SetDate.
    public static final String HOUSENO = "addressHouseNo";
    public static final String Society = "addressSociety";
    public static final String SECTOR = "addressSector";
    public static final String CITY = "addressCity";
    /**
     * The local text SetDate builds, the form Data1.timeZoneConverter parses.
     */
    public static final String DATE_TIME = "bookingDateTime";

    // Registration form kept while the user is on the OTP screen.
    public static final String t_F_NAME = "tempFirstName";
    public static final String t_L_NAME = "tempLastName";
    public static final String t_EMAIL = "tempEmail";
    public static final String t_PWD = "tempPassword";
    public static final String t_MOBILE = "tempMobile";
    public static final String t_REF = "tempReferralCode";
    public static final String t_P_PIC = "tempPic";
    public static final String t_CITY = "tempCity";
    public static final String t_AGE = "tempAge";
    public static final String t_LOGIN_VIA = "tempLoginVia";
}
