package com.group.AlMullaOAS.model;

/**
 * data is the quotation PDF URL, data_link the contract PDF URL.
 */
public class MyContractDetails {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public String data;
    public String data_link;
}
