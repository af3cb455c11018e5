/*
 * Answer listing notifications. data is package-private and read only through getData, and
 * NotifData is read only through its getters, because Gson sets the fields directly by name.
 */
package com.group.AlMullaOAS.model;

import java.util.List;

public class NotificationListResponse {
    public String status;
    public String message;
    List<NotifData> data;

    /**
     * Returns null when the answer has no data key, since Gson leaves missing fields unset.
     */
    public List<NotifData> getData() {
        return data;
    }

    /**
     * evntcd "5" is a survey for calnum. cre_date is "yyyy-MM-dd HH:mm:ss".
     */
    public static class NotifData {
        String evntcd;
        String calnum;
        String divcod;
        String untnum;
        String cre_date;
        String event_desc;
        String message_text;

        public String getEvntcd() {
            return evntcd;
        }

        public String getCalnum() {
            return calnum;
        }

        public String getDivcod() {
            return divcod;
        }

        public String getUntnum() {
            return untnum;
        }

        public String getCre_date() {
            return cre_date;
        }

        public String getEvent_desc() {
            return event_desc;
        }

        public String getMessage_text() {
            return message_text;
        }
    }
}
