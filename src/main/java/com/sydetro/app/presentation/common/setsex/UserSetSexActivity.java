/*
 * Lets the user choose male or female. Both check marks start hidden. The current user's sex code
 * is fetched from UserCache, posted to the UI thread, and then shows at most one mark. Tapping a
 * row switches the marks at once and sends a ReqSetSex with that code; the empty success callbacks
 * do nothing more, and errors go to errorHandler. Unlike the nickname screen, choosing does not
 * close the activity.
 */
package com.sydetro.app.presentation.common.setsex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.b.a.b_2;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.callback.UserListener;
import com.sydetro.app.model.api.UserCache;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.util.bizapi.Const;
import com.sydetro.app.util.bizapi.ds.ReqSetSex;
import com.sydetro.app.util.bizapi.ds.User;

import f.a.b.a.c_2;

public class UserSetSexActivity extends AppCompatActivity implements View.OnClickListener {

    // views
    @c_2(a = R.id.iv_back)
    private ImageView backButton;
    @c_2(a = R.id.ll_male)
    private LinearLayout maleLayout;
    @c_2(a = R.id.iv_select_male)
    private ImageView maleCheck;
    @c_2(a = R.id.ll_female)
    private LinearLayout femaleLayout;
    @c_2(a = R.id.iv_select_female)
    private ImageView femaleCheck;

    private ErrorHandler errorHandler;

    /**
     * Bound to the main looper at construction, so applySex runs on the UI thread whatever thread
     * calls notifyUser.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_sex);

        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));
        f.a.b_2.b().a(this);

        errorHandler = new BasePresenter(this);
        backButton.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        // Both marks stay hidden until the fetched user arrives, so no choice is shown while
        // loading.
        maleCheck.setVisibility(View.INVISIBLE);
        femaleCheck.setVisibility(View.INVISIBLE);

        UserCache.getInstance().fetchCurrentUser(true, new UserListener() {
            @Override
            public void onUser(User user) {
                notifyUser(user);
            }
        }, errorHandler);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // The marks flip before the request is sent, so the screen shows the new choice before
            // any reply.
            case R.id.ll_male:
                maleCheck.setVisibility(View.VISIBLE);
                femaleCheck.setVisibility(View.INVISIBLE);
                UserCache.getInstance().setCurrentUser(new ReqSetSex(Const.Sex.male), new UserListener() {
                    @Override
                    public void onUser(User user) {

                    }
                }, errorHandler);
                break;

            case R.id.ll_female:
                maleCheck.setVisibility(View.INVISIBLE);
                femaleCheck.setVisibility(View.VISIBLE);
                UserCache.getInstance().setCurrentUser(new ReqSetSex(Const.Sex.female), new UserListener() {
                    @Override
                    public void onUser(User user) {

                    }
                }, errorHandler);
                break;

            default:
                break;
        }
    }

    /**
     * Posting also means the update runs after onCreate, so it can overwrite a mark the user
     * tapped before the fetch returned.
     */
    private void notifyUser(final User user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applySex(user);
            }
        });
    }

    // sex codes: 1 = male, 2 = female, anything else unset
    private void applySex(User user) {
        // The case labels must be compile-time constants. In the default branch both marks are
        // hidden, even one the user had just tapped.
        switch (user.getSex()) {
            case Const.Sex.male:
                maleCheck.setVisibility(View.VISIBLE);
                femaleCheck.setVisibility(View.INVISIBLE);
                break;

            case Const.Sex.female:
                maleCheck.setVisibility(View.INVISIBLE);
                femaleCheck.setVisibility(View.VISIBLE);
                break;

            default:
                maleCheck.setVisibility(View.INVISIBLE);
                femaleCheck.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
