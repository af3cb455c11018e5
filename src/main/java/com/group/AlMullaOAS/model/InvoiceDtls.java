/*
 * Carries one invoice as four text fields, each with a getter and setter. The SerializedName keys
 * fix the JSON names, so renaming a Java field leaves the body unchanged. Expose only matters to a
 * Gson built to include exposed fields alone. Serializable lets the object travel in an Intent or
 * Bundle.
 */
package com.group.AlMullaOAS.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One invoice of a payment, sent in ProcessPaymentModel.invoiceDtlsList.
 */
public class InvoiceDtls implements Serializable {

    @SerializedName("sourceDocNo")
    @Expose
    private String sourceDocNo;
    /**
     * The amount stays text, so the device never converts or rounds it.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("sourceDocDt")
    @Expose
    private String sourceDocDt;
    @SerializedName("additionalInfo")
    @Expose
    private String additionalInfo;

    public String getSourceDocNo() {
        return sourceDocNo;
    }

    public void setSourceDocNo(String sourceDocNo) {
        this.sourceDocNo = sourceDocNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSourceDocDt() {
        return sourceDocDt;
    }

    public void setSourceDocDt(String sourceDocDt) {
        this.sourceDocDt = sourceDocDt;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
