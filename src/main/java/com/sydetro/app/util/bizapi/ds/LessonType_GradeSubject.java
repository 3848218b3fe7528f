/*
 * Typed form of a lesson type's define_data, produced by LessonType.getDefineData through a JSON
 * round trip; both values stay strings as given.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LessonType_GradeSubject {
    @Expose
    @SerializedName("grade")
    private String grade;
    @Expose
    @SerializedName("subject")
    private String subject;

    public String getGrade() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }
}
