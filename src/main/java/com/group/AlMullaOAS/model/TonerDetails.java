/*
 * Public-field reply holding a list of Toner items, each with a name, codes, part number, price
 * and id. It also holds the MachineDetails they belong to and discount and discount_amount values.
 * Prices and discounts are Strings, so any total must be parsed first.
 */
package com.group.AlMullaOAS.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TonerDetails implements Serializable {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public String discount;
    public String discount_amount;
    /**
     * Null until assigned; nothing here creates an empty list.
     */
    public ArrayList<Toner> tonerDetails;
    public MachineDetails machine;

    public class Toner implements Serializable{
        public String name;
        public String clscod;
        public String hax_code;
        public String price;
        public String partno;
        public String color_code;
        public String id;
    }

    public class MachineDetails implements Serializable{
        public String untdes;
        public String machinesrno;
        public String modelcode;
        public String unitnumber;
    }
}
