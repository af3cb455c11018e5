package com.group.AlMullaOAS.model;

import java.util.List;

/**
 * Answer of gps/my-call (the open calls) and gps/getlatlong (the same call with the engineer's
 * position).
 */
public class CallsResponseModel {
    String status;
    String message;
    List<CallsData> data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<CallsData> getData() {
        return data;
    }
}
