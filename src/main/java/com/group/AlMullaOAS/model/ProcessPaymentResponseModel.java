/*
 * Receives the reply to a payment request: Gson fills each field from the JSON key in its
 * @SerializedName, and the getters expose the values. The setters let a reply be built by hand. A
 * key missing from the reply leaves its field null.
 */
package com.group.AlMullaOAS.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProcessPaymentResponseModel {

    /**
     * Integer, so comparing it with an int auto-unboxes and throws NullPointerException when the
     * reply had no responseCode.
     */
    @SerializedName("responseCode")
    @Expose
    private Integer responseCode;
    @SerializedName("responseMessage")
    @Expose
    private String responseMessage;
    @SerializedName("batchNo")
    @Expose
    private String batchNo;
    @SerializedName("batchFyr")
    @Expose
    private String batchFyr;
    @SerializedName("trackId")
    @Expose
    private String trackId;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getBatchFyr() {
        return batchFyr;
    }

    public void setBatchFyr(String batchFyr) {
        this.batchFyr = batchFyr;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
