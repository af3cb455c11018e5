/*
 * Server answer listing past toner orders. Each Data holds the total, currency, date and time of
 * an order, the machine it was for, and one Toner per line with its colour and quantity.
 */
package com.group.AlMullaOAS.model;

import java.util.ArrayList;

public class PastTonerOrdered {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public ArrayList<Data> data;

    public static class Data {
        public String currencyCode;
        /**
         * A number as text, e.g. "12.5".
         */
        public String total;
        public String orderDate;
        public String orderTime;
        public MachineDetails machineDetails;
        public ArrayList<Toner> tonerDetails;
    }

    public static class MachineDetails {
        public String machinesrno;
        public String unitnumber;
        public String modelcode;
    }

    public static class Toner {
        public String color_code;
        public String hax_code;
        /**
         * The quantity is text, like total.
         */
        public String qty;
    }
}
