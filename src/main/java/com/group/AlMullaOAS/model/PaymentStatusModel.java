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
    @SerializedName("receiptNo")
    @Expose
    private String receiptNo;
    @SerializedName("paymentId")
    @Expose
    private String paymentId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("knetAmount")
    @Expose
    private String knetAmount;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getApprovalNo() {
        return approvalNo;
    }

    public void setApprovalNo(String approvalNo) {
        this.approvalNo = approvalNo;
    }

    public String getBatchFyr() {
        return batchFyr;
    }

    public void setBatchFyr(String batchFyr) {
        this.batchFyr = batchFyr;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKnetAmount() {
        return knetAmount;
    }

    public void setKnetAmount(String knetAmount) {
        this.knetAmount = knetAmount;
    }
}
