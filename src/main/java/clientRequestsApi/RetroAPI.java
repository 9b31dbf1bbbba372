/*
 * Retrofit service: each method builds a Call for one POST path, sending @Field parameters by
 * their annotated names and each @FieldMap entry as its own form field. Nothing is sent until the
 * Call is enqueued or executed. UpiFragment uses the three upi/ calls, enqueuing each with a
 * UpiNetworkCallback.
 */
package clientRequestsApi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The payment server's API (form POSTs, JSON string replies), relative to the kit's base URL. */
public interface RetroAPI {
    /** The transaction's payment details and options. */
    @FormUrlEncoded
    @POST("payment/details")
    Call<String> getPaymentDetails(@Field("access_key") String accessKey);

    /** Insta collect / bank transfer: creates the collect request. */
    @FormUrlEncoded
    @POST("insta-collect/initiate")
    Call<String> submitInitiatePayment(@FieldMap Map<String, String> params);

    /**
     * Accepts any map, and each entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("insta-collect/cancel")
    Call<String> cancelInstaCollectRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("insta-collect/status")
    Call<String> checkInstaCollectStatus(@FieldMap Map<String, String> params);

    /**
     * UpiFragment sends access_key, payment_mode, upi_id and app_package here, with the last two
     * empty when they do not apply.
     */
    @FormUrlEncoded
    @POST("upi/initiate")
    Call<String> initiateUpiPayment(@FieldMap Map<String, String> params);

    /**
     * UpiFragment sends only access_key here and to upi/cancel.
     */
    @FormUrlEncoded
    @POST("upi/status")
    Call<String> checkUpiStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("upi/cancel")
    Call<String> cancelUpiPayment(@FieldMap Map<String, String> params);

    /**
     * card_id goes as text even though SavedCardFragment reads card ids as ints.
     */
    @FormUrlEncoded
    @POST("savedcards/delete")
    Call<String> deleteSavedCard(@Field("access_key") String accessKey, @Field("card_id") String cardId);

    /**
     * payment_id is an int, sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("payment/cancel")
    Call<String> userCancelRequest(@Field("access_key") String accessKey, @Field("payment_id") int paymentId,
                                   @Field("reason") String reason);

    /**
     * The nine fields go out under the snake_case names in the annotations, not the Java parameter
     * names.
     */
    @FormUrlEncoded
    @POST("coupons/apply")
    Call<String> applyCoupon(@Field("key") String apiKey, @Field("access_key") String accessKey,
                             @Field("payment_mode") String paymentMode, @Field("bin_number") String binNumber,
                             @Field("bank_wallet_name") String bankWalletName, @Field("coupon_code") String couponCode,
                             @Field("txnid") String txnId, @Field("card_id") String cardId,
                             @Field("hash") String txnHash);

    /**
     * with_plans is sent as a string, not a boolean.
     */
    @FormUrlEncoded
    @POST("emi/options")
    Call<String> getEMIOptions(@Field("customer_id") String customerId, @Field("with_plans") String withPlans);

    /** Wallet eligibility of a customer: wallet "Simpl" or "OlaMoney". */
    @FormUrlEncoded
    @POST("wallet/eligibility")
    Call<String> checkSimplEligibilty(@Field("customer_id") String customerId, @Field("wallet") String wallet);
}
