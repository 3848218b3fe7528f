/*
 * Edits the user's nickname. onCreate fetches the current user from UserCache and, through the
 * handler, fills the input with the stored nickname. Confirm trims the text, rejects an empty
 * result with a toast and otherwise sends a ReqSetNickname. The activity closes only after the
 * success callback arrives, posted to the UI thread. Back closes without saving, and clear empties
 * the field.
 */
package com.sydetro.app.presentation.common.setnickname;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.b_2;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.callback.UserListener;
import com.sydetro.app.model.api.UserCache;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.util.bizapi.ds.ReqSetNickname;
import com.sydetro.app.util.bizapi.ds.User;

import f.a.b.a.c_2;

public class UserSetNicknameActivity extends AppCompatActivity implements View.OnClickListener {

    @c_2(a = R.id.iv_back)
    private ImageView backButton;
    @c_2(a = R.id.tv_confirm)
    private TextView confirmButton;
    @c_2(a = R.id.ed_value)
    private EditText nicknameInput;
    @c_2(a = R.id.iv_clear)
    private ImageView clearButton;

    private ErrorHandler errorHandler;

    /**
     * Bound to the main looper at construction, so runnables posted from UserCache callbacks run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_nickname);

        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));
        f.a.b_2.b().a(this);

        errorHandler = new BasePresenter(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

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

            case R.id.tv_confirm:
                // save nickname
                String nickname = nicknameInput.getText().toString().trim();
                // Because the text is trimmed first, input made only of spaces such as "   "
                // counts as empty and is not sent.
                if (nickname.length() == 0) {
                    Toast.makeText(this, R.string.activity_user_set_nickname_null, Toast.LENGTH_LONG).show();
                } else {
                    UserCache.getInstance().setCurrentUser(new ReqSetNickname(nickname), new UserListener() {
                        @Override
                        public void onUser(User user) {
                            // finish is posted through the handler so it runs on the UI thread
                            // rather than on whatever thread delivers the callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }, errorHandler);
                }
                break;

            case R.id.iv_clear:
                // Only the field is cleared; nothing is sent until confirm.
                nicknameInput.setText("");
                break;

            default:
                break;
        }
    }

    private void notifyUser(final User user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showNickname(user);
            }
        });
    }

    private void showNickname(User user) {
        // Whatever is in the field when the posted update runs is replaced, including text typed
        // before the fetch returned.
        nicknameInput.setText(user.getNickname());
    }
}
