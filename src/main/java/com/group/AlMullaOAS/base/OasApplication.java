/*
 * Application subclass holding public string fields that are shared across screens, each starting
 * empty. For example, the OTP dialog reads backPressTag to decide where its cancel button leads.
 */
package com.group.AlMullaOAS.base;

import android.app.Application;

public class OasApplication extends Application {

    public String userFirstName = "";
    public String pastActivitybackPressTag = "";
    public String backPressTag = "";
    public String declineFrom = "";
    public String chooseColour = "";
    public String successPage = "";
    public String tonerQty = "";
    public String tonerQtyM = "";
    public String tonerQtyY = "";
    public String tonerQtyB = "";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
