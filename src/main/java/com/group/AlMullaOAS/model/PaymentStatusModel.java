/*
 * Read-only view of the server's payment result. Gson fills the private fields through their
 * SerializedName keys and the getters expose them; there are no setters. Every value, the amount
 * included, stays text.
 */
package com.group.AlMullaOAS.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of completePayment. knetAmount is a number in text.
 */
public class PaymentStatusModel {

    @SerializedName("transactionId")
    @Expose
    private String transactionId;
    @SerializedName("approvalNo")
    @Expose
    private String approvalNo;
    @SerializedName("batchFyr")
    @Expose
    private String batchFyr;
    /**
     * receiptNo appears only in this answer and is not part of the request body.
     */
    @SerializedName("receiptNo")
    @Expose
    private String receiptNo;
    @SerializedName("paymentId")
    @Expose
    private String paymentId;
    /**
     * status is kept as the server's text, and nothing here maps it to a fixed set of values.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("knetAmount")
    @Expose
    private String knetAmount;

    public String getTransactionId() {
        return transactionId;
    }

    public String getApprovalNo() {
        return approvalNo;
    }

    public String getBatchFyr() {
        return batchFyr;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getStatus() {
        return status;
    }

    public String getKnetAmount() {
        return knetAmount;
    }
}
