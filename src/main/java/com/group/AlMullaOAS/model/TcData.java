/*
 * Holds one condition entry. Gson maps the JSON keys cond_sno and cond_desc onto the camelCase
 * fields condSno and condDesc through @SerializedName, so renaming the Java fields leaves the JSON
 * keys unchanged.
 */
package com.group.AlMullaOAS.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TcData {

    @SerializedName("cond_sno")
    @Expose
    private String condSno;
    @SerializedName("cond_desc")
    @Expose
    private String condDesc;

    public String getCondSno() {
        return condSno;
    }

    public void setCondSno(String condSno) {
        this.condSno = condSno;
    }

    public String getCondDesc() {
        return condDesc;
    }

    public void setCondDesc(String condDesc) {
        this.condDesc = condDesc;
    }

}
