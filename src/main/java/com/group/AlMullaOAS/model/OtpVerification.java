package com.group.AlMullaOAS.model;

/**
 * Answer of the plain actions (OTP, password, verification, accept/decline, order, request).
 */
public class OtpVerification {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
}
