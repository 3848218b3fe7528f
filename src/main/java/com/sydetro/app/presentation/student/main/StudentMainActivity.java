/*
 * Student home screen with two tabs, lessons and replays, that share one content container.
 * onCreate shows the lesson tab and highlights its button. Tab clicks create each fragment the
 * first time it is needed, keep it in a field, and swap it in with a replace transaction. The
 * user-center icon opens StudentCenterActivity.
 */
package com.sydetro.app.presentation.student.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.b.a.b_2;
import com.sydetro.app.R;
import com.sydetro.app.presentation.common.main.MainActivity;
import com.sydetro.app.presentation.student.usercenter.StudentCenterActivity;

import f.a.b.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class StudentMainActivity extends MainActivity implements View.OnClickListener {

    Fragment lessonFragment;
    Fragment replayFragment;
    @c_2(a = R.id.iv_notify)
    private ImageView notifyButton;
    @c_2(a = R.id.iv_usercenter)
    private ImageView userCenterButton;
    @c_2(a = R.id.btn_lesson)
    private Button lessonButton;
    @c_2(a = R.id.btn_replay)
    private Button replayButton;
    /**
     * Holds both tab buttons so that selectTab can highlight one and reset the rest in a single
     * loop.
     */
    private List<Button> tabButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);
        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));
        f.a.b_2.b().a(this);

        notifyButton.setOnClickListener(this);
        userCenterButton.setOnClickListener(this);

        tabButtons = new ArrayList<>();
        tabButtons.add(lessonButton);
        tabButtons.add(replayButton);

        lessonButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);

        // This runs on every creation, and the replace below swaps out any fragment the manager
        // has already restored into the container.
        lessonFragment = StudentLessonTab.create();
        showFragment(lessonFragment);
        selectTab(lessonButton);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever is in R.id.content, so only one tab is attached at a time. The
        // fragment objects stay referenced in fields and are reused on the next switch.
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    /**
     * Compares by reference: passing replayButton gives it the selected colour and lessonButton
     * the unselected one. A view that is not in the list leaves every button unselected.
     */
    private void selectTab(View tab) {
        for (Button btn : tabButtons) {
            if (btn == tab) {
                btn.setBackgroundResource(R.color.activity_student_main_tab_select_color);
            } else {
                btn.setBackgroundResource(R.color.activity_student_main_tab_unselect_color);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_usercenter:
                Intent userCenterIntent = new Intent(this, StudentCenterActivity.class);
                startActivity(userCenterIntent);
                break;

            case R.id.btn_lesson:
                if (lessonFragment == null) {
                    lessonFragment = StudentLessonTab.create();
                }
                showFragment(lessonFragment);
                // v is the clicked Button itself, so it matches its own entry in tabButtons.
                selectTab(v);
                break;

            case R.id.btn_replay:
                if (replayFragment == null) {
                    replayFragment = StudentReplayTab.create();
                }
                showFragment(replayFragment);
                selectTab(v);
                break;

            default:
                break;
        }
    }
}
