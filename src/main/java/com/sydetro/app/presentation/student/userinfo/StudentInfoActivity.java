/*
 * The student personal-info screen: it shows the current user's avatar, nickname, sex, age and
 * grade, and opens an editor for each field the user taps. onStart fetches the current user from
 * UserCache and binds it, so changes made in the nickname, sex and grade screens show up when this
 * screen comes back. The avatar row opens a crop picker with request code 100; onActivityResult
 * uploads the picked image, sends the resulting URL to UserCache as a ReqSetAvatar, and binds the
 * user that comes back. Both paths go through postUser, which binds on the UI thread through the
 * Handler.
 */
package com.sydetro.app.presentation.student.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.b_2;
import com.bumptech.glide.DrawableTypeRequest;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.callback.UserListener;
import com.sydetro.app.model.api.UserCache;
import com.sydetro.app.presentation.base.imagepicker.ImagePickerHelper;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.base.upload.UploadManager;
import com.sydetro.app.presentation.common.setgrade.UserSetGradeActivity;
import com.sydetro.app.presentation.common.setnickname.UserSetNicknameActivity;
import com.sydetro.app.presentation.common.setsex.UserSetSexActivity;
import com.sydetro.app.util.bizapi.Const;
import com.sydetro.app.util.bizapi.ds.ReqSetAvatar;
import com.sydetro.app.util.bizapi.ds.Student;
import com.sydetro.app.util.bizapi.ds.User;
import com.lzy.imagepicker.bean.ImageItem;

import de.hdodenhof.circleimageview.CircleImageView;

import f.a.b.a.c_2;

import java.util.ArrayList;

/**
 * 学生信息界面
 */

public class StudentInfoActivity extends AppCompatActivity implements View.OnClickListener {
    @c_2(a = R.id.iv_back)
    private ImageView backButton;
    @c_2(a = R.id.ll_avatar)
    private LinearLayout avatarLayout;
    @c_2(a = R.id.iv_avatar)
    private CircleImageView avatarView;
    @c_2(a = R.id.ll_nickname)
    private LinearLayout nicknameLayout;
    @c_2(a = R.id.tv_nickname)
    private TextView nicknameView;
    @c_2(a = R.id.ll_sex)
    private LinearLayout sexLayout;
    @c_2(a = R.id.tv_sex)
    private TextView sexView;
    @c_2(a = R.id.ll_age)
    private LinearLayout ageLayout;
    @c_2(a = R.id.tv_age)
    private TextView ageView;
    @c_2(a = R.id.ll_grade)
    private LinearLayout gradeLayout;
    @c_2(a = R.id.tv_grade)
    private TextView gradeView;

    private ErrorHandler errorHandler;
    /**
     * Built on the main thread along with the activity, so runnables posted by postUser run on the
     * UI thread even when the UserCache or upload callbacks do not.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_info);
        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        // injects the annotated views
        f.a.b_2.b().a(this);
        errorHandler = new BasePresenter(this);
        backButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so after returning from an editor screen the user is fetched and
        // bound again; errors go to errorHandler instead of the listener.
        UserCache.getInstance().fetchCurrentUser(true, new UserListener() {
            @Override
            public void onUser(User user) {
                postUser(user);
            }
        }, errorHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_avatar:
                ImagePickerHelper imagePickerHelper = new ImagePickerHelper();
                // Request code 100 must match the check in onActivityResult, or the picked image
                // is never uploaded.
                imagePickerHelper.openCropPicker(this, 100);
                break;
            case R.id.ll_nickname:
                Intent nicknameIntent = new Intent(this, UserSetNicknameActivity.class);
                startActivity(nicknameIntent);
                break;
            case R.id.ll_sex:
                Intent sexIntent = new Intent(this, UserSetSexActivity.class);
                startActivity(sexIntent);
                break;
            case R.id.ll_grade:
                Intent gradeIntent = new Intent(this, UserSetGradeActivity.class);
                startActivity(gradeIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a resultCode of 1004 is handled; any other result, a plain cancel included, is
        // ignored without a message.
        if (resultCode == 1004) {
            // With resultCode 1004 but no data or a different request code, the else branch shows
            // a short toast instead.
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // An empty list returns without uploading; if there are several items, only the
                // first one is used.
                if (images.size() == 0) {
                    return;
                }
                String imagePath = images.get(0).path;

                // Two asynchronous steps are chained here: the upload gives a URL, which is then
                // sent to UserCache as a ReqSetAvatar, and the user it returns is bound through
                // postUser; failures at either step go to errorHandler.
                UploadManager.getInstance().upload(this, imagePath, new UploadManager.UploadCallback() {
                    @Override
                    public void onUploaded(String url) {
                        UserCache.getInstance().setCurrentUser(new ReqSetAvatar(url), new UserListener() {
                            @Override
                            public void onUser(User user) {
                                postUser(user);
                            }
                        }, errorHandler);
                    }
                }, errorHandler);
            } else {
                Toast.makeText(this, "没有选择", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void postUser(final User user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindUser(user);
            }
        });
    }

    private void bindUser(User user) {
        // The cast means this screen expects the current user to be a Student; any other User
        // subtype would throw ClassCastException here.
        final Student student = (Student) user;
        ImageLoader.getInstance().loadImage(student.getAvatar(), new ImageLoader.DrawableCallback() {
            @Override
            public void onDrawableReady(DrawableTypeRequest<GlideUrlModel> res) {
                res.dontAnimate()
                        .placeholder(R.drawable.persona_lcenter_stu_head)
                        .into(avatarView);
            }
        }, errorHandler);
        nicknameView.setText(student.getNickname());
        // Sex and grade are turned into display text by Const.Sex.str and Const.Grade.str rather
        // than shown as the raw values from the Student.
        sexView.setText(Const.Sex.str(student.getSex()));
        ageView.setText("0");
        gradeView.setText(Const.Grade.str(student.getGrade()));
    }
}
