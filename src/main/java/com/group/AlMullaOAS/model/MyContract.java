/*
 * Server answer listing contracts, one Data each; the answer and its Data are both Serializable,
 * so they can be stored whole in a Bundle.
 */
package com.group.AlMullaOAS.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MyContract implements Serializable {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public ArrayList<Data> data;

    /**
     * Passed in a Bundle to ReviewContractFragment.
     */
    public static class Data implements Serializable {
        public String conref;
        public String divcod;
        public String revnum;
        public String contyp_desc;
        public String period;
        public String revdat;
        /**
         * The begin, end and revision dates are kept as unparsed text.
         */
        public String conbgn;
        public String conend;
    }
}
