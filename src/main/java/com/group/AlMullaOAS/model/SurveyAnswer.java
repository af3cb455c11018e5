/*
 * One survey answer pairing a question number with its rating, both held as text. The fields are
 * package-private, so code in other packages reaches them only through the accessors.
 */
package com.group.AlMullaOAS.model;

public class SurveyAnswer {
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
