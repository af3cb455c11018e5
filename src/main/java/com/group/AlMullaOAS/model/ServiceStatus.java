/*
 * Public-field holder for a service-call status reply. Data carries the call's current details,
 * and allStatus lists Status steps, each with a description, an isActive flag and an image. Unlike
 * the scan models, it does not implement Serializable.
 */
package com.group.AlMullaOAS.model;

import java.util.ArrayList;

public class ServiceStatus {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public Data data;

    public class Data {
        public String problem_desc;
        /**
         * Reuses the static nested SurveyCallResponse.SurveyCall type, so any change to that class
         * also changes the shape of this field.
         */
        public SurveyCallResponse.SurveyCall call;
        public String status;
        public String modlcd;
        public String db_status;
        public String machinesrno;
        public String divcod;
        public String untnum;
        public String svr_id;
        public String statusCode;
        public String allowReview;
        public ArrayList<Status> allStatus;
    }

    public class Status {
        public String status;
        public String description;
        public String isActive;
        public String image;
    }

}
