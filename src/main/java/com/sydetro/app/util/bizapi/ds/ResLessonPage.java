/*
 * One page of lesson search results: the total count, a next value, and the lessons in this page,
 * with the list null if its key is absent.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 课程分页
 */

public class ResLessonPage {
    @Expose
    @SerializedName("total")
    private int total;
    @Expose
    @SerializedName("next")
    private int next;
    @Expose
    @SerializedName("lessons")
    private ArrayList<ResLesson> lessons;


    public int getTotal() {
        return total;
    }

    public int getNext() {
        return next;
    }

    public ArrayList<ResLesson> getLessons() {
        return lessons;
    }
}
