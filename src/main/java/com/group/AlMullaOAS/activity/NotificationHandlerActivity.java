/*
 * Restores the saved login session into Util's static fields, then routes a tapped push
 * notification using the intent extras "url" and "payload". When "url" is present and non-empty,
 * its {{cusref}} placeholder is filled from the "OASPrefs" preferences and WebViewActivity opens;
 * otherwise NotificationsActivity opens. The payload JSON is parsed next, and when its "notcod" is
 * "sla" the notification "notifnum" is reported to the server with status "R". The activity
 * finishes itself on both the normal and the exception path, so it never stays on screen as a
 * destination.
 */
package com.group.AlMullaOAS.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.model.NotifStatusRequest;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import org.json.JSONObject;

public class NotificationHandlerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_handler);
        getDataFromIntent();
    }
    private void getDataFromIntent() {
        try {
            // Each line re-reads the "LoginInfo" preference; if any read throws, the catch below
            // skips all navigation and only finishes.
            Util.userToken = Util.getLoginPreference(this, "LoginInfo", "").token;
            Util.userDetails = Util.getLoginPreference(this, "LoginInfo", "").user;
            Util.userName = Util.getLoginPreference(this, "LoginInfo", "").user.name;
            Util.cusRef = Util.getLoginPreference(this, "LoginInfo", "").user.cusRef;
            Util.languageCode = Util.getLoginPreference(this, "LoginInfo", "").selectLanguagePreference;
            Util.login = Util.getLoginPreference(this, "LoginInfo", "");
            String payload=getIntent().getStringExtra("payload");
            String url=getIntent().getStringExtra("url");
            SharedPreferences preferences = getSharedPreferences("OASPrefs", Context.MODE_PRIVATE);
            String cusref = preferences.getString("cusref", "");
            // With no stored "cusref" the default "" is used, so a url like "...?c={{cusref}}"
            // becomes "...?c=" rather than keeping the placeholder; with "123" stored it becomes
            // "...?c=123".
            if (url != null && !url.isEmpty()&&cusref!=null) {
                String str=url.replace("{{cusref}}",cusref);
                Intent webViewIntent = new Intent(this, WebViewActivity.class);
                webViewIntent.putExtra("url", str);
                startActivity(webViewIntent);
            }
            else{
                Intent intent = new Intent(NotificationHandlerActivity.this, NotificationsActivity.class);
                startActivity(intent);
            }
            // Parsing runs after navigation has started, so a bad or missing payload still leaves
            // the new screen open; the exception only skips the status update.
            JSONObject jsonObject = new JSONObject(payload);
            String type = jsonObject.getString("notcod");
            // The match ignores case, so "SLA" and "sla" both mark the notification read.
            if(type.equalsIgnoreCase("sla")){
                NotifStatusRequest notifStatusRequest = new NotifStatusRequest();
                notifStatusRequest.setId(jsonObject.getString("notifnum"));
                notifStatusRequest.setStatus("R");
                updateNotifStatus(notifStatusRequest);
            }
            finish();
        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
    /**
     * A null response is ignored; status "1" is silent, and "0" or any other status shows the
     * server message as a long toast.
     */
    private void updateNotifStatus(NotifStatusRequest notifStatusRequest) {
        ApiClient.getInstance().updateNotifStatus(notifStatusRequest).observe(this, response -> {
            if (response != null) {
                if (response.status.equals("0")) {
                    Toast.makeText(this, response.message, Toast.LENGTH_LONG).show();
                }
                else if (response.status.equals("1")) {
                    // success needs no feedback
                }
                else {
                    Toast.makeText(this, response.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
