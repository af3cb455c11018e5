/*
 * Outgoing survey submission that identifies the call by id, unit, division and call number, with
 * a remark, a language and ans, the list of answers. QueAns has the same two fields as
 * SurveyAnswer but is a separate type, so values must be copied from one to the other.
 */
package com.group.AlMullaOAS.model;

import java.util.List;

public class SurveyRequest {
    String id;
    String untnum;
    String divcod;
    String calnum;
    String remark;
    String lang;

    public String getDivcod() {
        return divcod;
    }

    public void setDivcod(String divcod) {
        this.divcod = divcod;
    }

    /**
     * Null until set; setAns keeps the caller's list itself, so later changes to that list show up
     * in this request.
     */
    List<QueAns> ans;

    public String getCalnum() {
        return calnum;
    }

    public void setCalnum(String calnum) {
        this.calnum = calnum;
    }

    public String getUntnum() {
        return untnum;
    }

    public void setUntnum(String untnum) {
        this.untnum = untnum;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<QueAns> getAns() {
        return ans;
    }

    public void setAns(List<QueAns> ans) {
        this.ans = ans;
    }

    /**
     * Static, so each answer can be built on its own as new SurveyRequest.QueAns() and then added
     * to ans.
     */
    public static class QueAns{
        String qus_no;
        String rated_point;

        public String getQus_no() {
            return qus_no;
        }

        public void setQus_no(String qus_no) {
            this.qus_no = qus_no;
        }

        public String getRated_point() {
            return rated_point;
        }

        public void setRated_point(String rated_point) {
            this.rated_point = rated_point;
        }
    }
}
