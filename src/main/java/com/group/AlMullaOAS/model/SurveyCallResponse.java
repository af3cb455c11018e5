/*
 * Reply listing calls that can be surveyed: status and message plus data, a list of SurveyCall
 * entries. Each entry identifies one call by unit, machine, division, call number,
 * customer-registration id and customer reference. All fields are package-private, so code in
 * other packages goes through the getters and setters.
 */
package com.group.AlMullaOAS.model;

import java.util.List;

public class SurveyCallResponse {
    String status;
    String message;
    /**
     * Null until set, and getData hands out this same list rather than a copy.
     */
    List<SurveyCall> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<SurveyCall> getData() {
        return data;
    }

    public void setData(List<SurveyCall> data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without a response object as new
     * SurveyCallResponse.SurveyCall(). ServiceStatus.Data also holds one directly.
     */
    public static class SurveyCall{
        String untnum;
        String mchnum;
        String divcod;

        public String getDivcod() {
            return divcod;
        }

        public void setDivcod(String divcod) {
            this.divcod = divcod;
        }

        public String getCalnum() {
            return calnum;
        }

        public void setCalnum(String calnum) {
            this.calnum = calnum;
        }

        /**
         * calnum, cusreg_id and cusref are declared among the accessors, but their position does
         * not change what the getters and setters reach.
         */
        String calnum;

        public String getCusreg_id() {
            return cusreg_id;
        }

        public void setCusreg_id(String cusreg_id) {
            this.cusreg_id = cusreg_id;
        }

        String cusreg_id;

        public String getUntnum() {
            return untnum;
        }

        public void setUntnum(String untnum) {
            this.untnum = untnum;
        }

        public String getMchnum() {
            return mchnum;
        }

        public void setMchnum(String mchnum) {
            this.mchnum = mchnum;
        }

        public String getCusref() {
            return cusref;
        }

        public void setCusref(String cusref) {
            this.cusref = cusref;
        }

        String cusref;
    }
}
