package com.group.AlMullaOAS.model;

/**
 * Request body {"id", "status"}: marks a pushed notification as received ("R").
 */
public class NotifStatusRequest {
    String id;
    String status;

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
