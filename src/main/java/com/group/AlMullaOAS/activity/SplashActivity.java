/*
 * Shows the splash layout, then after a delay sends the user to the dashboard when a saved login
 * is found, or to language selection when none is. On creation it stores the application context
 * in Util, logs the current Firebase token and the registration id kept in the "ah_firebase"
 * preferences, and builds one broadcast receiver. That receiver is registered for two local
 * actions only while the screen is in the foreground, from onResume to onPause. The delayed
 * navigation is posted on a handler the activity owns, and onDestroy clears it.
 */
package com.group.AlMullaOAS.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.base.OasApplication;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.utility.fcmnotifications.NotificationUtils;

public class SplashActivity extends Activity {

    /**
     * The application object, cast from getApplicationContext(). It is the context passed to
     * Util.getLoginPreference.
     */
    public OasApplication mContext;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Created during field initialisation on the main thread, so posted runnables run there. It is
     * kept as a field so onDestroy can remove what was posted.
     */
    private final Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The cast succeeds only when the application object is an OasApplication; otherwise a
        // ClassCastException ends onCreate.
        mContext = (OasApplication) getApplicationContext();
        Util.oasContext = getApplicationContext();
        Log.d("ContentValues", "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
        // One receiver object serves both registrations in onResume, so the single unregister call
        // in onPause removes it for both actions.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                }
            }
        };

        // When no id has been stored yet, getString returns its null default and the log shows
        // "null".
        displayFirebaseRegId();
        // Runs 3000 ms later on the main thread, unless the splash is closed first (onDestroy).
        // Both branches call finish(), so back from the next screen does not return here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // A saved login fills the Util session fields (token, user, user name, cusref,
                    // language and the whole record) before the dashboard opens. The preference is
                    // read again for each field.
                    if (Util.getLoginPreference(mContext, "LoginInfo", "") != null && !Util.getLoginPreference(mContext, "LoginInfo", "").equals("")) {
                            Util.userToken = Util.getLoginPreference(mContext, "LoginInfo", "").token;
                            Util.userDetails = Util.getLoginPreference(mContext, "LoginInfo", "").user;
                            Util.userName = Util.getLoginPreference(mContext, "LoginInfo", "").user.name;
                            Util.cusRef = Util.getLoginPreference(mContext, "LoginInfo", "").cusref;
                            Util.languageCode = Util.getLoginPreference(mContext, "LoginInfo", "").selectLanguagePreference;
                            Util.login = Util.getLoginPreference(mContext, "LoginInfo", "");

                        startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, SelectLanguageActivity.class));
                        finish();
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException raised while reading the saved login is printed, and
                    // neither screen is started.
                    e.printStackTrace();
                }
            }
        }, 3000);


    }
    // Reads the reg id from shared preferences and logs it
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e("ContentValues", "Firebase reg id: " + regId);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // This is called before super and pairs with the two registrations in onResume. A single
        // call drops the receiver for both actions, so the next onResume does not leave
        // duplicates.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed navigation, so a splash closed early never launches the next screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
