package com.group.AlMullaOAS.model;

/**
 * One open service call. startTravelTm stays null until the engineer sets off; lat and lng are
 * the engineer's last position.
 */
public class CallsData {
    String calnum;
    String untnum;
    String modlcd;
    String startTravelTm;
    String lat;
    String lng;

    public String getCalnum() {
        return calnum;
    }

    public String getUntnum() {
        return untnum;
    }

    public String getModlcd() {
        return modlcd;
    }

    public String getStartTravelTm() {
        return startTravelTm;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
