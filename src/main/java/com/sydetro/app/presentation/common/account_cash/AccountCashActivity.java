/*
 * Shows the account's cash summary and a list of its cash changes. onCreate builds a vertical
 * RecyclerView backed by DetailAdapter, then creates the presenter, which hands itself back
 * through accept() before execute() starts loading. Results arrive in showAccount(), which posts
 * render() to the handler so the text views and adapter are updated on the thread that created the
 * activity. Each detail row formats its own amounts and time. Rows whose from-type equals
 * Const.FromType_Account.lessonDone look up a lesson asynchronously and use the event view's tag
 * to discard answers that arrive after the row has been rebound.
 */
package com.sydetro.app.presentation.common.account_cash;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.model.session.LessonRepository;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.util.bizapi.Const;
import com.sydetro.app.util.bizapi.ds.ResAccountCash;
import com.sydetro.app.util.bizapi.ds.ResAccountCashDetail;

import f.a.b.a.c_2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 资额明细
 */
public class AccountCashActivity extends AppCompatActivity
                                 implements View.OnClickListener,
                                            AccountCashContract.AccountCashView {

    // UI 刷新
    private Handler handler = new Handler();

    // 按钮
    @c_2(a = R.id.iv_back)
    private ImageView backButton; // 返回

    // 数据
    @c_2(a = R.id.tv_total)
    private TextView totalView; // 总购买
    @c_2(a = R.id.tv_remain)
    private TextView remainView; // 余额
    @c_2(a = R.id.tv_hours)
    private TextView hoursView; // 使用课时

    // 明细列表
    @c_2(a = R.id.rv_details)
    private RecyclerView detailList;
    private DetailAdapter adapter;

    // 数据请求
    private ErrorHandler errorHandler;

    // 数据
    private AccountCashContract.AccountCashPresenter presenter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cash);
        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));
        // 注入带注解的视图
        f.a.b_2.b().a(this);

        // 初始化展示
        errorHandler = new BasePresenter(this);

        // 设置点击事件
        backButton.setOnClickListener(this);

        // 明细列表
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        detailList.setLayoutManager(manager);
        
        adapter = new DetailAdapter();
        detailList.setAdapter(adapter);

        // 数据请求
        new AccountCashPresenterImpl(this,errorHandler);
        // The constructor's result is dropped. presenter is non-null here only because that
        // constructor calls accept(), which stored it in this field, so creating the presenter
        // must come before this call.
        presenter.execute();
    }
    
    /**
     * Clicks ----------------------------------------------------------------------------------------------------------
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: finish(); break; // 返回
            default: break;
        }
    }

    /**
     * Presenter ----------------------------------------------------------------------------------------------------------
     */
    @Override
    public void accept(AccountCashContract.AccountCashPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAccount(final ResAccountCash cash, final List<ResAccountCashDetail> details) {
        // The presenter calls this from its request callbacks. The handler was created with the
        // activity on the main looper, so posting moves render() onto that thread before any view
        // is touched. render() runs after the current message finishes, not immediately.
        handler.post(new Runnable() {
            @Override
            public void run() {
                render(cash, details);
            }
        });
    }

    /**
     * Methods ----------------------------------------------------------------------------------------------------------
     */

    // 展示数据
    private void render(ResAccountCash cash, List<ResAccountCashDetail> details) {
        // 数据
        totalView.setText(new DecimalFormat("0.00")
                .format(cash.getTotal()));
        // Balance is total minus used, both shown to two decimals: total 150.5 and used 50 show
        // 150.50 and 100.50. DecimalFormat rounds half-even by default.
        remainView.setText(new DecimalFormat("0.00")
                .format(cash.getTotal() - cash.getUsed()));
        hoursView.setText("0.0");

        // 购买记录
        adapter.setDetails(details);
    }

    /**
     * 记录列表
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
        private final LayoutInflater inflater = LayoutInflater.from(AccountCashActivity.this);
        /**
         * The adapter owns this copy. Later changes to the caller's list do not alter the rows
         * until setDetails runs again.
         */
        private final ArrayList<ResAccountCashDetail> details = new ArrayList<>();

        DetailAdapter() {}

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return inflateHolder(parent,viewType); }
        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) { bindHolder(holder,position);; }

        public DetailViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_account_cash_detail, parent, false);
            return new DetailViewHolder(view);
        }
        public void bindHolder(DetailViewHolder holder, int position) {
            holder.bind(position, details.get(position));
        }

        @Override
        public int getItemCount() {
            return details.size();
        }

        /**
         * 录入数据
         */
        public void setDetails(List<ResAccountCashDetail> records) {
            // Replaces the rows rather than appending to them. A null list makes addAll throw a
            // NullPointerException.
            details.clear();
            details.addAll(records);
            // Rebinds every visible row, which also restarts the lesson lookups for lesson rows.
            notifyDataSetChanged();
        }

        /**
         * 展示
         */
        class DetailViewHolder extends RecyclerView.ViewHolder {
            private TextView idView;
            private TextView changeView;
            private TextView eventView;
            private TextView timeView;

            public DetailViewHolder(View itemView) {
                super(itemView);
                this.idView = itemView.findViewById(R.id.tv_id);
                this.changeView = itemView.findViewById(R.id.tv_change);
                this.eventView = itemView.findViewById(R.id.tv_event);
                this.timeView = itemView.findViewById(R.id.tv_time);
            }

            /**
             * Rows are numbered from 1 by their position in the presenter's sorted list, not by
             * any id in the record.
             */
            public void bind(int position, ResAccountCashDetail detail) {
                // 序列
                idView.setText(String.format("%d", position + 1));

                // 创建时间
                Date createAt = new Date(); createAt.setTime(detail.getCreateTime() * 1000);
                // createTime is in seconds and a long, so 1700000000 becomes 1700000000000 ms
                // without int overflow. The date is formatted
                // in the device's default time zone.
                timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(createAt));

                // 变动记录
                bindAmounts(detail);

                // 动作列表
                eventView.setTag(null);
                // The tag has just been cleared, so a lookup started for whatever row this
                // recycled holder showed before can no longer match in showCourse. Only the
                // lessonDone from-type sets a new tag; every other type shows the fixed unknown
                // text.
                switch (detail.getFromType()) {
                    case Const.FromType_Account.lessonDone: loadCourse(detail.getFromType(), detail.getFromObj()); break;
                    default: showUnknown(detail); break;
                }
            }

            private void bindAmounts(ResAccountCashDetail detail) {
                DecimalFormat dollarFormat = new DecimalFormat("0.00");
                // Three lines: income, spending, and the account balance after this change
                // (accountTotal minus accountUsed). For example, total 20, used 0, accountTotal
                // 120 and accountUsed 30 give 20.00, 0.00 and 90.00.
                String amountText = String.format("%s\n%s\n%s"
                        , String.format("收入:%s", dollarFormat.format(detail.getTotal()))
                        , String.format("支出:%s", dollarFormat.format(detail.getUsed()))
                        , String.format("余额:%s", dollarFormat.format(detail.getAccountTotal() - detail.getAccountUsed())));
                changeView.setText(amountText);
            }

            private void loadCourse(final int fromType, final String courseId) {
                // 存储 Tag
                final String tag = String.format("%d:%s", fromType, courseId);
                // The tag joins the from-type and the course id with a colon. It is the key
                // showCourse checks, so only the latest lookup for this holder can write to
                // eventView.
                eventView.setTag(tag);

                // 显示默认
                eventView.setText("");

                // 加载课程
                LessonRepository.getInstance().getLesson(courseId, true, new LessonRepository.LessonCallback() {
                    @Override
                    public void onLoaded(final Lesson course) {
                        // onLoaded may arrive on another thread, and after the holder has been
                        // rebound. The result is posted to the UI handler together with the tag
                        // captured for this request.
                        handler.post(new Runnable() {
                            @Override
                            public void run() { showCourse(tag, fromType, course); }
                        }); // runOnUi
                    }
                }, errorHandler);
            }
            private void showCourse(final String tag, final int fromType, Lesson course) {
                // Drops the result when the holder has since been rebound, because the tag then
                // differs or is null (equals(null) is false).
                if(tag.equals(eventView.getTag())) {
                    // 计算时间
                    Date beginAt = new Date(); beginAt.setTime(course.getBeginTime() * 1000L);
                    // beginTime is multiplied by 1000L, so seconds become milliseconds in long
                    // arithmetic.
                    String beginAtText = new SimpleDateFormat("上课时间:\nyyyy-MM-dd HH:mm").format(beginAt);

                    // 计算时长
                    float duration = (float) course.getDuration() / 60f;
                    // Duration is divided by 60 and shown to one decimal after the literal prefix:
                    // 90 becomes 1.5, and 100 becomes 1.7 after rounding 1.666….
                    String durationText = new DecimalFormat("使用课时:0.0").format(duration);

                    // 展示课程
                    String eventText = String.format("%s\n%s\n%s", Const.FromType_Account.str(fromType), beginAtText, durationText);
                    eventView.setText(eventText);
                }
            }

            private void showUnknown(ResAccountCashDetail detail) {
                eventView.setText("未知");
            }
        }
    }
}
