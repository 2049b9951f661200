/*
 * Declares the retailer portal's HTTP endpoints as a Retrofit interface. Each method returns a
 * Call, which sends nothing until the caller executes or enqueues it. The sign-in calls take a
 * phone and password, an OTP, or an identity token, and most later calls carry a shop id and a
 * login token. Each path is relative, so it is appended to the Retrofit base URL, which must end
 * with a slash. Replies map either to model classes or to a raw JsonObject that the caller reads
 * by key.
 */
package com.fendeno.emilocker.retailer.data.api;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.fendeno.emilocker.coreui.BannerModel;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AuthModel;
import com.fendeno.emilocker.retailer.data.models.FinanceNameResponseModel;
import com.fendeno.emilocker.retailer.data.models.LoginModelList;
import com.fendeno.emilocker.retailer.data.models.ProfileModel;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;
import com.fendeno.emilocker.retailer.data.models.UpdateRetailerDataModel;
import com.fendeno.emilocker.retailer.data.models.WallpaperUploadModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The retailer portal. Every call but the two plain reads is a form POST; the retailer is sent as
 * shop_id and the session token as login_token.
 */
public interface Api {

    // ── sign-in ──────────────────────────────────────────────────────────────

    @FormUrlEncoded
    @POST("login_retailer")
    Call<LoginModelList> loginRetailer(@Field("phone") String phone,
                                       @Field("password") String password,
                                       @Field("admin_id") int adminId,
                                       @Field("device_label") String deviceLabel,
                                       @Field("country_code") String countryCode);

    /**
     * Sends only the phone and admin id. Int fields travel as decimal text, so an admin id of 12
     * becomes admin_id=12.
     */
    @FormUrlEncoded
    @POST("request_otp")
    Call<AuthModel> requestOtp(@Field("phone") String phone,
                               @Field("admin_id") int adminId);

    /**
     * Sends the received code with the phone and admin id, plus a referral code and three device
     * fields that the caller supplies as strings. The reply maps to the same AuthModel as
     * requestOtp.
     */
    @FormUrlEncoded
    @POST("verify_otp")
    Call<AuthModel> verifyOtp(@Field("phone") String phone,
                              @Field("otp") String otp,
                              @Field("referral_code") String referralCode,
                              @Field("admin_id") int adminId,
                              @Field("device_label") String deviceLabel,
                              @Field("secret_key") String secretKey,
                              @Field("ssaid") String ssaid,
                              @Field("install_id") String installId);

    /**
     * Signs in with an identity token instead of a phone and code. It sends the same device fields
     * as verifyOtp and maps the reply to AuthModel.
     */
    @FormUrlEncoded
    @POST("google_auth")
    Call<AuthModel> googleAuth(@Field("id_token") String idToken,
                               @Field("admin_id") int adminId,
                               @Field("device_label") String deviceLabel,
                               @Field("secret_key") String secretKey,
                               @Field("ssaid") String ssaid,
                               @Field("install_id") String installId);

    // ── profile ──────────────────────────────────────────────────────────────

    @FormUrlEncoded
    @POST("get_profile")
    Call<ProfileModel> getProfile(@Field("phone") String phone,
                                  @Field("shop_id") int shopId,
                                  @Field("login_token") String loginToken);

    /**
     * Sends all five text fields together in one request, along with shop_id and login_token; no
     * call here updates a single field.
     */
    @FormUrlEncoded
    @POST("update_profile")
    Call<ResponseModel> updateProfile(@Field("shop_name") String shopName,
                                      @Field("name") String name,
                                      @Field("email") String email,
                                      @Field("address") String address,
                                      @Field("upi_id") String upiId,
                                      @Field("shop_id") int shopId,
                                      @Field("login_token") String loginToken);

    /**
     * Sends only the new password, with no old value, plus the shop id and token.
     */
    @FormUrlEncoded
    @POST("set_password")
    Call<ResponseModel> setPassword(@Field("password") String password,
                                    @Field("shop_id") int shopId,
                                    @Field("login_token") String loginToken);

    /**
     * The signature travels as one string form field, such as the data URL that
     * SignaturePadView.toDataUrl returns. Form encoding percent-escapes it, so the body grows
     * beyond the image bytes.
     */
    @FormUrlEncoded
    @POST("set_signature")
    Call<ResponseModel> setRetailerSignature(@Field("shop_id") int shopId,
                                             @Field("login_token") String loginToken,
                                             @Field("signature") String signature);

    /**
     * Identifies the shop by shop_id and phone only, with no login_token field.
     */
    @FormUrlEncoded
    @POST("update_profile_photo")
    Call<ResponseModel> updateProfilePhoto(@Field("shop_id") int shopId,
                                           @Field("phone") String phone,
                                           @Field("image") String image);

    /**
     * Uses the same phone-and-shop identification as updateProfilePhoto. The reply maps to
     * WallpaperUploadModel rather than ResponseModel.
     */
    @FormUrlEncoded
    @POST("upload_payment_qr")
    Call<WallpaperUploadModel> uploadShopQr(@Field("phone") String phone,
                                            @Field("shop_id") int shopId,
                                            @Field("image") String image);

