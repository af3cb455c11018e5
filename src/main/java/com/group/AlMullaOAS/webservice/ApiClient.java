/*
 * Wraps each backend endpoint in a method that starts an asynchronous Retrofit call and at once
 * returns a LiveData, which is filled in later with the parsed response. A lazily created
 * singleton holds two ApiInterface proxies: one for UrlConstant.BASE_URL and one for
 * UrlConstant.PAYBASE_URL, each on its own OkHttp client. Most methods send a Bearer header built
 * from Util.userToken at call time. Most also show a progress dialog on the given Activity and
 * close it in both callbacks. Every callback writes either the response body or null, so observers
 * get null both for a failed call and for an HTTP error status, which Retrofit leaves without a
 * parsed body.
 */
package com.group.AlMullaOAS.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.group.AlMullaOAS.R;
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
import com.group.AlMullaOAS.utility.UrlConstant;
import com.group.AlMullaOAS.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every request method follows one pattern: build the header map, maybe show a dialog, enqueue the
 * call, then return the LiveData at once. That LiveData has no value until a callback runs, so a
 * caller that reads getValue() right after the call sees null and must observe instead.
 */
public class ApiClient {

    /**
     * The single shared instance, created on the first getInstance call. It is read and written
     * only inside that synchronized method, which keeps two threads from each building their own
     * pair of Retrofit proxies.
     */
    private static ApiClient apiClient;

    /**
     * Proxy for UrlConstant.BASE_URL. Every request method uses it except getPaymentProcess and
     * getPaymentStatus.
     */
    private ApiInterface apiInterface;
    /**
     * Proxy for UrlConstant.PAYBASE_URL, built from the same ApiInterface type. Only
     * getPaymentProcess and getPaymentStatus call through it, so their relative paths resolve
     * against the payment host.
     */
    private ApiInterface payApiInterface;


    /**
     * Builds two service proxies, one per base URL, each on its own OkHttp client from
     * getOkHttpClient.
     */
    public ApiClient() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // GsonConverterFactory.create() uses a default Gson to turn response JSON into the model
        // classes. Retrofit requires the base URL to end in "/"; if it does not, this builder
        // throws IllegalArgumentException and the constructor fails.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlConstant.BASE_URL)
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // create returns a dynamic proxy. Retrofit reads each interface method's annotations the
        // first time that method is called, so a bad annotation shows up on the first request, not
        // here.
        apiInterface = retrofit.create(ApiInterface.class);



