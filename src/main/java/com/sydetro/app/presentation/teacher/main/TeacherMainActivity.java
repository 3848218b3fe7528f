/*
 * The teacher's main screen: after the base MainActivity's onCreate, it sets its own layout, wires
 * the notify and user-center buttons to its click handler, and puts a new TeacherMainTab into the
 * content container.
 */
package com.sydetro.app.presentation.teacher.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b_2;
import com.sydetro.app.R;
import com.sydetro.app.presentation.common.main.MainActivity;
import com.sydetro.app.presentation.teacher.usercenter.TeacherCenterActivity;

import f.a.b.a.c_2;

/**
 * 老师主界面
 */

public class TeacherMainActivity extends MainActivity implements View.OnClickListener {
    @c_2(a = R.id.iv_notify)
    private ImageView notifyButton;
    @c_2(a = R.id.iv_usercenter)
    private ImageView userCenterButton;

    private TeacherMainTab mainTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_main);
        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        // injects the annotated views
        f.a.b_2.b().a(this);
        notifyButton.setOnClickListener(this);
        userCenterButton.setOnClickListener(this);

        mainTab = TeacherMainTab.newInstance();
        // replace drops whatever fragment the container holds; when the activity is recreated,
        // onCreate runs again and a fresh tab replaces any fragment the manager restored.
        showFragment(mainTab);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        // commit schedules the transaction on the main thread rather than running it at once, so
        // the tab is not attached yet when onCreate returns.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the user-center id opens a screen; any other id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.iv_usercenter:
                Intent intent = new Intent(this, TeacherCenterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
