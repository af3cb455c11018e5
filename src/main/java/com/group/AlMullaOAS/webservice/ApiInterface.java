/*
 * Declares the app's HTTP API as a Retrofit service interface, one abstract method per remote
 * endpoint, covering accounts, contracts and quotations, service requests, toner, invoices and
 * payments, surveys and notifications. Retrofit builds the implementation, and each call returns
 * an unsent Call that the caller runs with execute or enqueue. Most methods take a header map that
 * is copied into the request headers. The methods that take none send only their fixed or
 * annotated headers. Form, query and body parameters are turned into the request as each
 * annotation says, and each response is converted into the declared model type.
 */
package com.group.AlMullaOAS.webservice;

import com.group.AlMullaOAS.model.ActiveReviewStatus;
import com.group.AlMullaOAS.model.AppUpdateModel;
import com.group.AlMullaOAS.model.ApprovedQuotation;
import com.group.AlMullaOAS.model.CallsResponseModel;
import com.group.AlMullaOAS.model.CommonResponse;
import com.group.AlMullaOAS.model.Coupon;
import com.group.AlMullaOAS.model.DeclineText;
import com.group.AlMullaOAS.model.InvoiceList;
import com.group.AlMullaOAS.model.Login;
import com.group.AlMullaOAS.model.MyContract;
import com.group.AlMullaOAS.model.MyContractDetails;
import com.group.AlMullaOAS.model.NotifStatusRequest;
import com.group.AlMullaOAS.model.NotificationListResponse;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.model.PastServiceReq;
import com.group.AlMullaOAS.model.PastTonerOrdered;
import com.group.AlMullaOAS.model.PaymentStatusModel;
import com.group.AlMullaOAS.model.PaymentstatusRequestModel;
import com.group.AlMullaOAS.model.ProcessPaymentModel;
import com.group.AlMullaOAS.model.ProcessPaymentResponseModel;
import com.group.AlMullaOAS.model.ScanForServiceRequest;
import com.group.AlMullaOAS.model.ScanMachine;
import com.group.AlMullaOAS.model.ScanedItem;
import com.group.AlMullaOAS.model.ServiceStatus;
import com.group.AlMullaOAS.model.SubscribeCustomerRequest;
import com.group.AlMullaOAS.model.SurveyCallResponse;
import com.group.AlMullaOAS.model.SurveyQueRequest;
import com.group.AlMullaOAS.model.SurveyQuesResponse;
import com.group.AlMullaOAS.model.SurveyRequest;
import com.group.AlMullaOAS.model.TnCDataModel;
import com.group.AlMullaOAS.model.TonerDetails;
import com.group.AlMullaOAS.model.UserDetails;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The string in each annotation is the wire contract, so renaming a Java parameter is safe but
 * changing a path, field name or query name changes what the server receives. For example, divcod
 * and divcode are different keys on different endpoints and must stay as written.
 */
public interface ApiInterface {

    /**
     * This takes no header map, so it can run before any per-user headers exist. The three values
     * are sent form-encoded, and a null argument is left out of the body rather than sent as an
     * empty value.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("auth/login")
    Call<Login> userLogin(@Field("mobile_number") String userId,
                          @Field("password") String password,
                          @Field("lang") String lang
    );

    /**
     * The parameter order differs from the order of the form keys people may expect, so callers
     * must pass arguments by position exactly as declared here. For example, cusref comes before
     * machine_number and lang comes last.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("auth/register")
    Call<Login> userRegistration(@Field("name") String name,
                                 @Field("mobile_number") String mobileno,
                                 @Field("email") String email,
                                 @Field("password") String password,
                                 @Field("password_confirmation") String confirmPassword,
                                 @Field("cusref") String cusref,
                                 @Field("machine_number") String machineNum,
                                 @Field("lang") String lang
    );

    /**
     * The OTP request and the reset below share OtpVerification as their result type. The reset
     * takes the otp value together with the new password pair and the mobile number.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("reset-password-otp")
    Call<OtpVerification> forgotPwdOTP(@Field("mobile_number") String mobileNo,
                                       @Field("lang") String language
    );

    /**
     * The password and password_confirmation pair is sent as given. No equality check happens in
     * this layer, so any such check lies with the caller or the server.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("reset-password")
    Call<OtpVerification> forgotPwd(@Field("mobile_number") String mobileNumber,
                                    @Field("otp") String otp,
                                    @Field("password") String newPassword,
                                    @Field("password_confirmation") String confirmNewPassword,
                                    @Field("lang") String language
    );

    @GET("https://cdn.updates.example/OA/OA.json")
    Call<AppUpdateModel> checkForceUpdate(@HeaderMap Map<String, String> headers);

    /**
     * A relative path like this one resolves against the base URL the Retrofit instance was built
     * with. The header map supplies whatever per-user headers the server expects.
     */
    @GET("users/details")
    Call<UserDetails> getUserDetails(@HeaderMap Map<String, String> headers);

