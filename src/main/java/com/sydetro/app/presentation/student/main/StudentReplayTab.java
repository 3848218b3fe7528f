/*
 * Student version of the replay list: a LessonReplayFragment whose ReplayTabConfig shows each
 * lesson's teacher, with a fallback name string and the teacher avatar as placeholder. The config
 * is set in the constructor, so instances from create() and from system recreation both get it.
 */
package com.sydetro.app.presentation.student.main;

import com.sydetro.app.R;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.presentation.common.replaytab.LessonReplayFragment;
import com.sydetro.app.util.bizapi.ds.User;

public class StudentReplayTab extends LessonReplayFragment {

    public StudentReplayTab() {
        super();
        setConfig(new ReplayTabConfig(){

            @Override
            public User findUser(Lesson lesson) {
                return lesson.getTeacher();
            }

            @Override
            public int getDefaultNameRes() {
                return R.string.view_lesson_replay_unknown;
            }

            @Override
            public int getPlaceholderRes() {
                return R.drawable.learning_center_teacher_head;
            }

        });
    }
    public static StudentReplayTab create() {
        return new StudentReplayTab();
    }
}
