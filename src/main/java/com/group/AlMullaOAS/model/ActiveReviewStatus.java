package com.group.AlMullaOAS.model;

/**
 * service is the open service request, review a finished one waiting for a rating; each is null
 * when there is none. current_time is "dd-MM-yyyy HH:mm:ss".
 */
public class ActiveReviewStatus {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public String version;
    public String current_time;
    public Request service;
    public Request review;

    public static class Request {
        public String svr_id;
        public String divcod;
    }
}
