/*
 * Retrofit interface listing the app's server calls for login and registration, passwords and OTP,
 * carts and bookings, offers, promo codes, ratings and feedback. Each method returns void and runs
 * asynchronously; on Android, Retrofit 1 calls the final Callback back on the main thread with the
 * body typed as String. Every call except get_booking_status posts a form-encoded body whose keys
 * come from the @Field names, not the Java parameter names. Arguments bind by position, and a null
 * value is left out of the body. All calls except email login, registration, forgot-password and
 * Facebook login send access_token first.
 */
package com.brirovik.retrofit;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface ApiService {

    /**
     * Posts to /initial_call with an existing access_token plus device details, unlike
     * login_email, which sends credentials.
     */
    @FormUrlEncoded
    @POST("/initial_call")
    void login(
            @Field("access_token") String access_token,
            @Field("device_token") String device_token,
            @Field("device_type") String device_type,
            @Field("app_version") String app_version,
            @Field("imei_number") String imei_number,
            Callback<String> response);



    /**
     * Email login; the Java parameter email_id is sent under the key email.
     */
    @FormUrlEncoded
    @POST("/email_login")
    void login_email(
            @Field("email") String email_id,
            @Field("password") String password,
            @Field("user_type") String user_type,
            @Field("device_token") String device_token,
            @Field("device_type") String device_type,
            @Field("app_version") String app_version,
            Callback<String> response);

    /**
     * Registration takes fifteen form fields in this fixed order; the device_token key is filled
     * from the parameter named token.
     */
    @FormUrlEncoded
    @POST("/register_from_email")
    void user_register(
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("password") String password,
            @Field("mobile") String mobile,
            @Field("user_type") String user_type,
            @Field("device_token") String token,
            @Field("device_type") String device_type,
            @Field("app_version") String app_version,
            @Field("fb_pic") String fb_pic,
            @Field("fb_id") String fb_id,
            @Field("download_code") String download_code,
            @Field("imei_number") String imei_number,
            @Field("user_city") String user_city,
            @Field("age") String age,
            Callback<String> response);


    @FormUrlEncoded
    @POST("/change_password")
    void ChangePassword(
            @Field("access_token") String access_token,
            @Field("old_password") String old_password,
            @Field("new_password") String new_password,
            Callback<String> response);

    /**
     * Needs no session: only the email is sent.
     */
    @FormUrlEncoded
    @POST("/forgot_password")
    void forgotpwd(
            @Field("email") String email,
            Callback<String> response);

    /**
     * Books an existing cart. Every value, including cart_id, latitude and longitude, is passed as
     * a String, so callers format numbers themselves.
     */
    @FormUrlEncoded
    @POST("/cart_booking")
    void cart_booking(
            @Field("access_token") String access_token,
            @Field("cart_id") String cart_id,
            @Field("booking_date") String booking_date,
            @Field("address") String address,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("offset") String offset,
            @Field("city") String city,
            @Field("number_of_persons") String number_of_persons,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/apply_promotion_code")
    void apply_promotion_code(
            @Field("access_token") String access_token,
            @Field("promo_code") String promo_code,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/feedback_by_customer")
    void feedback_by_customer(
            @Field("access_token") String access_token,
            @Field("message") String message,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/user_logout")
    void user_logout(
            @Field("access_token") String access_token,
            Callback<String> response);
    /**
     * booking_id and master_booking_id are ints and are sent as their decimal text.
     */
    @FormUrlEncoded
    @POST("/cancel_booking")
    void cancel_booking(
            @Field("access_token") String access_token,
            @Field("booking_id") int booking_id,
            @Field("master_booking_id") int master_booking_id,
            @Field("all") String all,
            Callback<String> response);
    /**
     * The Java parameter is master_booking_id, but it is sent under the key booking_id.
     */
    @FormUrlEncoded
    @POST("/booking_details")
    void booking_details(
            @Field("access_token") String access_token,
            @Field("booking_id") int master_booking_id,
            Callback<String> response);

    /**
     * Posts to /cart_item_details. Here cart_id is an int, while cancel_cart and add_to_cart take
     * it as a String.
     */
    @FormUrlEncoded
    @POST("/cart_item_details")
    void cart_details(
            @Field("access_token") String access_token,
            @Field("cart_id") int cart_id,
            Callback<String> response);

    /**
     * The parameters cancel_reason and cancel_reason_text are sent as reason and reason_details.
     */
    @FormUrlEncoded
    @POST("/cancel_cart")
    void cancel_cart(
            @Field("access_token") String access_token,
            @Field("cart_id") String cart_id,
            @Field("reason") String cancel_reason,
            @Field("reason_details") String cancel_reason_text,
            Callback<String> response);
    /**
     * Unlike apply_promotion_code, this call also sends the cart_id the code applies to.
     */
    @FormUrlEncoded
         @POST("/apply_special_offer_at_booking")
    void apply_special_offer_at_booking(
            @Field("access_token") String access_token,
            @Field("promo_code") String promo_code,
            @Field("cart_id") String cart_id,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/my_booking_cart")
    void my_booking_cart(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * Adds one service to a cart, sending its price, type and time as Strings along with the
     * cart_id.
     */
    @FormUrlEncoded
    @POST("/add_to_cart")
    void add_to_cart(
            @Field("access_token") String access_token,
            @Field("service_id") String service_id,
            @Field("service_price") String service_price,
            @Field("service_type") String service_type,
            @Field("service_time") String service_time,
            @Field("cart_id") String cart_id,
            Callback<String> response);

    /**
     * Direct booking without a cart. The key is card_id, which is different from cart_id used
     * elsewhere, and limit and offset are sent as form fields.
     */
    @FormUrlEncoded
    @POST("/normal_booking")
    void normal_booking(
            @Field("access_token") String access_token,
            @Field("service_id") String service_id,
            @Field("card_id") String card_id,
            @Field("booking_date") String booking_date,
            @Field("address") String address,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("city") String city,
            @Field("schedule_type") String schedule_type,
            @Field("limit") String limit,
            @Field("offset") String offset,
            @Field("service_price") String service_price,
            @Field("service_type") String service_type,
            @Field("service_time") String service_time,
            Callback<String> response);

    /**
     * Sends all six profile fields in one request.
     */
    @FormUrlEncoded
    @POST("/edit_profile_data")
    void edit_profile_data(
            @Field("access_token") String access_token,
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("mobile") String mobile,
            @Field("user_city") String user_city,
            @Field("age") String age,
            Callback<String> response);

    /**
     * add_offer_into_cart, give_service_rating and edit_to_cart each send a String flag field
     * alongside their ids.
     */
    @FormUrlEncoded
    @POST("/add_offer_into_cart")
    void add_offer_into_cart(
            @Field("access_token") String access_token,
            @Field("cart_service_id") String cart_service_id,
            @Field("package_price") String package_price,
            @Field("package_code_id") String package_code_id,
            @Field("flag") String flag,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/give_service_rating")
    void give_service_rating(
            @Field("access_token") String access_token,
            @Field("cart_id") String cart_id,
            @Field("rating") String rating,
            @Field("feedback_message") String feedback_message,
            @Field("flag") String flag,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/edit_to_cart")
    void edit_to_cart(
            @Field("access_token") String access_token,
            @Field("cart_id") String cart_id,
            @Field("cart_service_id") String cart_service_id,
            @Field("flag") String flag,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/otp_resend")
    void otp_resend(
            @Field("access_token") String access_token,
            Callback<String> response);

    /**
     * otp_verify posts to /otp_verification with the code under otp_code.
     */
    @FormUrlEncoded
    @POST("/otp_verification")
    void otp_verify(
            @Field("access_token") String access_token,
            @Field("otp_code") String otp_code,
            Callback<String> response);

    @FormUrlEncoded
    @POST("/app_rate_message_one_time")
    void app_rate_message_one_time(
            @Field("access_token") String access_token,
            Callback<String> response);






    /**
     * Facebook login sends the Facebook token as fb_access_token and, like email login, needs no
     * existing access_token.
     */
    @FormUrlEncoded
    @POST("/fb_login")
    void fb_login(
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("mobile") String mobile,
            @Field("fb_access_token") String fb_access_token,
            @Field("device_token") String device_token,
            @Field("device_type") String device_type,
            @Field("app_version") String app_version,
            @Field("fb_id") String fb_id,
            Callback<String> response);
    @Multipart
    @POST("/get_booking_status")
    void get_booking_status(
            @Part("access_token") String access_token,
            @Part("booking_id") String booking_id,
            Callback<String> response);

}
