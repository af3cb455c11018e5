package com.group.AlMullaOAS.model;

/**
 * Request body {"id", "status"}: marks a pushed notification as received ("R").
 */
public class NotifStatusRequest {
    String id;
    String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
