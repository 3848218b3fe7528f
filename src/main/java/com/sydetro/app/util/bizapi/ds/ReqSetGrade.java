/*
 * Request body setting the grade as an int; being primitive, it is written even when zero.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReqSetGrade {
    @Expose
    @SerializedName("grade")
    private int grade;

    public ReqSetGrade(int grade) {
        this.grade = grade;
    }
}
