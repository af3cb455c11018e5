package com.group.AlMullaOAS.utility;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.group.AlMullaOAS.model.Login;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Session state and small helpers shared by the screens.
 */
public class Util {
    private static final String PREFS_NAME = "OASPrefs";
    private static final Gson gson = new Gson();

    /**
     * "en" or "ar". Starts as "en", because it is compared before any login has been read.
     */
    public static String languageCode = "en";
    public static String userToken;
    public static String userName;
    public static Login.User userDetails;
    public static String cusRef;
    public static Login login;
    public static Context oasContext;

    /**
     * Returns the login saved under key as JSON, or null when none is saved.
     */
    public static Login getLoginPreference(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(key, defValue);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, Login.class);
    }

    public static void setLoginPreference(Context context, String key, Login login) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(key, gson.toJson(login)).apply();
    }

    /**
     * Keeps a new session in the statics and, with the current language copied into it, in the
     * "LoginInfo" preference.
     */
    public static void keepLogin(Context context, Login login) {
        userToken = login.token;
        userName = login.user.name;
        userDetails = login.user;
        login.selectLanguagePreference = languageCode;
        setLoginPreference(context, "LoginInfo", login);
        Util.login = login;
    }

    public static void removePreference(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().remove(key).apply();
    }

    /**
     * Applies "en" or "ar" to the activity's resources: strings and layout direction.
     */
    public static void setApplicationlanguage(String lang, Activity activity) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Makes number formatting use English digits whatever the screen language is.
     */
    public static void setLanguageEnglish() {
        Locale.setDefault(Locale.ENGLISH);
    }

    public static ProgressDialog showProgress(Activity activity, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgress(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void showLog(String tag, String msg) {
        if (msg != null) {
            Log.d(tag, msg);
        }
    }

    public static boolean isMobileInternetOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean checkCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /**
     * Lets the layout draw under a transparent status bar. Call it before setContentView.
     */
    public static void showTransparentStatusbar(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void showFailedSnackbar(View view, String msg, int duration) {
        Snackbar snackbar = Snackbar.make(view, msg, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), android.R.color.holo_red_dark));
        snackbar.show();
    }

    /**
     * First word of the name, or "" for a null or empty name.
     */
    public static String extractFirstName(String fullName) {
        if (fullName == null || fullName.trim().isEmpty()) {
            return "";
        }
        return fullName.trim().split("\\s+")[0];
    }

    /**
     * Redoes the interrupted action once the e-mail or mobile number is verified.
     */
    public interface iUpdateComponent {
        void updateComponent();
    }

    public interface isChecked {
        void isSelected(boolean isChecked, String code, String addressReq, String descriptionReq);
    }

    public interface icheckedValue {
        void checkedValue(ArrayList<String> checkedList);
    }

    public interface ichangeMobileEmail {
        void changeMobileEmail(String phNo, String email);
    }

    public interface iQuantity {
        void tonerQuantity();
    }
}
