/*
 * Public-field holder for a scan reply. The top level holds message, status and contact-validation
 * flags, and the nested Data record describes one unit. Every value is a String, so flags and
 * dates arrive as text that callers must compare or parse.
 */
package com.group.AlMullaOAS.model;

import java.io.Serializable;

public class ScanForServiceRequest implements Serializable {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public Data data;

    /**
     * Data is a non-static inner class. An instance made in code needs an enclosing object
     * (outer.new Data()), and Java serialization writes that enclosing object along with it.
     */
    public class Data implements Serializable {
        public String untdes;
        public String untnum;
        public String modlcd;
        public String machinesrno;
        public String divcod;
        public String cusnam;
        public String cusref;
        public String conref;
        public String email;
        public String untsts;
        public String unttel;
        public String unttel2;
        public String untloc;
        public String locnam;
        public String insdat;
        public String caldat;
        public String untsts_desc;
    }
}