    /**
     * Takes only shop_id and phone, with no token.
     */
    @FormUrlEncoded
    @POST("clear_mpin")
    Call<ResponseModel> clearMpin(@Field("shop_id") int shopId,
                                  @Field("phone") String phone);

    // ── dashboard ────────────────────────────────────────────────────────────

    @FormUrlEncoded
    @POST("update_retailer_data")
    Call<UpdateRetailerDataModel> updateRetailerDataExt(@Field("fcm_token") String fcmToken,
                                                        @Field("app_version") String appVersion,
                                                        @Field("latitude") String latitude,
                                                        @Field("longitude") String longitude,
                                                        @Field("shop_id") int shopId,
                                                        @Field("login_token") String loginToken,
                                                        @Field("ext") String ext);

    /**
     * type, search, status and page all travel as strings, so the caller formats numbers itself,
     * for example page 2 as "2".
     */
    @FormUrlEncoded
    @POST("all_users")
    Call<AllUserListModel> allUsersExt(@Field("shop_id") int shopId,
                                       @Field("type") String type,
                                       @Field("search") String search,
                                       @Field("status") String status,
                                       @Field("login_token") String loginToken,
                                       @Field("page") String page,
                                       @Field("ext") String ext);

    /**
     * A plain GET with no parameters, so it carries neither a shop id nor a token.
     */
    @GET("finance_names")
    Call<FinanceNameResponseModel> getAllFinanceName();

    /**
     * A GET with shop_id in the query string, for example banners?shop_id=5. The body must be a
     * JSON array, with each element read into one BannerModel.
     */
    @GET("banners")
    Call<List<BannerModel>> getBanners(@Query("shop_id") int shopId);

    /**
     * The message is a single form field, sent with the shop id and token.
     */
    @FormUrlEncoded
    @POST("set_lock_message")
    Call<ResponseModel> setLockMessage(@Field("shop_id") int shopId,
                                       @Field("login_token") String loginToken,
                                       @Field("message") String message);

    /**
     * Text, image and link go as three separate form fields in one POST.
     */
    @FormUrlEncoded
    @POST("send_ad")
    Call<ResponseModel> sendAd(@Field("shop_id") int shopId,
                               @Field("login_token") String loginToken,
                               @Field("text") String text,
                               @Field("image") String image,
                               @Field("link") String link);

    /**
     * The reply stays a raw JsonObject, so the caller reads its keys by name with no compile-time
     * check of the shape.
     */
    @FormUrlEncoded
    @POST("warranty_keys")
    Call<JsonObject> warrantyKeys(@Field("shop_id") int shopId,
                                  @Field("login_token") String loginToken);

    // ── customers ────────────────────────────────────────────────────────────

    @FormUrlEncoded
    @POST("create_customer")
    Call<JsonObject> createCustomer(@Field("shop_id") int shopId,
                                    @Field("login_token") String loginToken,
                                    @Field("name") String name,
                                    @Field("mobile") String mobile,
                                    @Field("mobile_amount") String mobileAmount,
                                    @Field("down_payment") String downPayment,
                                    @Field("processing_fee") String processingFee,
                                    @Field("number_of_emi") String numberOfEmi,
                                    @Field("finance_name_id") String financeNameId,
                                    @Field("emi_start_date") String emiStartDate,
                                    @Field("imei") String imei,
                                    @Field("photo") String photo);

    /**
     * Each map entry becomes one form field, and no key is added here, so the caller supplies
     * every field, identifiers included. A null key or value in the map makes Retrofit throw when
     * the request is built.
     */
    @FormUrlEncoded
    @POST("emi_plans")
    Call<JsonObject> emiPlans(@FieldMap Map<String, String> fields);

    /**
     * Takes only the shop id and token; the reply is a raw JsonObject.
     */
    @FormUrlEncoded
    @POST("pending_customers")
    Call<JsonObject> pendingCustomers(@Field("shop_id") int shopId,
                                      @Field("login_token") String loginToken);

    /**
     * customer_id is sent as an int, while ids elsewhere in this interface, such as
     * finance_name_id, travel as strings.
     */
    @FormUrlEncoded
    @POST("delete_pending_customer")
    Call<ResponseModel> deletePendingCustomer(@Field("shop_id") int shopId,
                                              @Field("login_token") String loginToken,
                                              @Field("customer_id") int customerId);

    // ── CIBIL ────────────────────────────────────────────────────────────────

    @FormUrlEncoded
    @POST("cibil_check")
    Call<JsonObject> cibilSoftPull(@Field("pan") String pan,
                                   @Field("mobile") String mobile,
                                   @Field("name") String name,
                                   @Field("dob") String dob,
                                   @Field("loan_type") String loanType,
                                   @Field("address") String address,
                                   @Field("address_type") String addressType,
                                   @Field("pincode") String pincode,
                                   @Field("consent") boolean consent,
                                   @Field("shop_id") int shopId,
                                   @Field("login_token") String loginToken);

    /**
     * Takes only the shop id and token and returns a raw JsonObject, like the other credit-check
     * call above it.
     */
    @FormUrlEncoded
    @POST("cibil_balance")
    Call<JsonObject> cibilBalance(@Field("shop_id") int shopId,
                                  @Field("login_token") String loginToken);
}
