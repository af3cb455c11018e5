/*
 * Server answer listing approved quotations, one Data each, next to the usual status, message and
 * contact-validation fields.
 */
package com.group.AlMullaOAS.model;

import java.util.ArrayList;

public class ApprovedQuotation {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public ArrayList<Data> data;

    /**
     * Every quotation field is kept as unparsed text.
     */
    public static class Data {
        public String quotationNo;
        public String conType;
        public String untnum;
        public String modlcd;
        public String calnum;
        public String untdes;
        public String docdat;
    }
}
