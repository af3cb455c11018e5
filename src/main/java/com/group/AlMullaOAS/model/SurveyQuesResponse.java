/*
 * Reply to a survey-question request holding status, message, an alert text, a surveyAllowed flag
 * and data, a list of SurveyQuestion entries. Each question keeps its line number, short
 * description, question text, artext and total points as Strings. Each also has answerRating, an
 * int a caller can set to record the chosen rating.
 */
package com.group.AlMullaOAS.model;

import java.util.List;

public class SurveyQuesResponse {
    String status;
    String message;
    /**
     * A primitive int, so when never set it reads 0 rather than null. A missing value cannot be
     * told apart from an explicit 0.
     */
    int surveyAllowed;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSurveyAllowed() {
        return surveyAllowed;
    }

    public void setSurveyAllowed(int surveyAllowed) {
        this.surveyAllowed = surveyAllowed;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    String alert;
    List<SurveyQuestion> data;


    public List<SurveyQuestion> getData() {
        return data;
    }

    public void setData(List<SurveyQuestion> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, unlike SurveyCall, so creating one in code needs an enclosing
     * SurveyQuesResponse (outer.new SurveyQuestion()).
     */
    public class SurveyQuestion{
        String lno;

        public String getLno() {
            return lno;
        }

        public void setLno(String lno) {
            this.lno = lno;
        }

        public String getShdesc() {
            return shdesc;
        }

        public void setShdesc(String shdesc) {
            this.shdesc = shdesc;
        }

        public String getQstn() {
            return qstn;
        }

        public void setQstn(String qstn) {
            this.qstn = qstn;
        }

        public String getArtext() {
            return artext;
        }

        public void setArtext(String artext) {
            this.artext = artext;
        }

        /**
         * totpnt is text while answerRating is an int. Comparing them needs Integer.parseInt,
         * which throws NumberFormatException on text that is not a whole number.
         */
        public String getTotpnt() {
            return totpnt;
        }

        public void setTotpnt(String totpnt) {
            this.totpnt = totpnt;
        }

        public int getAnswerRating() {
            return answerRating;
        }

        public void setAnswerRating(int answerRating) {
            this.answerRating = answerRating;
        }

        String shdesc;
        String qstn;
        String artext;
        String totpnt;
        /**
         * Starts at 0, so a question no one has rated reads as rating 0.
         */
        int answerRating;
        
    }
}
