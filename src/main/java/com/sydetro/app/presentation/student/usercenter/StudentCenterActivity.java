/*
 * The student user-center screen: it shows the current user's nickname and avatar, and sends taps
 * on its rows to other screens or to confirmation dialogs. In onCreate a UserInfoPresenterImpl is
 * built with this activity as its view and passed back through accept, and onStart asks that
 * presenter to execute. The presenter answers through showUser, showLoading and hideLoading, and
 * each of these posts its work to the activity's Handler, so the widgets are only touched on the
 * UI thread. The clear-cache and logout rows both act only after the user confirms in a
 * ConfirmDialog.
 */
package com.sydetro.app.presentation.student.usercenter;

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
import com.sydetro.app.presentation.common.account_goods.AccountGoodsActivity;
import com.sydetro.app.presentation.common.login.LoginActivity;
import com.sydetro.app.presentation.common.order.OrderActivity;
import com.sydetro.app.presentation.common.userinfo.UserInfoContract;
import com.sydetro.app.presentation.common.userinfo.UserInfoPresenterImpl;
import com.sydetro.app.presentation.student.userinfo.StudentInfoActivity;
import com.sydetro.app.presentation.views.ConfirmDialog;
import com.sydetro.app.util.bizapi.ds.User;

import de.hdodenhof.circleimageview.CircleImageView;

import f.a.b.a.c_2;

/**
 * 学生用户中心
 */

public class StudentCenterActivity extends AppCompatActivity implements View.OnClickListener, UserInfoContract.UserInfoView {
    /**
     * None of the annotated view fields is assigned anywhere in this class's own code, and
     * onCreate sets listeners on them right after the injection call, so that call must stay
     * before any use of them.
     */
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
    @c_2(a = R.id.rl_order)
    private RelativeLayout orderLayout;
    @c_2(a = R.id.rl_clear_cache)
    private RelativeLayout clearCacheLayout;
    @c_2(a = R.id.rl_about)
    private RelativeLayout aboutLayout;
    @c_2(a = R.id.rl_exit)
    private RelativeLayout exitLayout;
    @c_2(a = R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Null until accept runs, and accept is the only place it is set; onStart and both dialog
     * callbacks use it directly.
     */
    private UserInfoContract.UserInfoPresenter presenter;
    private ErrorHandler errorHandler;
    /**
     * The Handler is created as the activity is constructed, which Android does on the main
     * thread, so anything posted to it runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_center);
        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        // injects the annotated views
        f.a.b_2.b().a(this);

        // A BasePresenter serves as the ErrorHandler, and the same instance is passed to the
        // presenter and to the avatar loader.
        errorHandler = new BasePresenter(this);
        backButton.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);

        // The new instance is not kept here; the presenter field is only assigned in accept,
        // and onStart dereferences it, so accept must have run before onStart.
        new UserInfoPresenterImpl(this, errorHandler);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, not only the first, so the presenter is asked again each time
        // the screen comes back into view, for example after returning from a screen opened by
        // onClick.
        presenter.execute();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // All seven listeners set in onCreate lead here, and the clicked view's id picks the
        // action; an id not listed falls to default and does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_personal:
                intent = new Intent(this, StudentInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_account:
                intent = new Intent(this, AccountGoodsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_order:
                intent = new Intent(this, OrderActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_clear_cache:
                // Nothing happens until the user confirms, and onCancel is left empty, so
                // cancelling is a no-op.
                ConfirmDialog confirmDialog = new ConfirmDialog(R.string.activity_student_center_clear_cache_message, this);
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming calls reloadData on the presenter; the dialog's message
                        // resource names this a cache clear.
                        presenter.reloadData();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirmDialog.show();
                break;
            case R.id.rl_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_exit:
                ConfirmDialog logoutDialog = new ConfirmDialog(R.string.activity_student_center_logout_message, this);
                logoutDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The current user is cleared before the login screen starts.
                        presenter.clearCurrentUser();
                        Intent intent = new Intent(StudentCenterActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK finishes every activity already in the
                        // task, this one included, so Back from the login screen cannot return to
                        // it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                logoutDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void accept(UserInfoContract.UserInfoPresenter presenter) {
        // The presenter's reference is stored here and used by onStart and by the dialog
        // callbacks.
        this.presenter = presenter;
    }

    @Override
    public void showUser(final User user) {
        // The User is captured as a final parameter so the posted Runnable can bind it later on
        // the UI thread.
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
                showProgress();
            }
        });
    }

    @Override
    public void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    /**
     * Sets the name at once; the avatar is bound later, when the loader calls back with a request
     * that shows the student placeholder and uses DiskCacheStrategy.ALL, and loading errors go to
     * errorHandler.
     */
    private void bindUser(User user) {
        nameView.setText(user.getNickname());

        ImageLoader.getInstance().loadImage(user.getAvatar(), new ImageLoader.DrawableCallback() {
            @Override
            public void onDrawableReady(DrawableTypeRequest<GlideUrlModel> res) {
                res.dontAnimate()
                        .placeholder(R.drawable.persona_lcenter_stu_head)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(avatarView);
            }
        }, errorHandler);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so the rows below do not shift when it hides;
     * the method then shows a long toast with the clear-cache success message.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this, R.string.activity_student_center_clear_cache_success, Toast.LENGTH_LONG).show();
    }
}
