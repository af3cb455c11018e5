/*
 * Holds the fields of a payment request that Gson maps to and from the JSON keys named in each
 * @SerializedName. Every field also carries @Expose, so it is still written and read when Gson is
 * built to handle only exposed fields. The class implements Serializable, so Java serialization
 * can carry a whole request. That works only if the InvoiceDtls objects in invoiceDtlsList are
 * serializable as well, since the list writes its elements along with it. Callers fill an instance
 * through the setters and read it back through the getters.
 */
package com.group.AlMullaOAS.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProcessPaymentModel implements Serializable {

    /**
     * Integer rather than int, so a key missing from the JSON leaves this null instead of 0, and
     * unboxing it then throws NullPointerException.
     */
    @SerializedName("companyCode")
    @Expose
    private Integer companyCode;
    @SerializedName("mainActivity")
    @Expose
    private String mainActivity;
    @SerializedName("actualDevice")
    @Expose
    private String actualDevice ;
    @SerializedName("businessOperation")
    @Expose
    private String businessOperation;
    @SerializedName("customerName")
    @Expose
    private String customerName;
    @SerializedName("email")
    @Expose
    private String email;


    /**
     * Kept as text, so the amount goes out exactly as set: "12.500" stays "12.500" and is not
     * turned into a number. Any arithmetic needs parsing first.
     */
    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;
    @SerializedName("appInd")
    @Expose
    private String appInd;
    @SerializedName("customerRef")
    @Expose
    private Integer customerRef;
    @SerializedName("languageInd")
    @Expose
    private String languageInd;
    @SerializedName("mobileNo")
    @Expose
    private String mobileNo;
    @SerializedName("acntCd")
    @Expose
    private Integer acntCd;
    /**
     * Declared as Object, so Gson writes whatever runtime type was set. When reading into Object,
     * Gson's default turns a JSON number into a Double, so 5 comes back as 5.0.
     */
    @SerializedName("debtorsNo")
    @Expose
    private Object debtorsNo;
    @SerializedName("ccEmail")
    @Expose
    private String ccEmail;
    @SerializedName("dpInvInd")
    @Expose
    private String dpInvInd;
    @SerializedName("transactionInd")
    @Expose
    private String transactionInd;
    @SerializedName("createdIp")
    @Expose
    private String createdIp;

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public Integer getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(Integer companyCode) {
        this.companyCode = companyCode;
    }

    public String getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(String mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getBusinessOperation() {
        return businessOperation;
    }

    public void setBusinessOperation(String businessOperation) {
        this.businessOperation = businessOperation;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getAppInd() {
        return appInd;
    }

    public void setAppInd(String appInd) {
        this.appInd = appInd;
    }

    public Integer getCustomerRef() {
        return customerRef;
    }

    public void setCustomerRef(Integer customerRef) {
        this.customerRef = customerRef;
    }

    public String getLanguageInd() {
        return languageInd;
    }

    public void setLanguageInd(String languageInd) {
        this.languageInd = languageInd;
    }

    public Integer getAcntCd() {
        return acntCd;
    }

    public void setAcntCd(Integer acntCd) {
        this.acntCd = acntCd;
    }

    public Object getDebtorsNo() {
        return debtorsNo;
    }

    public void setDebtorsNo(Object debtorsNo) {
        this.debtorsNo = debtorsNo;
    }

    public String getCcEmail() {
        return ccEmail;
    }

    public void setCcEmail(String ccEmail) {
        this.ccEmail = ccEmail;
    }

    public String getDpInvInd() {
        return dpInvInd;
    }

    public void setDpInvInd(String dpInvInd) {
        this.dpInvInd = dpInvInd;
    }

    public String getTransactionInd() {
        return transactionInd;
    }

    public void setTransactionInd(String transactionInd) {
        this.transactionInd = transactionInd;
    }

    public String getCreatedIp() {
        return createdIp;
    }

    public void setCreatedIp(String createdIp) {
        this.createdIp = createdIp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPayInd() {
        return payInd;
    }

    public void setPayInd(String payInd) {
        this.payInd = payInd;
    }

    public String getActualDevice() {
        return actualDevice;
    }

    public void setActualDevice(String actualDevice) {
        this.actualDevice = actualDevice;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this model.
     */
    public List<InvoiceDtls> getInvoiceDtlsList() {
        return invoiceDtlsList;
    }

    public void setInvoiceDtlsList(List<InvoiceDtls> invoiceDtlsList) {
        this.invoiceDtlsList = invoiceDtlsList;
    }

    /**
     * These fields are declared below the accessors, but their position does not change how they
     * are accessed or which JSON key each maps to.
     */
    @SerializedName("deviceId")@Expose private String deviceId;
    @SerializedName("payInd")@Expose private String payInd;
    /**
     * Stays null until set, and Gson by default leaves null fields out of the JSON it writes.
     */
    @SerializedName("invoiceDtlsList")@Expose private List<InvoiceDtls> invoiceDtlsList;

}
