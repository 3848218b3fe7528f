/*
 * Displays the history of one goods type from the account. The type arrives as an int intent extra
 * and its label fills the header. A presenter built with that type loads the records. The
 * presenter hands itself back through accept inside its own constructor, so presenter is already
 * set when execute runs; merged rows then come back through showDetails, which hops onto this
 * activity's handler before refilling the adapter. Each row shows a 1-based index, the record
 * time, a change amount and an event text. For lesson-based usage rows the event text is fetched
 * asynchronously, and a tag on the event view drops replies that arrive after the row was rebound.
 */
package com.sydetro.app.presentation.common.account_goods_detail;

import android.content.Intent;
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
import com.sydetro.app.util.bizapi.ds.ResAccountGoodsDetailIncome;
import com.sydetro.app.util.bizapi.ds.ResAccountGoodsDetailUse;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 账户 - 商品详情 (课时) 的页面
 */
public class AccountGoodsDetailActivity extends AppCompatActivity
                                        implements View.OnClickListener,
                                                   AccountGoodsDetailContract.View {
    /**
     * Created once in onCreate and refilled wholesale each time showDetails delivers rows.
     */
    private DetailAdapter adapter;
    @f.a.b.a.c_2(a = R.id.iv_back)
    private ImageView backButton;
    @f.a.b.a.c_2(a = R.id.tv_type)
    private TextView typeView;
    @f.a.b.a.c_2(a = R.id.rv_details)
    private RecyclerView detailList;

    /**
     * Filled by accept, which the presenter's constructor calls; used in onCreate to start
     * loading.
     */
    private AccountGoodsDetailContract.Presenter presenter;

    /**
     * Built while the activity is constructed on the main thread, so posted work runs there;
     * presenter and lesson callbacks go through it before touching views.
     */
    private Handler handler = new Handler();
    /**
     * Passed to the presenter and to every lesson lookup a row holder starts, so all their
     * failures are reported through the same object.
     */
    private ErrorHandler errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_goods_detail);

        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));
        f.a.b_2.b().a(this);
        errorHandler = new BasePresenter(this);

        backButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailList.setLayoutManager(layoutManager);
        adapter = new DetailAdapter();
        detailList.setAdapter(adapter);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null for an intent without extras, and getInt returns 0 for a missing
        // key, so whoever starts this screen must put the goods type under "goods".
        int goodsType = bundle.getInt("goods");
        typeView.setText(Const.GoodsType.str(goodsType));

        // The instance isn't stored here: its constructor calls accept, which puts it in
        // presenter, so the next line can start it.
        new AccountGoodsDetailPresenter(goodsType, this, errorHandler);

        // Results come back asynchronously through showDetails.
        presenter.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        }
    }

    @Override
    public void accept(AccountGoodsDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDetails(final List<DetailItem> items) {
        // The caller may be on any thread; posting defers the adapter change to the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdapter(items);
            }
        });
    }

    private void updateAdapter(List<DetailItem> items) {
        adapter.setItems(items);
    }

    /**
     * Keeps its own list of rows; setItems replaces all of them and rebinds every visible row.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
        private final LayoutInflater inflater;
        private final ArrayList<DetailItem> items;

        DetailAdapter() {
            inflater = LayoutInflater.from(AccountGoodsDetailActivity.this);
            items = new ArrayList<>();
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_account_goods_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            holder.bind(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<DetailItem> items) {
            // Clearing first leaves exactly the new rows, and an empty list empties the screen.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        class DetailViewHolder extends RecyclerView.ViewHolder {
            private TextView idText;
            private TextView changeText;
            private TextView eventText;
            private TextView timeText;

            public DetailViewHolder(View itemView) {
                super(itemView);

                idText = itemView.findViewById(R.id.tv_id);
                changeText = itemView.findViewById(R.id.tv_change);
                eventText = itemView.findViewById(R.id.tv_event);
                timeText = itemView.findViewById(R.id.tv_time);
            }

            public void bind(int index, DetailItem item) {
                // Numbering starts at 1: position 0 shows 1, position 4 shows 5.
                idText.setText(String.format("%d", index + 1));

                Date date = new Date();
                // Record times are in seconds; multiplying by 1000 gives the milliseconds Date
                // expects, computed in long.
                date.setTime(item.getTime() * 1000);
                timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));

                // The concrete row type picks how change and event are filled; the time line above
                // is shared by both kinds.
                if (item instanceof IncomeItem) {
                    IncomeItem incomeItem = (IncomeItem) item;
                    bindIncome(incomeItem.getIncome());
                } else if (item instanceof UseItem) {
                    UseItem useItem = (UseItem) item;
                    bindUse(useItem.getUse());
                } else {
                    // Any other DetailItem kind shows the unknown marker in both fields.
                    changeText.setText("未知");
                    eventText.setText("未知");
                }
            }

            private void bindIncome(ResAccountGoodsDetailIncome income) {
                // Example: a total of 90 becomes 1.5 and shows as +1.5, always with one decimal
                // place.
                String change = String.format("+%s",
                        new DecimalFormat("0.0").format(income.getTotal() / 60.0f));
                changeText.setText(change);

                bindFromType(income.getFromType(), income.getFromObj());
            }

            private void bindUse(ResAccountGoodsDetailUse use) {
                // Remaining is what is neither used nor locked. Example: total 600, used 120,
                // locked 60 gives 420 / 60 = 7.00, shown with used 2.00 and locked 1.00.
                float remaining = (use.getTotal()
                        - use.getTotalUsed()
                        - use.getTotalLocking()) / 60.0f;
                String change = String.format("剩余:%s\n已用:%s\n已排:%s",
                        new DecimalFormat("0.00").format(remaining),
                        new DecimalFormat("0.00").format(use.getTotalUsed() / 60.0f),
                        new DecimalFormat("0.00").format(use.getTotalLocking() / 60.0f));
                changeText.setText(change);

                bindUseFromType(use.getFromType(), use.getFromObj());
            }

            private void bindFromType(int fromType, String fromObj) {
                // Clearing the tag makes any lesson lookup still running for this holder's earlier
                // row discard its reply in showLessonInfo.
                eventText.setTag(null);
                switch (fromType) {
                case Const.FromType_Account.orderPaid:
                    bindOrderNo(fromType, fromObj);
                    break;
                default:
                    eventText.setText("未知");
                    break;
                }
            }

            private void bindUseFromType(int fromType, String fromObj) {
                // Same reset as in bindFromType; fetchLesson sets a fresh tag for the lesson
                // cases.
                eventText.setTag(null);
                switch (fromType) {
                // These three sources are the ones treated as holding a lesson id in fromObj;
                // every other source shows the unknown marker.
                case Const.FromType_Account.lessonNew:
                case Const.FromType_Account.lessonDone:
                case Const.FromType_Account.lessonCancel:
                    fetchLesson(fromType, fromObj);
                    break;
                default:
                    eventText.setText("未知");
                    break;
                }
            }

            private void bindOrderNo(int fromType, String fromObj) {
                String suffix = String.format("订单编号:%s", fromObj);
                // Two lines: the source label, then the order number taken from fromObj.
                String text = String.format("%s\n%s", Const.FromType_Account.str(fromType), suffix);
                eventText.setText(text);
            }

            private void fetchLesson(final int fromType, String lessonId) {
                // The tag pairs source and lesson id, e.g. fromType 3 with id "L9" gives "3:L9";
                // the reply is shown only if the view still holds an equal tag.
                final String tag = String.format("%d:%s", fromType, lessonId);
                eventText.setTag(tag);
                // Blank until the lesson arrives, so a recycled row never shows its previous event
                // meanwhile.
                eventText.setText("");

                LessonRepository.getInstance().getLesson(lessonId, true,
                        new LessonRepository.LessonCallback() {
                            @Override
                            public void onLoaded(final Lesson lesson) {
                                // The repository callback may arrive off the main thread, so
                                // display goes through the activity's handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLessonInfo(tag, fromType, lesson);
                                    }
                                });
                            }
                        }, errorHandler);
            }

            private void showLessonInfo(String tag, int fromType, Lesson lesson) {
                // equals against a null tag is false, so a holder rebound to an income or
                // non-lesson row ignores the late reply.
                if (tag.equals(eventText.getTag())) {
                    Date date = new Date();
                    // Begin time is in seconds, scaled to milliseconds like the row time.
                    date.setTime(lesson.getBeginTime() * 1000);
                    String timeStr = String.format("上课时间:\n%s",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));

                    // The label before the digits is literal pattern text; a duration of 90
                    // formats as the label followed by 1.5.
                    String time = new DecimalFormat("使用课时:0.0")
                            .format(lesson.getDuration() / 60.0f);

                    // Three lines: source label, class time heading with its value, and the lesson
                    // time used.
                    String text = String.format("%s\n%s\n%s",
                            Const.FromType_Account.str(fromType), timeStr, time);
                    eventText.setText(text);
                }
            }
        }
    }
}
