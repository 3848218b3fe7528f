/*
 * Teacher profile screen that shows avatar, nickname and sex and lets each be changed. onStart
 * asks UserCache for the current user, and every user it receives, from that fetch or from an
 * avatar change, goes through updateUser, which posts the binding onto the handler. Tapping the
 * avatar row opens the crop picker with request code 100; onActivityResult uploads the first
 * chosen image through UploadManager, wraps the path the upload returns in a ReqSetAvatar, sends
 * it with UserCache.setCurrentUser and rebinds with the user passed back. The nickname and sex
 * rows start their own activities, and the fetch on the next onStart reloads the user.
 */
package com.sydetro.app.presentation.teacher.userinfo;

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
import com.sydetro.app.callback.UserListener;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.api.UserCache;
import com.sydetro.app.presentation.base.imagepicker.ImagePickerHelper;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.base.upload.UploadManager;
import com.sydetro.app.presentation.common.setnickname.UserSetNicknameActivity;
import com.sydetro.app.presentation.common.setsex.UserSetSexActivity;
import com.sydetro.app.util.bizapi.Const;
import com.sydetro.app.util.bizapi.ds.ReqSetAvatar;
import com.sydetro.app.util.bizapi.ds.User;
import com.lzy.imagepicker.bean.ImageItem;

import de.hdodenhof.circleimageview.CircleImageView;

import f.a.b.a.c_2;

import java.util.ArrayList;

public class TeacherInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * BasePresenter built in onCreate, passed to every UserCache, UploadManager and ImageLoader
     * call on this screen.
     */
    private ErrorHandler errorHandler;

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

    /**
     * Created with the activity, so posted bindings run on the thread that constructed it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_info);

        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));
        f.a.b_2.b().a(this);

        errorHandler = new BasePresenter(this);

        backButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the views are refetched after returning from the nickname, sex
        // or picker screens.
        UserCache.getInstance().fetchCurrentUser(true, new UserListener() {
            @Override
            public void onUser(User user) {
                updateUser(user);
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
                // 100 is the request code that onActivityResult checks before reading the picked
                // images.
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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1004: result code of the image picker when items were chosen
        if (resultCode == 1004) {
            // Both a non-null intent and request code 100 are required; with result 1004 and
            // either one missing, the else branch shows the toast instead.
            if (data != null && requestCode == 100) {
                //noinspection unchecked
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // An empty list ends handling without an upload and without the toast.
                if (images.size() == 0) {
                    return;
                }

                // Only the first picked image is uploaded; any others are ignored.
                final String imagePath = images.get(0).path;
                UploadManager.getInstance().upload(this, imagePath, new UploadManager.UploadCallback() {
                    @Override
                    public void onUploaded(String path) {
                        // The request carries the path the upload callback delivers, not the local
                        // imagePath.
                        ReqSetAvatar req = new ReqSetAvatar(path);
                        UserCache.getInstance().setCurrentUser(req, new UserListener() {
                            @Override
                            public void onUser(User user) {
                                updateUser(user);
                            }
                        }, errorHandler);
                    }
                }, errorHandler);
            } else {
                Toast.makeText(this, "没有选择", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posting moves the binding onto the handler's thread, whatever thread the UserCache callback
     * ran on.
     */
    private void updateUser(final User user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindUser(user);
            }
        });
    }

    /**
     * Unlike the user-center screen, no disk cache strategy is set here, so Glide's default
     * applies to this avatar load.
     */
    private void bindUser(User user) {
        ImageLoader.getInstance().loadImage(user.getAvatar(), new ImageLoader.DrawableCallback() {
            @Override
            public void onDrawableReady(DrawableTypeRequest<GlideUrlModel> request) {
                request.dontAnimate()
                        .placeholder(R.drawable.persona_lcenter_teacher_head)
                        .into(avatarView);
            }
        }, errorHandler);
        nicknameView.setText(user.getNickname());
        // Const.Sex.str turns the stored sex value into the text shown in the row.
        sexView.setText(Const.Sex.str(user.getSex()));
    }
}
