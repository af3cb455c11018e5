/*
 * Carries a single call number, the only value this request holds.
 */
package com.group.AlMullaOAS.model;

public class SurveyQueRequest {
    String calnum;

    public String getCalnum() {
        return calnum;
    }

    public void setCalnum(String calnum) {
        this.calnum = calnum;
    }
}
