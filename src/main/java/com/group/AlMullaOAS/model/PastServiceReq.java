/*
 * Server answer listing past service requests, one Data each with svr_id, divcod, machine fields,
 * problem text and status, all as text.
 */
package com.group.AlMullaOAS.model;

import java.util.ArrayList;

public class PastServiceReq {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public ArrayList<Data> data;

    public static class Data {
        public String svr_id;
        public String divcod;
        public String modlcd;
        public String machinesrno;
        public String untnum;
        public String problem_desc;
        public String status;
    }
}
