/*
 * Lets the user pick a school grade from a fixed list of six codes and saves the choice. onCreate
 * attaches a GradeAdapter to the list and then asks UserCache for the current user. That user is
 * posted through the handler to the UI thread, where its grade is marked as selected. Tapping a
 * row marks it at once and sends a ReqSetGrade through UserCache; the empty success callback means
 * nothing more happens on success, and failures go to errorHandler. The adapter's selectedPosition
 * is the only selection state.
 */
package com.sydetro.app.presentation.common.setgrade;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.b_2;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.callback.UserListener;
import com.sydetro.app.model.api.UserCache;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.util.bizapi.Const;
import com.sydetro.app.util.bizapi.ds.ReqSetGrade;
import com.sydetro.app.util.bizapi.ds.Student;
import com.sydetro.app.util.bizapi.ds.User;

import f.a.b.a.c_2;

import java.util.ArrayList;

public class UserSetGradeActivity extends AppCompatActivity implements View.OnClickListener {

    // views
    @c_2(a = R.id.iv_back)
    private ImageView backButton;
    @c_2(a = R.id.rv_grades)
    private RecyclerView gradeList;

    private GradeAdapter gradeAdapter;

    private ErrorHandler errorHandler;

    /**
     * A Handler built during construction binds to the creating thread's looper, which is the main
     * thread for an activity, so anything posted from a callback runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_grade);

        b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));
        f.a.b_2.b().a(this);

        // BasePresenter serves as the single error handler passed to every UserCache call on this
        // screen.
        errorHandler = new BasePresenter(this);
        backButton.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        gradeList.setLayoutManager(manager);
        gradeAdapter = new GradeAdapter();
        gradeList.setAdapter(gradeAdapter);

        // The callback does not touch views itself; it goes through notifyUser, so the view update
        // runs on the handler's thread and only after onCreate has returned.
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

            default:
                break;
        }
    }


    private void notifyUser(final User user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyGrade(user);
            }
        });
    }


    private void applyGrade(User user) {
        // Precondition: the current user must be a Student, otherwise this cast throws
        // ClassCastException.
        final Student student = (Student) user;
        // A grade that is not among the six listed codes leaves the current selection as it is.
        gradeAdapter.selectGrade(student.getGrade());
    }


    public class GradeAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        /**
         * List order is display order, and adapter positions index straight into this list.
         */
        private final ArrayList<Integer> grades;
        /**
         * -1 means no row is checked, and it stays -1 until selectGrade finds a matching code.
         */
        private int selectedPosition = -1;

        GradeAdapter() {
            inflater = LayoutInflater.from(UserSetGradeActivity.this);
            grades = new ArrayList<>();
            // grade codes, shown through Const.Grade.str
            grades.add(Const.Grade.middle_1);
            grades.add(Const.Grade.middle_2);
            grades.add(Const.Grade.middle_3);
            grades.add(Const.Grade.high_1);
            grades.add(Const.Grade.high_2);
            grades.add(Const.Grade.high_3);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // This is the only holder factory, which is why onBindViewHolder can cast to
            // GradeViewHolder.
            return createGradeHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGrade((GradeViewHolder) holder, position);
        }

        public GradeViewHolder createGradeHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.view_grade, parent, false);
            return new GradeViewHolder(itemView);
        }

        public void bindGrade(GradeViewHolder holder, int position) {
            holder.bind(position, grades.get(position));
        }

        @Override
        public int getItemCount() {
            return grades.size();
        }

        /**
         * indexOf takes the int boxed as an Integer and compares with equals, so high_1 maps to
         * position 3. A code that is not found gives -1 and is ignored. The previous and the new
         * positions are both refreshed so the old check icon hides and the new one shows.
         */
        public void selectGrade(int grade) {
            final int position = grades.indexOf(grade);
            if (position >= 0) {
                notifyItemChanged(selectedPosition);
                this.selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
        }

        class GradeViewHolder extends RecyclerView.ViewHolder {

            private View itemView;
            private TextView gradeText;
            private ImageView checkIcon;

            public GradeViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.gradeText = this.itemView.findViewById(R.id.tv_grade);
                this.checkIcon = this.itemView.findViewById(R.id.iv_select);
            }

            public void bind(final int position, final int grade) {
                this.gradeText.setText(Const.Grade.str(grade));
                // The check is drawn from the adapter's selectedPosition, not stored in the
                // holder, so recycled rows always show the current choice.
                if (position == selectedPosition) {
                    checkIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so row text does not
                    // shift when the selection moves.
                    checkIcon.setVisibility(View.INVISIBLE);
                }
                // A fresh listener on each bind captures this row's grade. The local selection is
                // updated before the request is sent, so the mark shows before any reply arrives.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectGrade(grade);
                        UserCache.getInstance().setCurrentUser(new ReqSetGrade(grade), new UserListener() {
                            @Override
                            public void onUser(User user) {

                            }
                        }, errorHandler);
                    }
                });
            }
        }
    }
}
