/*
 * Holds only the status and message of a server answer.
 */
package com.group.AlMullaOAS.model;

public class CommonResponse {
    public String status;
    public String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
