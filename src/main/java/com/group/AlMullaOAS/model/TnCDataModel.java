/*
 * Gson fills the private fields through their SerializedName keys; getData returns null when the
 * answer has no data key.
 */
package com.group.AlMullaOAS.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of invoice/termsdata: the payment terms, one TcData per condition.
 */
public class TnCDataModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<TcData> data;

    public String getStatus() {
        return status;
    }

    public List<TcData> getData() {
        return data;
    }
}
