/*
 * Read-only view of a lesson record joined with its resolved teacher and student users. Most
 * getters pass through to ResLesson. getSubject and isTrial walk the lesson type and fall back to
 * defaults when parts are missing, and getState maps the numeric server status onto LessonStatus.
 */
package com.sydetro.app.model.session;

import com.sydetro.app.util.bizapi.ds.Goods;
import com.sydetro.app.util.bizapi.ds.LessonType;
import com.sydetro.app.util.bizapi.ds.LessonType_GradeSubject;
import com.sydetro.app.util.bizapi.ds.ResLesson;
import com.sydetro.app.util.bizapi.ds.Session;
import com.sydetro.app.util.bizapi.ds.User;
import com.sydetro.app.util.bizapi.Const;

import java.util.ArrayList;
import java.util.List;

public class Lesson {
    public enum LessonStatus {
        Unknown, Prepare, Class, Replay, Cancel
    }

    private ResLesson resLesson;
    private User teacher;
    private ArrayList<User> students;

    /**
     * The students are copied into a new list, so later changes to the caller's list don't affect
     * this lesson.
     */
    public Lesson(ResLesson resLesson, User teacher, List<User> students) {
        this.resLesson = resLesson;
        this.teacher = teacher;
        this.students = new ArrayList<>();
        this.students.addAll(students);
    }

    public String getId() {
        return resLesson.getId();
    }

    public String getChannel() {
        Session session = resLesson.getSession();
        return session == null ? null : session.getChannel();
    }

    public String getSubject() {
        // Stays "unknown" when the lesson has no type or the type has no define data.
        String subject = "unknown";
        LessonType lessonType = resLesson.getType();
        if (lessonType != null) {
            Object defineData = lessonType.getDefineData();
            if (defineData != null) {
                // The define data must be a LessonType_GradeSubject; any other type throws
                // ClassCastException here.
                LessonType_GradeSubject gradeSubject = (LessonType_GradeSubject) defineData;
                if (gradeSubject != null) {
                    subject = gradeSubject.getSubject();
                }
            }
        }
        return subject;
    }

    public boolean isTrial() {
        // A lesson counts as a trial unless goods information is present and says otherwise.
        boolean istry = true;
        LessonType lessonType = resLesson.getType();
        if (lessonType != null) {
            Goods goods = lessonType.getGoods();
            if (goods != null) {
                istry = goods.istry();
            }
        }
        return istry;
    }

    public User getTeacher() {
        return teacher;
    }

    public User getFirstStudent() {
        // Null when the lesson has no resolved students.
        return students.size() == 0 ? null : students.get(0);
    }

    /**
     * In seconds, since LessonRepository multiplies it by 1000 before using it as milliseconds.
     */
    public long getBeginTime() {
        return resLesson.getBeginTime();
    }

    public long getEndTime() {
        return resLesson.getEndTime();
    }

    /**
     * For example, a prepare status with flag 0x05 has bit 0 set and gives Class, while flag 0x04
     * gives Prepare. Statuses matching none of the constants give Unknown.
     */
    public LessonStatus getState() {
        int status = resLesson.getStatus();
        long flag = resLesson.getFlag();
        // With status 2 the lesson counts as in class only when flag bit 0 is set.
        return
                status == Const.LessonStatus.init ? LessonStatus.Prepare :
                status == Const.LessonStatus.prepare ? ((flag & 0x01L) == 0 ? LessonStatus.Prepare : LessonStatus.Class):
                resLesson.getStatus() == Const.LessonStatus.inClass ? LessonStatus.Class :
                resLesson.getStatus() == Const.LessonStatus.done ? LessonStatus.Replay :
                resLesson.getStatus() == Const.LessonStatus.cancel ? LessonStatus.Cancel :
                LessonStatus.Unknown;
    }

    public String getPpt() {
        return resLesson.getPPT();
    }

    public Session getSession() {
        return resLesson.getSession();
    }

    public long getDuration() {
        return resLesson.getDuration();
    }

    public ResLesson getResLesson() {
        return resLesson;
    }
}
