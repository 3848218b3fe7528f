/*
 * Shows the signed-in teacher's nickname and avatar, and links to profile editing, the cash
 * account, about, cache clearing and logout. onCreate builds a UserInfoPresenterImpl with this
 * activity and a BasePresenter as error handler, and every onStart calls execute on the presenter
 * stored by accept. The presenter's showUser, showLoading and hideLoading callbacks post their
 * work to a Handler, so whatever thread calls them, the views are touched on the thread that
 * created the activity. The cache-clearing and logout rows each open a ConfirmDialog and reach the
 * presenter only from its onConfirm.
 */
package com.sydetro.app.presentation.teacher.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.b_2;
import com.bumptech.glide.DrawableTypeRequest;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.common.about.AboutActivity;
import com.sydetro.app.presentation.common.account_cash.AccountCashActivity;
import com.sydetro.app.presentation.common.login.LoginActivity;
import com.sydetro.app.presentation.common.userinfo.UserInfoContract;
import com.sydetro.app.presentation.common.userinfo.UserInfoPresenterImpl;
import com.sydetro.app.presentation.teacher.userinfo.TeacherInfoActivity;
import com.sydetro.app.presentation.views.ConfirmDialog;
import com.sydetro.app.util.bizapi.ds.User;

import de.hdodenhof.circleimageview.CircleImageView;

import f.a.b.a.c_2;

/**
 * Teacher user-center screen and the view side of UserInfoContract. The presenter reaches it only
 * through accept, and view callbacks are posted to the handler.
 */
public class TeacherCenterActivity extends AppCompatActivity implements View.OnClickListener, UserInfoContract.UserInfoView {
    @c_2(a = R.id.iv_back)
    private ImageView backButton;
    @c_2(a = R.id.iv_avatar)
    private CircleImageView avatarView;
    @c_2(a = R.id.tv_name)
    private TextView nameView;

    @c_2(a = R.id.rl_personal)
    private RelativeLayout personalLayout;
    @c_2(a = R.id.rl_account)
    private RelativeLayout accountLayout;
    @c_2(a = R.id.rl_clear_cache)
    private RelativeLayout clearCacheLayout;
    @c_2(a = R.id.rl_about)
    private RelativeLayout aboutLayout;
    @c_2(a = R.id.rl_exit)
    private RelativeLayout exitLayout;

    @c_2(a = R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Created in onCreate and shared: it goes to the presenter's constructor and to every avatar
     * load in bindUser.
     */
    private ErrorHandler errorHandler;
    /**
     * Only ever assigned in accept. The object built at the end of onCreate is not kept
     * here, so it must call accept before onStart or the clear-cache and logout dialogs
     * dereference null.
     */
    private UserInfoContract.UserInfoPresenter contractPresenter;

    /**
     * Built in the field initializer, so it is bound to the looper of the thread that constructed
     * the activity; all three view callbacks post through it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_center);

        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));
        f.a.b_2.b().a(this);

        // BasePresenter is assigned to an ErrorHandler field, so it serves here only as the error
        // sink, not as this screen's presenter.
        errorHandler = new BasePresenter(this);

        backButton.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);

        // Must stay after errorHandler is assigned, since it is passed in here.
        new UserInfoPresenterImpl(this, errorHandler);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returns from the profile, account and about screens, so
        // execute is called again each time this screen becomes visible.
        contractPresenter.execute();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_personal:
                Intent personIntent = new Intent(this, TeacherInfoActivity.class);
                startActivity(personIntent);
                break;
            case R.id.rl_account:
                Intent accountIntent = new Intent(this, AccountCashActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.rl_clear_cache:
                final ConfirmDialog clearCacheDialog = new ConfirmDialog(R.string.activity_teacher_center_clear_cache_message, this);
                clearCacheDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming only calls reloadData; the success toast is not shown here
                        // but from hideLoading, on the handler.
                        contractPresenter.reloadData();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                clearCacheDialog.show();
                break;
            case R.id.rl_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.rl_exit:
                final ConfirmDialog exitDialog = new ConfirmDialog(R.string.activity_teacher_center_logout_message, this);
                exitDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The current user is cleared before the login screen is started.
                        contractPresenter.clearCurrentUser();

                        Intent intent = new Intent(TeacherCenterActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK finishes every activity in the current
                        // task, this one included, so Back from the login screen cannot return to
                        // the teacher screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                exitDialog.show();
                break;
        }

    }

    /**
     * Stores the presenter used by onStart and both dialogs; a later call replaces the earlier
     * presenter.
     */
    @Override
    public void accept(UserInfoContract.UserInfoPresenter presenter) {
        this.contractPresenter = presenter;
    }

    @Override
    public void showUser(final User user) {
        // The user is captured as a final parameter so the posted Runnable binds exactly the
        // object passed in.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindUser(user);
            }
        });
    }

    @Override
    public void showLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
            }
        });
    }

    @Override
    public void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgressBarAndNotify();
            }
        });
    }

    /**
     * Runs on the handler's thread. Sets the nickname first, then lets ImageLoader supply a Glide
     * request for the avatar and finishes it in the callback: no fade animation, the teacher-head
     * placeholder while loading, and DiskCacheStrategy.ALL so both the source and the resized
     * image are kept on disk.
     */
    private void bindUser(User user) {
        nameView.setText(user.getNickname());
        ImageLoader.getInstance().loadImage(user.getAvatar(), new ImageLoader.DrawableCallback() {
            @Override
            public void onDrawableReady(DrawableTypeRequest<GlideUrlModel> request) {
                request.dontAnimate()
                        .placeholder(R.drawable.persona_lcenter_teacher_head)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(avatarView);
            }
        }, errorHandler);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBarAndNotify() {
        // INVISIBLE keeps the bar's layout space, so rows do not shift when it is hidden.
        progressBar.setVisibility(View.INVISIBLE);
        // Shown on every hideLoading call, with the clear-cache success text.
        Toast.makeText(this, R.string.activity_teacher_center_clear_cache_success, Toast.LENGTH_LONG).show();
    }
}
