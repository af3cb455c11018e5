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

    public void setCalnum(String calnum) {
        this.calnum = calnum;
    }

    public String getUntnum() {
        return untnum;
    }

    public void setUntnum(String untnum) {
        this.untnum = untnum;
    }

    public String getModlcd() {
        return modlcd;
    }

    public void setModlcd(String modlcd) {
        this.modlcd = modlcd;
    }

    public String getStartTravelTm() {
        return startTravelTm;
    }

    public void setStartTravelTm(String startTravelTm) {
        this.startTravelTm = startTravelTm;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
