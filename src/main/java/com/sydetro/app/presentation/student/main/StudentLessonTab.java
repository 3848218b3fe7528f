/*
 * Student version of the lesson list: a LessonFragment set up through a LessonHost so that each
 * lesson shows its teacher, a fallback name string and a teacher avatar, and opens
 * StudentNormalActivity. The host is set in the constructor, so every instance carries it,
 * including one the system recreates through the no-argument constructor.
 */
package com.sydetro.app.presentation.student.main;

import com.sydetro.app.R;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.presentation.common.lessontab.LessonFragment;
import com.sydetro.app.presentation.student.normal.StudentNormalActivity;
import com.sydetro.app.util.bizapi.ds.User;

public class StudentLessonTab extends LessonFragment {

    public StudentLessonTab() {
        super();

        setHost(new LessonHost() {
            @Override
            public User findUser(Lesson lesson) {
                return lesson.getTeacher();
            }

            @Override
            public int getDefaultNameRes() {
                return R.string.view_lesson_unknown;
            }

            @Override
            public int getDefaultAvatarRes() {
                return R.drawable.learning_center_teacher_head;
            }

            @Override
            public Class getNormalActivity() {
                return StudentNormalActivity.class;
            }
        });
    }

    public static StudentLessonTab create() {
        return new StudentLessonTab();
    }
}
