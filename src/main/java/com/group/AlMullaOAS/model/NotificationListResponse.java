package com.group.AlMullaOAS.model;

import java.util.List;

public class NotificationListResponse {
    public String status;
    public String message;
    List<NotifData> data;

    public List<NotifData> getData() {
        return data;
    }

    public void setData(List<NotifData> data) {
        this.data = data;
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

        public void setEvntcd(String evntcd) {
            this.evntcd = evntcd;
        }

        public String getCalnum() {
            return calnum;
        }

        public void setCalnum(String calnum) {
            this.calnum = calnum;
        }

        public String getDivcod() {
            return divcod;
        }

        public void setDivcod(String divcod) {
            this.divcod = divcod;
        }

        public String getUntnum() {
            return untnum;
        }

        public void setUntnum(String untnum) {
            this.untnum = untnum;
        }

        public String getCre_date() {
            return cre_date;
        }

        public void setCre_date(String cre_date) {
            this.cre_date = cre_date;
        }

        public String getEvent_desc() {
            return event_desc;
        }

        public void setEvent_desc(String event_desc) {
            this.event_desc = event_desc;
        }

        public String getMessage_text() {
            return message_text;
        }

        public void setMessage_text(String message_text) {
            this.message_text = message_text;
        }
    }
}