    /**
     * Only three form fields are sent. A null email, name or mobile number is omitted from the
     * body instead of being sent as blank.
     */
    @FormUrlEncoded
    @POST("users/edit-profile")
    Call<UserDetails> updateProfile(@HeaderMap Map<String, String> headers,
                                    @Field("email") String email,
                                    @Field("name") String name,
                                    @Field("mobile_number") String mob_no
    );

    @FormUrlEncoded
    @POST("users/change-password")
    Call<OtpVerification> changePassword(@HeaderMap Map<String, String> headers,
                                         @Field("password") String password,
                                         @Field("password_confirmation") String confirmPassword);

    @FormUrlEncoded
    @POST("change-mobile-number")
    Call<OtpVerification> changeMobile(@HeaderMap Map<String, String> headers,
                                       @Field("mobile_number") String c_mobile
    );

    @GET("resend-mobile-otp")
    Call<OtpVerification> resendMobileOtp(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("validate-mobile")
    Call<OtpVerification> validateMobileOtp(@HeaderMap Map<String, String> headers,
                                            @Field("otp") String otp);

    @FormUrlEncoded
    @POST("change-email")
    Call<OtpVerification> changeEmail(@HeaderMap Map<String, String> headers,
                                      @Field("email") String email);

    @GET("resend-email-otp")
    Call<OtpVerification> resendEmailOtp(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("validate-mobile-email")
    Call<OtpVerification> validateMobileEmail(@HeaderMap Map<String, String> headers,
                                              @Field("mobile_otp") String mobileOtp,
                                              @Field("email_otp") String emailOtp,
                                              @Field("type") String type);

    @POST("users/my-contract")
    Call<MyContract> myContract(@HeaderMap Map<String, String> headers);

    @POST("users/my-accepted-contract")
    Call<MyContract> acceptedContractHistory(@HeaderMap Map<String, String> headers);

    @POST("users/my-accepted-quotation")
    Call<ApprovedQuotation> acceptedQuotationHistory(@HeaderMap Map<String, String> headers);

    /**
     * Here the key order is conref, divcod, revnum. contractAccept and contractDecline declare
     * conref, revnum, divcod instead, so callers reusing arguments across these methods must match
     * each signature.
     */
    @FormUrlEncoded
    @POST("contract/details")
    Call<MyContractDetails> myContractDetails(@HeaderMap Map<String, String> headers,
                                              @Field("conref") String conref,
                                              @Field("divcod") String divcod,
                                              @Field("revnum") String revnum);

    @FormUrlEncoded
    @POST("quotation/details")
    Call<MyContractDetails> quotaionDetails(@HeaderMap Map<String, String> headers,
                                            @Field("machinesrno") String machine_no);

    @POST("users/scan-machine")
    Call<ScanedItem> scannedMachine(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("users/register-device")
    Call<OtpVerification> scanForDevice(@HeaderMap Map<String, String> headers,
                                        @Field("machinesrno") String machine_no);

    @FormUrlEncoded
    @POST("quotation/decline")
    Call<OtpVerification> quotationDecline(@HeaderMap Map<String, String> headers,
                                           @Field("machinesrno") String machine_no,
                                           @Field("comment") String comment,
                                           @Field("reason") String reason);

    @FormUrlEncoded
    @POST("quotation/accept")
    Call<OtpVerification> quotationAccept(@HeaderMap Map<String, String> headers,
                                          @Field("machinesrno") String machine_no,
                                          @Field("signature") String signature);

    @POST("users/coupon")
    Call<Coupon> couponList(@HeaderMap Map<String, String> headers);

    /**
     * The signature travels as a plain form string, URL-encoded like any other field. Whatever
     * encoding produced it, for example an image converted to text, is decided by the caller.
     */
    @FormUrlEncoded
    @POST("contract/accept")
    Call<OtpVerification> contractAccept(@HeaderMap Map<String, String> headers,
                                         @Field("conref") String conref,
                                         @Field("revnum") String revnum,
                                         @Field("divcod") String divcod,
                                         @Field("signature") String signature);

    @FormUrlEncoded
    @POST("contract/decline")
    Call<OtpVerification> contractDecline(@HeaderMap Map<String, String> headers,
                                          @Field("conref") String conref,
                                          @Field("revnum") String revnum,
                                          @Field("divcod") String divcod,
                                          @Field("comment") String comment,
                                          @Field("reason") String reason);

    @FormUrlEncoded
    @POST("service-request/cancel-request")
    Call<OtpVerification> cancelServiceRequest(@HeaderMap Map<String, String> headers,
                                               @Field("svr_id") String nSvrId);

    @POST("contract/decline-text")
    Call<DeclineText> contractDeclineText(@HeaderMap Map<String, String> headers);

    @POST("quotation/decline-text")
    Call<DeclineText> quotationDeclineText(@HeaderMap Map<String, String> headers);

    /**
     * Neither payment endpoint takes a header map. Their request objects are serialized as the
     * JSON or other body produced by the converter registered on the Retrofit instance, not
     * form-encoded.
     */
    @POST("processPayment")
    Call<ProcessPaymentResponseModel> getPaymentProcess(@Body ProcessPaymentModel paymentModel);

    @POST("completePayment")
    Call<PaymentStatusModel> getPaymentStatus(@Body PaymentstatusRequestModel request);

    /**
     * The int is sent by its decimal string form. For example, type 2 becomes inv_type=2 in the
     * body.
     */
    @POST("invoice/list")
    @FormUrlEncoded
    Call<InvoiceList> invoiceList(@HeaderMap Map<String, String> headers,
                                  @Field("inv_type") int type);

    @POST("invoice/invoicehistory")
    Call<InvoiceList> invoiceHistoryList(@HeaderMap Map<String, String> headers);

    @POST("invoice/termsdata")
    Call<TnCDataModel> getTermsData(@HeaderMap Map<String, String> headers);

    @POST("service-request/history")
    Call<PastServiceReq> serviceReqHistory(@HeaderMap Map<String, String> headers);

    @POST("service-request/service-request-text")
    Call<DeclineText> serviceReqText(@HeaderMap Map<String, String> headers);

    /**
     * Both the machine serial and the free-text problem are form fields, so any spaces or
     * non-ASCII text in problem are percent-encoded by the form encoder.
     */
    @FormUrlEncoded
    @POST("service-request/place-request")
    Call<OtpVerification> serviceRequestSubmit(@HeaderMap Map<String, String> headers,
                                               @Field("machinesrno") String machine_no,
                                               @Field("problem") String problem);

    /**
     * Retrofit converts the float rating with its string form, so 4.5f is sent as rating=4.5. Each
     * list element becomes its own repeated options[] pair. For example, a list of "fast" and
     * "polite" yields options[]=fast&options[]=polite, and an empty list adds no options pair.
     */
    @FormUrlEncoded
    @POST("service-request/review-submit")
    Call<OtpVerification> rateUsSubmit(@HeaderMap Map<String, String> headers,
                                       @Field("divcode") String divcode,
                                       @Field("svr_id") String svrId,
                                       @Field("rating") float rating,
                                       @Field("comment") String comment,
                                       @Field("options[]") ArrayList<String> options);

    @POST("service-request/review-text")
    Call<DeclineText> rateUsText(@HeaderMap Map<String, String> headers);

    @GET("scan-machine?machinesrno")
    Call<ScanMachine> scanForRegistration(@Query("machinesrno") String regInfo, @Query("lang") String lang);

    /**
     * A RequestBody parameter is sent byte for byte with its own content type, bypassing any
     * converter. The caller is therefore responsible for building the full toner order payload and
     * its media type.
     */
    @POST("toner/order")
    Call<OtpVerification> tonerOrder(@HeaderMap Map<String, String> headers,
                                     @Body RequestBody req);

    @POST("users/my-order")
    Call<PastTonerOrdered> tonerOrderHistory(@HeaderMap Map<String, String> headers);

    /**
     * This endpoint uses the key divcode, not divcod, alongside svr_id.
     */
    @FormUrlEncoded
    @POST("service-request/status")
    Call<ServiceStatus> serviceStatus(@HeaderMap Map<String, String> headers,
                                         @Field("svr_id") String svrId,
                                         @Field("divcode") String divcode);

    @FormUrlEncoded
    @POST("service-request/allow-for-new-request")
    Call<ScanForServiceRequest> scanForServiceRequest(@HeaderMap Map<String, String> headers,
                                                      @Field("machinesrno") String machine_no);

    @FormUrlEncoded
    @POST("toner/details")
    Call<TonerDetails> tonerDetails(@HeaderMap Map<String, String> headers,
                                    @Field("unitnumber") String unitnumber);

    @POST("gps/my-call")
    Call<CallsResponseModel> callList(@HeaderMap Map<String, String> headers);

    /**
     * The call number identifies which call's coordinates are requested, and the result reuses the
     * same model as callList.
     */
    @FormUrlEncoded
    @POST("gps/getlatlong")
    Call<CallsResponseModel> latlngList(@HeaderMap Map<String, String> headers,
                                        @Field("call_no") String callNo);

    @GET("is-active-review-service")
    Call<ActiveReviewStatus> getActiveReviewStatus(@HeaderMap Map<String, String> headers);

    /**
     * The survey endpoints send converter-serialized objects with the header map. The questions
     * endpoint needs a SurveyQueRequest to select what it returns.
     */
    @POST("add-survey")
    Call<CommonResponse> addSurvey(@HeaderMap Map<String, String> headers,
                                   @Body SurveyRequest request);

    @POST("get-survey-qus")
    Call<SurveyQuesResponse> getSurveyQuestions(@HeaderMap Map<String, String> headers,
                                                @Body SurveyQueRequest request);

    @POST("users/get-survey-calls")
    Call<SurveyCallResponse> getSurveyCalls(@HeaderMap Map<String, String> headers);

    /**
     * The subscription topics travel inside the request object rather than as form fields, so
     * their shape is set by the SubscribeCustomerRequest model and its converter.
     */
    @POST("users/subscribe-customer")
    Call<CommonResponse> subscribeCustomerTopics(@HeaderMap Map<String, String> headers,
                                                 @Body SubscribeCustomerRequest request);

    @POST("users/get-inapp-notifications")
    Call<NotificationListResponse> getNotifications(@HeaderMap Map<String, String> headers);

    /**
     * The status update is sent as a serialized NotifStatusRequest and returns the shared
     * CommonResponse model used by the survey and subscription endpoints.
     */
    @POST("users/receive-notification")
    Call<CommonResponse> updateNotifStatus(@HeaderMap Map<String, String> headers,
                                           @Body NotifStatusRequest request);

}