        // Apart from the base URL this is built the same way as the main instance. Each
        // getOkHttpClient call makes a new client, so the two hosts do not share a connection pool
        // or dispatcher.
        Retrofit payRetrofit = new Retrofit.Builder()
                .baseUrl(UrlConstant.PAYBASE_URL)
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        payApiInterface = payRetrofit.create(ApiInterface.class);
    }

    /**
     * Built when the class loads, with 120-second read and connect timeouts. The Retrofit
     * instances made in the constructor take their clients from getOkHttpClient, not from this
     * field, so these timeouts do not govern their requests.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
            .build();

    /**
     * Returns a new client on each call, with 50-second read and connect timeouts and BASIC
     * logging. OkHttp's write timeout is left at its library default.
     */
    private static OkHttpClient getOkHttpClient() {
        try {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // readTimeout limits the quiet time between bytes while reading a response, not the
            // whole exchange. connectTimeout limits how long opening the connection may take. When
            // either runs out, the call ends in onFailure and observers get null.
            builder.readTimeout(50, TimeUnit.SECONDS);
            builder.connectTimeout(50, TimeUnit.SECONDS);

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BASIC logs only the request line and the response status line with its size and
            // duration, for example a method and URL, then a status code and a time in
            // milliseconds. Headers such as Authorization and request or response bodies are not
            // written to the log at this level.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.addInterceptor(interceptor);

            return builder.build();
        } catch (Exception e) {
            // Any builder exception is rethrown unchecked, so it leaves the ApiClient constructor.
            // getInstance then never assigns apiClient, and the next getInstance call tries to
            // build the client again.
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks connectivity on every call, not just the first, and only warns: the instance is
     * returned whether or not a network is present. A request made while offline then ends in
     * onFailure, and its LiveData receives null.
     */
    public static synchronized ApiClient getInstance() {

        try {
            // The check and the toast use Util.oasContext rather than a caller's Activity, which
            // is why getInstance takes no argument.
            if (!Util.isMobileInternetOn(Util.oasContext)) {
                if (Util.languageCode.equals("ar")) {

                    // Toast.makeText needs a thread with a Looper. Called from a plain background
                    // thread it throws, and the catch below swallows that exception.
                    Toast.makeText(Util.oasContext, Util.oasContext.getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(Util.oasContext, Util.oasContext.getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Any exception from the connectivity check or the toast is printed and ignored, so a
            // failing check never stops the client from being returned.
            e.printStackTrace();
        }
        // The first call builds both Retrofit proxies; every later call returns the same object.
        if (apiClient == null)
            apiClient = new ApiClient();
        return apiClient;
    }

    /**
     * Sends the scanned machine value with Util.languageCode and no Authorization header. It
     * returns the parsed ScanMachine, or null on any failure.
     */
    public LiveData<ScanMachine> scanMachineForRegistration(final Activity activity, String machine) {

        // The dialog is shown on the caller's Activity before enqueue, so it is already on screen
        // when either callback closes it. Both anonymous callbacks capture this same local
        // reference.
        ProgressDialog progressDialog = Util.showProgress(activity, "");

        // A new LiveData is made for each call. An observer attached to the LiveData from an
        // earlier call never sees this call's result.
        MutableLiveData<ScanMachine> data = new MutableLiveData<>();

        Call<ScanMachine> call = apiInterface.scanForRegistration(machine, Util.languageCode);
        // enqueue runs the HTTP exchange on OkHttp's dispatcher thread. On Android, Retrofit posts
        // both callbacks to the main thread, which is what allows setValue, a main-thread-only
        // method, to be used below.
        call.enqueue(new retrofit2.Callback<ScanMachine>() {
            @Override
            public void onResponse(Call<ScanMachine> call, Response<ScanMachine> response) {
                // The dialog is closed before setValue. setValue notifies active observers at
                // once, inside this call, so any reaction they start, such as opening another
                // screen, happens after the dialog is gone.
                Util.dismissProgress(progressDialog);
                // body() is null for any status outside 200–299 and for 204 and 205. A 401 from
                // the server and a dropped connection therefore look the same to observers: both
                // give null.
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<ScanMachine> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                // onFailure covers connection errors, the 50-second timeouts, and responses that
                // Gson cannot parse into the model type. All of these reach observers as null.
                data.setValue(null);
            }
        });

        // Returned before the request has finished; its value stays null until one of the
        // callbacks above runs.
        return data;
    }

    /**
     * Sends seven registration fields and the language code, without an Authorization header. No
     * check is made here that password and confirmPassword match; both are sent exactly as given.
     */
    public LiveData<Login> userRegistration(final Activity activity, String name, String mobile, String email, String password, String confirmPassword, String cusref, String machineNumber) {

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<Login> data = new MutableLiveData<>();

        // All eight arguments are Strings passed by position, so they must follow
        // ApiInterface.userRegistration's parameter order exactly. A swapped pair would still
        // compile.
        Call<Login> call = apiInterface.userRegistration(name, mobile, email, password, confirmPassword, cusref, machineNumber, Util.languageCode);
        call.enqueue(new retrofit2.Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });

        return data;
    }

    /**
     * Sends only the mobile number and Util.languageCode, with no Authorization header. It returns
     * the parsed OtpVerification, or null.
     */
    public LiveData<OtpVerification> forgetPwdOtp(final Activity activity, String mobile) {

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        Call<OtpVerification> call = apiInterface.forgotPwdOTP(mobile, Util.languageCode);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });

        return data;
    }

    /**
     * Sends the new password and its confirmation with the mobile number and OTP. No Authorization
     * header is sent.
     */
    public LiveData<OtpVerification> forgetPassword(final Activity activity, String mobile, String otp, String password, String confirmPassword) {

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // mobile, otp, password and confirmPassword are all Strings matched by position. Keep this
        // order in step with ApiInterface.forgotPwd, since a swap still compiles.
        Call<OtpVerification> call = apiInterface.forgotPwd(mobile, otp, password, confirmPassword, Util.languageCode);
        call.enqueue(new retrofit2.Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });

        return data;
    }

    /**
     * Sends credentials and the language code without an Authorization header.
     */
    public LiveData<Login> validateUserLogin(final Activity activity, String mobile, String password, String lang) {

        // Shows a dialog like the other calls. The login result, or null, reaches observers
        // through the returned LiveData only.
        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<Login> data = new MutableLiveData<>();

        // Sends the lang argument given by the caller, not Util.languageCode, which the other
        // language-aware calls read directly.
        Call<Login> call = apiInterface.userLogin(mobile, password, lang);
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                // Logs only whether the status was 2xx. When this logs false, observers receive
                // null, because body() is empty for error statuses.
                Util.showLog("LOGIN SUCCESS>>>>>>>>>>>>>>>>>>>>>", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                // t.getMessage() may be null, for example for some connection exceptions. String
                // concatenation in the log helper's argument is not applied here, so the raw
                // message is passed on.
                Util.showLog("LOGIN CANCEL>>>>>>>>>>>>>>>>>>>>>", t.getMessage());
            }
        });
        return data;
    }

    /**
     * The header map is left empty, so this request carries no Authorization header, unlike the
     * calls that need a session token.
     */
    public LiveData<AppUpdateModel> checkForceUpdate(Activity activity) {

        HashMap<String, String> param = new HashMap<>();

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<AppUpdateModel> data = new MutableLiveData<>();

        Call<AppUpdateModel> call = apiInterface.checkForceUpdate(param);
        call.enqueue(new Callback<AppUpdateModel>() {
            @Override
            public void onResponse(Call<AppUpdateModel> call, Response<AppUpdateModel> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("RESPONSE", String.valueOf(response.isSuccessful()));
                // String.valueOf on a null body logs the text "null", which happens whenever the
                // status is not 2xx.
                Util.showLog("RESPONSE", String.valueOf(response.body()));
            }

            @Override
            public void onFailure(Call<AppUpdateModel> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Shows no progress dialog, so the screen stays usable while the request runs; the result
     * arrives only through the returned LiveData.
     */
    public LiveData<UserDetails> getUserDetails(Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        // The token is read from Util.userToken each time a request is built, so a token set after
        // login is used from the next call on. If it is null, string concatenation yields "Bearer
        // null", and that header is still sent.
        param.put("Authorization", "Bearer " + Util.userToken);

        MutableLiveData<UserDetails> data = new MutableLiveData<>();

        Call<UserDetails> call = apiInterface.getUserDetails(param);
        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                data.setValue(response.body());
                Util.showLog("RESPONSE", String.valueOf(response.isSuccessful()));
                Util.showLog("RESPONSE", String.valueOf(response.body()));
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Sends only the Authorization header, with no body fields; the server works out the target
     * from the token.
     */
    public LiveData<OtpVerification> resendMobileOtp(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        Call<OtpVerification> call = apiInterface.resendMobileOtp(param);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("RESPONSE", String.valueOf(response.isSuccessful()));
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Like resendMobileOtp, it sends only the Authorization header. The two differ only in the
     * ApiInterface method they call.
     */
    public LiveData<OtpVerification> resendEmailOtp(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        Call<OtpVerification> call = apiInterface.resendEmailOtp(param);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("RESPONSE", String.valueOf(response.isSuccessful()));
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Sends the name, email and mobile number together in one update.
     */
    public LiveData<UserDetails> updateProfile(final Activity activity, String name, String email, String mobile) {

        // All three values are sent in every call, so the caller must pass the current value for
        // any field it is not changing.
        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<UserDetails> data = new MutableLiveData<>();

        // The interface takes email before name, the reverse of this method's parameter order.
        Call<UserDetails> call = apiInterface.updateProfile(param, email, name, mobile);
        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Sends the single OTP string with the token. The parsed OtpVerification, or null, tells the
     * observer the outcome.
     */
    public LiveData<OtpVerification> validateMobileOtp(final Activity activity, String otp) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        Call<OtpVerification> call = apiInterface.validateMobileOtp(param, otp);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Checks the mobile and email OTPs; the type says which of them are checked.
     */
    public LiveData<OtpVerification> validateMobileEmail(final Activity activity, String mobileOtp, String emailOtp, String type) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // Both OTP strings are always sent, whatever type holds. An empty or null OTP is handed to
        // Retrofit unchanged; nothing here validates it.
        Call<OtpVerification> call = apiInterface.validateMobileEmail(param, mobileOtp, emailOtp, type);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Sends the new password and its confirmation in that order.
     */
    public LiveData<OtpVerification> changePwd(final Activity activity, String password, String confirmPassword) {

        // No current-password argument exists here; the token in the header is the only credential
        // sent with the new password.
        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // password and confirmPassword are both Strings matched by position against
        // ApiInterface.changePassword, so their order must stay aligned with it.
        Call<OtpVerification> call = apiInterface.changePassword(param, password, confirmPassword);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Fetches the service request history for the token's user and returns the parsed
     * PastServiceReq, or null.
     */
    public LiveData<PastServiceReq> serviceReqHistory(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<PastServiceReq> data = new MutableLiveData<>();

        Call<PastServiceReq> call = apiInterface.serviceReqHistory(param);
        call.enqueue(new Callback<PastServiceReq>() {
            @Override
            public void onResponse(Call<PastServiceReq> call, Response<PastServiceReq> response) {
                // Unlike most methods, this one sets the value before closing the dialog.
                // Observers therefore run while the dialog is still on screen, and any dialog or
                // screen they open appears under it until the next line runs.
                data.setValue(response.body());
                Util.dismissProgress(progressDialog);
            }

            @Override
            public void onFailure(Call<PastServiceReq> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Fetches the toner order history for the token's user; the header is the only thing sent.
     */
    public LiveData<PastTonerOrdered> tonerOrderHistory(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<PastTonerOrdered> data = new MutableLiveData<>();

        Call<PastTonerOrdered> call = apiInterface.tonerOrderHistory(param);
        call.enqueue(new Callback<PastTonerOrdered>() {
            @Override
            public void onResponse(Call<PastTonerOrdered> call, Response<PastTonerOrdered> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<PastTonerOrdered> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Returns a MyContract list for the token's user. acceptedContractHistory returns the same
     * model type, so one observer type can handle both.
     */
    public LiveData<MyContract> myContractList(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<MyContract> data = new MutableLiveData<>();

        Call<MyContract> call = apiInterface.myContract(param);
        call.enqueue(new Callback<MyContract>() {
            @Override
            public void onResponse(Call<MyContract> call, Response<MyContract> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<MyContract> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * conref, divcod and revnum together select the contract.
     */
    public LiveData<MyContractDetails> myContractDetails(final Activity activity, String conref, String divcod, String revnum) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<MyContractDetails> data = new MutableLiveData<>();

        // The three contract keys go in the order conref, divcod, revnum. contractAccept and
        // contractDecline pass conref, revnum, divcod instead, and since all are Strings a mix-up
        // would still compile.
        Call<MyContractDetails> call = apiInterface.myContractDetails(param, conref, divcod, revnum);
        call.enqueue(new Callback<MyContractDetails>() {
            @Override
            public void onResponse(Call<MyContractDetails> call, Response<MyContractDetails> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<MyContractDetails> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Accepts a contract identified by conref, revnum and divcod, together with the customer's
     * signature.
     */
    public LiveData<OtpVerification> contractAccept(final Activity activity, String conref, String revnum, String divcod, String signature) {

        // Besides the header, four Strings are sent: three contract keys and the signature, which
        // is passed on exactly as the caller supplies it.
        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // Order here is conref, revnum, divcod, signature, matching this method's own parameters
        // but not myContractDetails' order of divcod before revnum.
        Call<OtpVerification> call = apiInterface.contractAccept(param, conref, revnum, divcod, signature);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Accepts the quotation of one machine serial number with the customer's signature.
     */
    public LiveData<OtpVerification> quotationAccept(final Activity activity, String serialNo, String signature) {

        // Keyed by serialNo alone, where contractAccept needs three contract keys.
        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // The signature String is forwarded unchanged; whatever encoding the caller used is what
        // the server receives.
        Call<OtpVerification> call = apiInterface.quotationAccept(param, serialNo, signature);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Loads the text for a contract decline screen into a DeclineText. quotationDeclineText,
     * rateUsText and serviceRequestText all return the same model type.
     */
    public LiveData<DeclineText> contractDeclineText(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<DeclineText> data = new MutableLiveData<>();

        Call<DeclineText> call = apiInterface.contractDeclineText(param);
        call.enqueue(new Callback<DeclineText>() {
            @Override
            public void onResponse(Call<DeclineText> call, Response<DeclineText> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<DeclineText> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Same shape as contractDeclineText; only the ApiInterface method, and so the endpoint,
     * differs.
     */
    public LiveData<DeclineText> quotationDeclineText(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<DeclineText> data = new MutableLiveData<>();

        Call<DeclineText> call = apiInterface.quotationDeclineText(param);
        call.enqueue(new Callback<DeclineText>() {
            @Override
            public void onResponse(Call<DeclineText> call, Response<DeclineText> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<DeclineText> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    public LiveData<OtpVerification> contractDecline(final Activity activity, String conref, String revnum,
                                                     String divcod, String comment, String reason) {

        // Each call builds its own header map, so a token that changes between calls never leaks
        // into an earlier request.
        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // Key order is conref, revnum, divcod as in contractAccept, followed by comment and then
        // reason. The method's own parameters follow the same order, so arguments pass straight
        // through.
        Call<OtpVerification> call = apiInterface.contractDecline(param, conref, revnum, divcod, comment, reason);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Sends the comment and reason with the machine serial number of the quotation.
     */
    public LiveData<OtpVerification> quotationDecline(final Activity activity, String serialNo, String comment, String reason) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // serialNo, comment and reason are all Strings matched by position with
        // ApiInterface.quotationDecline; keep the order in step with it.
        Call<OtpVerification> call = apiInterface.quotationDecline(param, serialNo, comment, reason);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Returns MyContract, the same model as myContractList, so screens can share list handling
     * between pending and accepted contracts.
     */
    public LiveData<MyContract> acceptedContractHistory(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<MyContract> data = new MutableLiveData<>();

        Call<MyContract> call = apiInterface.acceptedContractHistory(param);
        call.enqueue(new Callback<MyContract>() {
            @Override
            public void onResponse(Call<MyContract> call, Response<MyContract> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                // Logs the body through its toString and, on the next line, the 2xx flag; a null
                // body is logged as "null".
                Util.showLog("HI", response.body()+">>>>>>>>>>>>>>>");
                Util.showLog("HI>>>", response.isSuccessful()+">>>>>>>>>>>>>>>");
            }

            @Override
            public void onFailure(Call<MyContract> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Fetches accepted quotations as an ApprovedQuotation, or null on any failure.
     */
    public LiveData<ApprovedQuotation> acceptedQuotationHistory(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<ApprovedQuotation> data = new MutableLiveData<>();

        Call<ApprovedQuotation> call = apiInterface.acceptedQuotationHistory(param);
        call.enqueue(new Callback<ApprovedQuotation>() {
            @Override
            public void onResponse(Call<ApprovedQuotation> call, Response<ApprovedQuotation> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<ApprovedQuotation> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Fetches the machines linked to the token's user as a ScanedItem, or null on any failure.
     */
    public LiveData<ScanedItem> scannedMachineList(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<ScanedItem> data = new MutableLiveData<>();

        Call<ScanedItem> call = apiInterface.scannedMachine(param);
        call.enqueue(new Callback<ScanedItem>() {
            @Override
            public void onResponse(Call<ScanedItem> call, Response<ScanedItem> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<ScanedItem> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * The invoice type goes to the server as given. No range check is made here, so any value
     * reaches the server unchanged.
     */
    public LiveData<InvoiceList> invoiceList(final Activity activity, int invType) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<InvoiceList> data = new MutableLiveData<>();

        // The int is handed to Retrofit as is, and the converter turns it into text when the
        // request is built, for example 2 becomes "2".
        Call<InvoiceList> call = apiInterface.invoiceList(param, invType);
        call.enqueue(new Callback<InvoiceList>() {
            @Override
            public void onResponse(Call<InvoiceList> call, Response<InvoiceList> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<InvoiceList> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Takes no filter argument, unlike invoiceList; only the header is sent.
     */
    public LiveData<InvoiceList> invoiceHistoryList(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<InvoiceList> data = new MutableLiveData<>();

        Call<InvoiceList> call = apiInterface.invoiceHistoryList(param);
        call.enqueue(new Callback<InvoiceList>() {
            @Override
            public void onResponse(Call<InvoiceList> call, Response<InvoiceList> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<InvoiceList> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Fetches the call list into a CallsResponseModel. latLngList returns the same type for a
     * single call number.
     */
    public LiveData<CallsResponseModel> callsList(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<CallsResponseModel> data = new MutableLiveData<>();

        Call<CallsResponseModel> call = apiInterface.callList(param);
        call.enqueue(new Callback<CallsResponseModel>() {
            @Override
            public void onResponse(Call<CallsResponseModel> call, Response<CallsResponseModel> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<CallsResponseModel> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Shows and dismisses no dialog. The call number is sent with the token to fetch the points for
     * that call.
     */
    public LiveData<CallsResponseModel> latLngList(final Activity activity, String callNo) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        MutableLiveData<CallsResponseModel> data = new MutableLiveData<>();

        // Each call returns a new LiveData. A screen that refreshes the points by calling this
        // again must observe the new instance each time, or it will keep showing the first result.
        Call<CallsResponseModel> call = apiInterface.latlngList(param, callNo);
        call.enqueue(new Callback<CallsResponseModel>() {
            @Override
            public void onResponse(Call<CallsResponseModel> call, Response<CallsResponseModel> response) {
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<CallsResponseModel> call, Throwable t) {
                // With no dialog to close, failure handling here is only the null value; observers
                // must handle it to show any error.
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Fetches the terms data with the token; the result is a TnCDataModel, or null.
     */
    public LiveData<TnCDataModel> termsData(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<TnCDataModel> data = new MutableLiveData<>();

        Call<TnCDataModel> call = apiInterface.getTermsData(param);
        call.enqueue(new Callback<TnCDataModel>() {
            @Override
            public void onResponse(Call<TnCDataModel> call, Response<TnCDataModel> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<TnCDataModel> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Fetches the toner details for one unit number.
     */
    public LiveData<TonerDetails> tonerDetails(final Activity activity, String unitNumber) {

        // The unit number is sent together with the token; the body, or null, reaches observers
        // through the LiveData.
        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<TonerDetails> data = new MutableLiveData<>();

        Call<TonerDetails> call = apiInterface.tonerDetails(param, unitNumber);
        call.enqueue(new Callback<TonerDetails>() {
            @Override
            public void onResponse(Call<TonerDetails> call, Response<TonerDetails> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<TonerDetails> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Sends a whole JSON object as the request body instead of separate fields, so the caller
     * controls every key the server receives.
     */
    public LiveData<OtpVerification> tonerOrder(final Activity activity, JSONObject jsonObject) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // String.valueOf turns the object into compact JSON text through its toString. A null
        // object becomes the four characters null and is still sent. The charset in the media type
        // makes OkHttp encode the text as UTF-8 bytes.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                String.valueOf(jsonObject));

        Call<OtpVerification> call = apiInterface.tonerOrder(param, body);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Both the request id and the division code are sent to look up one service request.
     */
    public LiveData<ServiceStatus> checkServiceStatus(final Activity activity, String svrId, String divCode) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<ServiceStatus> data = new MutableLiveData<>();

        // Order here is svrId then divCode. rateUsSubmit takes divCode then svrId, so check which
        // method is being called before passing these two Strings.
        Call<ServiceStatus> call = apiInterface.serviceStatus(param, svrId, divCode);
        call.enqueue(new Callback<ServiceStatus>() {
            @Override
            public void onResponse(Call<ServiceStatus> call, Response<ServiceStatus> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<ServiceStatus> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * Loads rating-screen text into the shared DeclineText model.
     */
    public LiveData<DeclineText> rateUsText(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<DeclineText> data = new MutableLiveData<>();

        Call<DeclineText> call = apiInterface.rateUsText(param);
        call.enqueue(new Callback<DeclineText>() {
            @Override
            public void onResponse(Call<DeclineText> call, Response<DeclineText> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<DeclineText> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * The star value is a float passed on unrounded, so a half-star rating such as 3.5 reaches the
     * interface as 3.5. The options list is handed to Retrofit as is, and nothing here checks it
     * for null or emptiness.
     */
    public LiveData<OtpVerification> rateUsSubmit(final Activity activity, String divCode, String svrId,
                                                  float rateStar, String comment,
                                                  ArrayList<String> options) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // Argument order is divCode, svrId, rateStar, comment, options, matching this method's own
        // parameters one to one.
        Call<OtpVerification> call = apiInterface.rateUsSubmit(param, divCode, svrId, rateStar, comment, options);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                // Concatenation turns a null message into the text "null?????????", so this log
                // call always gets a non-null string.
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * The isProgress flag lets callers refresh the status quietly, for example on repeated checks,
     * while still getting the same LiveData result.
     */
    public LiveData<ActiveReviewStatus> getActiveRequestStatus(final Activity activity, boolean isProgress) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        // When isProgress is false, no dialog is shown and the callbacks below dismiss nothing.
        ProgressDialog progressDialog = isProgress ? Util.showProgress(activity, "") : null;

        MutableLiveData<ActiveReviewStatus> data = new MutableLiveData<>();

        Call<ActiveReviewStatus> call = apiInterface.getActiveReviewStatus(param);
        call.enqueue(new Callback<ActiveReviewStatus>() {
            @Override
            public void onResponse(Call<ActiveReviewStatus> call, Response<ActiveReviewStatus> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<ActiveReviewStatus> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Sends the request number with the token. The parsed OtpVerification, or null, reports the
     * result.
     */
    public LiveData<OtpVerification> cancelServiceRequestStatus(final Activity activity, String requestNo) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        Call<OtpVerification> call = apiInterface.cancelServiceRequest(param, requestNo);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Loads service-request screen text into the shared DeclineText model.
     */
    public LiveData<DeclineText> serviceRequestText(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<DeclineText> data = new MutableLiveData<>();

        Call<DeclineText> call = apiInterface.serviceReqText(param);
        call.enqueue(new Callback<DeclineText>() {
            @Override
            public void onResponse(Call<DeclineText> call, Response<DeclineText> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<DeclineText> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Looks up one serial number and returns a ScanForServiceRequest, or null.
     */
    public LiveData<ScanForServiceRequest> scanForServiceRequest(final Activity activity, String serialNo) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<ScanForServiceRequest> data = new MutableLiveData<>();

        Call<ScanForServiceRequest> call = apiInterface.scanForServiceRequest(param, serialNo);
        call.enqueue(new Callback<ScanForServiceRequest>() {
            @Override
            public void onResponse(Call<ScanForServiceRequest> call, Response<ScanForServiceRequest> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<ScanForServiceRequest> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    public LiveData<OtpVerification> serviceRequestSubmit(final Activity activity, String serialNo, String problem) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        // serialNo and problem are both Strings matched by position; the problem text is forwarded
        // unchanged and may be empty.
        Call<OtpVerification> call = apiInterface.serviceRequestSubmit(param, serialNo, problem);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Looks up one serial number, like scanForServiceRequest.
     */
    public LiveData<OtpVerification> scanForDevice(final Activity activity, String serialNo) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        // The result is parsed as OtpVerification, not as ScanForServiceRequest, so observers only
        // get the fields that OtpVerification declares.
        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        Call<OtpVerification> call = apiInterface.scanForDevice(param, serialNo);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Sends the new mobile number.
     */
    public LiveData<OtpVerification> changeMobile(final Activity activity, String mobileNo) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        // The new number is sent with the current token. The result is an OtpVerification, or
        // null.
        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        Call<OtpVerification> call = apiInterface.changeMobile(param, mobileNo);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Sends the new email address.
     */
    public LiveData<OtpVerification> changeEmail(final Activity activity, String emailId) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        // Same shape as changeMobile, with the email address as the only field besides the header.
        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<OtpVerification> data = new MutableLiveData<>();

        Call<OtpVerification> call = apiInterface.changeEmail(param, emailId);
        call.enqueue(new Callback<OtpVerification>() {
            @Override
            public void onResponse(Call<OtpVerification> call, Response<OtpVerification> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<OtpVerification> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Parses into MyContractDetails, the same type as myContractDetails, but looks up by serial
     * number instead of the three contract keys.
     */
    public LiveData<MyContractDetails> qoutaionDetails(final Activity activity, String serialNo) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<MyContractDetails> data = new MutableLiveData<>();

        Call<MyContractDetails> call = apiInterface.quotaionDetails(param, serialNo);
        call.enqueue(new Callback<MyContractDetails>() {
            @Override
            public void onResponse(Call<MyContractDetails> call, Response<MyContractDetails> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<MyContractDetails> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Fetches the coupon list for the token's user as a Coupon, or null.
     */
    public LiveData<Coupon> getCouponList(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<Coupon> data = new MutableLiveData<>();

        Call<Coupon> call = apiInterface.couponList(param);
        call.enqueue(new Callback<Coupon>() {
            @Override
            public void onResponse(Call<Coupon> call, Response<Coupon> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("STATUS", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<Coupon> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Shows no dialog of its own, so it closes none.
     */
    public LiveData<SurveyCallResponse> getSurveyCalls(final Activity activity) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        MutableLiveData<SurveyCallResponse> data = new MutableLiveData<>();

        // With no dialog, the only signal of completion is the LiveData value, which is null on
        // failure or on an error status.
        Call<SurveyCallResponse> call = apiInterface.getSurveyCalls(param);
        call.enqueue(new Callback<SurveyCallResponse>() {
            @Override
            public void onResponse(Call<SurveyCallResponse> call, Response<SurveyCallResponse> response) {
                data.setValue(response.body());
                Util.showLog("Survey Calls", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<SurveyCallResponse> call, Throwable t) {
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Shows no dialog. The request model object is handed to Retrofit unchanged, to be serialized
     * by the Gson converter.
     */
    public LiveData<SurveyQuesResponse> getSurveyQuestions(final Activity activity, SurveyQueRequest
            requestModel) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        MutableLiveData<SurveyQuesResponse> data = new MutableLiveData<>();

        Call<SurveyQuesResponse> call = apiInterface.getSurveyQuestions(param, requestModel);
        call.enqueue(new Callback<SurveyQuesResponse>() {
            @Override
            public void onResponse(Call<SurveyQuesResponse> call, Response<SurveyQuesResponse> response) {
                data.setValue(response.body());
                Util.showLog("Survey Questions", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<SurveyQuesResponse> call, Throwable t) {
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    public LiveData<ProcessPaymentResponseModel> getPaymentProcess(final Activity activity, ProcessPaymentModel
            requestModel) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<ProcessPaymentResponseModel> data = new MutableLiveData<>();

        // Goes through payApiInterface, so the relative path resolves against
        // UrlConstant.PAYBASE_URL. Only the request model is passed, with no header map.
        Call<ProcessPaymentResponseModel> call = payApiInterface.getPaymentProcess(requestModel);
        call.enqueue(new Callback<ProcessPaymentResponseModel>() {
            @Override
            public void onResponse(Call<ProcessPaymentResponseModel> call, Response<ProcessPaymentResponseModel>
                    response) {
                // The dialog is closed before the value is set, so a screen that goes on to a
                // payment page opens it with no dialog left over.
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("Survey Questions", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<ProcessPaymentResponseModel> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Queries the payment host with the request model and returns a PaymentStatusModel, or null.
     */
    public LiveData<PaymentStatusModel> getPaymentStatus(final Activity activity, PaymentstatusRequestModel requestModel) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<PaymentStatusModel> data = new MutableLiveData<>();

        // Also uses payApiInterface and PAYBASE_URL. As in getPaymentProcess, only the request
        // model goes to the interface method.
        Call<PaymentStatusModel> call = payApiInterface.getPaymentStatus(requestModel);
        call.enqueue(new Callback<PaymentStatusModel>() {
            @Override
            public void onResponse(Call<PaymentStatusModel> call, Response<PaymentStatusModel> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("Survey Questions", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<PaymentStatusModel> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Sends the survey answers model with the token to the main host and returns a CommonResponse,
     * or null.
     */
    public LiveData<CommonResponse> addSurvey(final Activity activity, SurveyRequest requestModel) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        ProgressDialog progressDialog = Util.showProgress(activity, "");

        MutableLiveData<CommonResponse> data = new MutableLiveData<>();

        Call<CommonResponse> call = apiInterface.addSurvey(param, requestModel);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                Util.dismissProgress(progressDialog);
                data.setValue(response.body());
                Util.showLog("Add Survey", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                Util.dismissProgress(progressDialog);
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Shows no dialog of its own, so it closes none.
     */
    public LiveData<CommonResponse> subscribeCustomerTopics(final Activity activity, SubscribeCustomerRequest request) {

        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        MutableLiveData<CommonResponse> data = new MutableLiveData<>();

        // The request object and header map go to the main host. Failures are visible only as a
        // null value, since no dialog or toast is shown.
        Call<CommonResponse> call = apiInterface.subscribeCustomerTopics(param, request);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                data.setValue(response.body());
                Util.showLog("Survey Questions", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Takes no Activity and shows no dialog, so it can be called from code that has no screen.
     */
    public LiveData<CommonResponse> updateNotifStatus(NotifStatusRequest requestModel) {
        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        MutableLiveData<CommonResponse> data = new MutableLiveData<>();
        Call<CommonResponse> call = apiInterface.updateNotifStatus(param, requestModel);
        // Retrofit on Android posts callbacks to the main thread whatever thread enqueued the
        // call, so setValue below stays legal even when this method is called from a background
        // thread.
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                data.setValue(response.body());
                Util.showLog("Survey Questions", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }

    /**
     * Like updateNotifStatus, it needs no Activity and shows nothing. Observers get the
     * NotificationListResponse, or null on a failure or an error status.
     */
    public LiveData<NotificationListResponse> getNotifications() {
        HashMap<String, String> param = new HashMap<>();
        param.put("Authorization", "Bearer " + Util.userToken);

        MutableLiveData<NotificationListResponse> data = new MutableLiveData<>();

        Call<NotificationListResponse> call = apiInterface.getNotifications(param);
        call.enqueue(new Callback<NotificationListResponse>() {
            @Override
            public void onResponse(Call<NotificationListResponse> call, Response<NotificationListResponse> response) {
                // Observers see an empty result only as a body whose own content is empty. A null
                // value here always means the call failed or the status was not 2xx.
                data.setValue(response.body());
                Util.showLog("Notifications", response.isSuccessful() + "?????????");
            }

            @Override
            public void onFailure(Call<NotificationListResponse> call, Throwable t) {
                data.setValue(null);
                Util.showLog("FAILED", t.getMessage() + "?????????");
            }
        });
        return data;
    }
}
