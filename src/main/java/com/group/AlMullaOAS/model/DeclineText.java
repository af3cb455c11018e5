package com.group.AlMullaOAS.model;

import java.util.ArrayList;

/**
 * The list of reasons offered for a decline, a service request or a review.
 */
public class DeclineText {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public ArrayList<Data> data;

    public static class Data {
        public String id;
        public String value;
        /**
         * "1" when the choice needs an address or a description.
         */
        public String address_required;
        public String description_required;
    }
}
