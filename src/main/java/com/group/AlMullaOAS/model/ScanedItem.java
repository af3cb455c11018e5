/*
 * Public-field holder for a paged list of units. The paging values current_page, last_page,
 * per_page, from, to and totalRecord are Strings, so callers must parse them before comparing or
 * doing arithmetic. data holds one Data record per unit.
 */
package com.group.AlMullaOAS.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanedItem implements Serializable {
    public String current_page;
    public String last_page;
    public String per_page;
    public String from;
    public String to;
    public String totalRecord;
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    /**
     * Stays null until assigned; nothing here creates an empty list, so check for null before
     * looping over it.
     */
    public ArrayList<Data> data;

    public class Data implements Serializable {
        public String untnum;
        public String untdes;
        public String machinesrno;
        public String modlcd;
        public String cusref;
        public String cusnam;
        public String divcod;
        public String conref;
        public String insdat;
        public String caldat;
        public String email;
        public String untsts;
        public String unttel;
        public String unttel2;
        public String locnam;
        public String untloc;
        public String untsts_desc;
    }
}
