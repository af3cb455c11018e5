/*
 * Write-only request body: each field has only a setter, and Gson reads the private fields through
 * their SerializedName keys when it serialises the body. A field left unset stays null, and with
 * Gson's default settings it is left out of the JSON.
 */
package com.group.AlMullaOAS.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of completePayment: the gateway's answer plus the batch of the payment.
 */
public class PaymentstatusRequestModel {

    /**
     * trackId and referenceId are sent here but do not come back in PaymentStatusModel.
     */
    @SerializedName("trackId")
    @Expose
    private String trackId;
    @SerializedName("transactionId")
    @Expose
    private String transactionId;
    @SerializedName("referenceId")
    @Expose
    private String referenceId;
    @SerializedName("approvalNo")
    @Expose
    private String approvalNo;
    @SerializedName("paymentId")
    @Expose
    private String paymentId;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The amount is text, so it is sent exactly as given, with no number formatting.
     */
    @SerializedName("knetAmount")
    @Expose
    private String knetAmount;
    /**
     * batchFyr and batchNo identify the batch of the payment; only batchFyr comes back in the
     * answer.
     */
    @SerializedName("batchFyr")
    @Expose
    private String batchFyr;
    @SerializedName("batchNo")
    @Expose
    private String batchNo;

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setApprovalNo(String approvalNo) {
        this.approvalNo = approvalNo;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setKnetAmount(String knetAmount) {
        this.knetAmount = knetAmount;
    }

    public void setBatchFyr(String batchFyr) {
        this.batchFyr = batchFyr;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }
}
