/*
 * A LessonFragment set up for teachers through the LessonHost it installs: each lesson shows its
 * first student, with fallback name and avatar resources and TeacherNormalActivity as its
 * normal-activity class.
 */
package com.sydetro.app.presentation.teacher.main;

import com.sydetro.app.R;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.presentation.common.lessontab.LessonFragment;
import com.sydetro.app.presentation.teacher.normal.TeacherNormalActivity;
import com.sydetro.app.util.bizapi.ds.User;

/**
 * 老师主界面 tab
 */

public class TeacherMainTab extends LessonFragment {
    /**
     * The host is set in the constructor, so it is in place before the fragment is attached; a
     * public no-argument constructor is also what Android uses when it recreates a fragment.
     */
    public TeacherMainTab() {
        super();
        setHost(new LessonHost() {
            @Override
            public User findUser(Lesson lesson) {
                return lesson.getFirstStudent();
            }

            @Override
            public int getDefaultNameRes() {
                return R.string.view_lesson_unknown;
            }

            @Override
            public int getDefaultAvatarRes() {
                return R.drawable.learning_center_stu_head;
            }

            @Override
            public Class getNormalActivity() {
                return TeacherNormalActivity.class;
            }
        });
    }

    public static TeacherMainTab newInstance() {
        return new TeacherMainTab();
    }
}
