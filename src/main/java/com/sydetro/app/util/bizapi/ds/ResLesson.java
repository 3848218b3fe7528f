/*
 * Full lesson record parsed from a reply, tying together the nested LessonType, LessonCancel,
 * Session, LessonTag and LessonComment objects. Gson builds the whole tree in one pass; every
 * field is read through a getter and none has a setter. Primitive fields read 0 when their key is
 * missing, while object and list fields read null, so code reading students, tags, comments,
 * cancel or type needs a null check.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 课程信息
 */

public class ResLesson {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("teacher")
    private int teacher;
    @Expose
    @SerializedName("creator")
    private int creator;
    /**
     * Student ids as boxed Integers; a JSON array of numbers becomes this list in the same order.
     */
    @Expose
    @SerializedName("students")
    private ArrayList<Integer> students;
    @Expose
    @SerializedName("begin_time")
    private long beginTime;
    @Expose
    @SerializedName("end_time")
    private long endTime;
    @Expose
    @SerializedName("duration")
    private long duration;
    @Expose
    @SerializedName("flag")
    private long flag;
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("cancel")
    private LessonCancel cancel;
    /**
     * Its getDefineData decodes the type payload on demand rather than at parse time.
     */
    @Expose
    @SerializedName("type")
    private LessonType type;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("session")
    private Session session;
    @Expose
    @SerializedName("ppt")
    private String ppt;
    @Expose
    @SerializedName("tags")
    private ArrayList<LessonTag> tags;
    @Expose
    @SerializedName("comments")
    private ArrayList<LessonComment> comments;

    public String getId() {
        return id;
    }

    public int getTeacher() {
        return teacher;
    }

    public int getCreator() {
        return creator;
    }

    public ArrayList<Integer> getStudents() {
        return students;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getFlag() {
        return flag;
    }

    public int getStatus() {
        return status;
    }

    public LessonCancel getCancel() {
        return cancel;
    }

    public LessonType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public Session getSession() {
        return session;
    }

    public ArrayList<LessonTag> getTags() {
        return tags;
    }

    public ArrayList<LessonComment> getComments() {
        return comments;
    }

    /**
     * Returns the ppt string; the getter name is in upper case.
     */
    public String getPPT() {
        return ppt;
    }
}
