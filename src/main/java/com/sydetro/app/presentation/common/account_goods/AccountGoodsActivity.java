/*
 * Lists the account's goods with their remaining, used and planned hours, plus a button that
 * switches between all entries and only those with balance left. onCreate wires up the list and a
 * ToggleGroup whose two listeners each relabel the text views and switch the adapter's filter. It
 * then builds the presenter, which registers itself through accept() before execute() fetches the
 * account. showAccount() posts render() to the UI handler. The adapter keeps every entry plus a
 * filtered copy, which applyFilter() rebuilds whenever the data or the filter changes. Each row's
 * detail button opens a detail screen for that goods type.
 */
package com.sydetro.app.presentation.common.account_goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.base.toggle.ToggleGroup;
import com.sydetro.app.presentation.base.toggle.ToggleItem;
import com.sydetro.app.presentation.common.account_goods_detail.AccountGoodsDetailActivity;
import com.sydetro.app.presentation.common.account_goods_readme.AccountGoodsReadmeActivity;
import com.sydetro.app.util.bizapi.Const;
import com.sydetro.app.util.bizapi.ds.ResAccount;
import com.sydetro.app.util.bizapi.ds.ResAccountGoods;

import f.a.b.a.c_2;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 课程类型
 */
public class AccountGoodsActivity extends AppCompatActivity
                                  implements View.OnClickListener,
                                             AccountGoodsContract.AccountGoodsView {

    // UI 刷新
    private Handler handler = new Handler();

    // 按钮
    @c_2(a = R.id.iv_back)
    private ImageView backButton; // 返回

    // 说明
    @c_2(a = R.id.tv_readme)
    private TextView readmeView; // 说明类型
    @c_2(a = R.id.tv_illustrate)
    private TextView illustrateView;  // 描述
    @c_2(a = R.id.tv_show)
    private TextView showView; // 显示全部或者显示有
    private ToggleGroup tabSwitcher; // 切换显示全部或者显示有

    // 课程列表
    @c_2(a = R.id.rv_accounts)
    private RecyclerView accountList;
    private GoodsAdapter adapter;

    // 数据
    private AccountGoodsContract.AccountGoodsPresenter presenter;

    // 数据请求
    private ErrorHandler errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_goods);
        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));
        // 注入带注解的视图
        f.a.b_2.b().a(this);

        // 初始化展示
        errorHandler = new BasePresenter(this);

        // 设置点击事件
        backButton.setOnClickListener(this);
        readmeView.setOnClickListener(this);

        // 课程列表
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        accountList.setLayoutManager(manager);
        adapter = new GoodsAdapter();
        accountList.setAdapter(adapter);

        // 过滤
        showView.setOnClickListener(this);
        // Both listeners are bound to the show button's id. The first shows every entry and
        // relabels the button to offer the filtered view; the second keeps only entries with
        // balance left and relabels the button to offer all. Which listener a click runs is left
        // to ToggleGroup.select.
        tabSwitcher = new ToggleGroup(new ToggleItem(showView.getId(), new ToggleItem.ToggleListener() {
                    @Override
                    public void onToggle() {
                        illustrateView.setText(R.string.activity_account_goods_show_all_illustrate);
                        showView.setText(R.string.activity_account_goods_show_has);
                        adapter.showAll();
                    }
                }
                , new ToggleItem.ToggleListener() {
            @Override
            public void onToggle() {
                illustrateView.setText(R.string.activity_account_goods_show_has_illustrate);
                showView.setText(R.string.activity_account_goods_show_all);
                adapter.showRemaining();
            }
        }));

        // 数据请求
        new AccountGoodsPresenterImpl(this, errorHandler);
        // presenter was set by accept() inside the constructor above, so this call must stay after
        // it.
        presenter.execute();
    }

    /**
     * Clicks ----------------------------------------------------------------------------------------------------------
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: finish(); break;
            case R.id.tv_readme: startActivity(new Intent(this, AccountGoodsReadmeActivity.class)); break;
            // Clicks on tv_show go through the toggle group rather than straight to the adapter,
            // so the labels and the filter change together.
            case R.id.tv_show: tabSwitcher.select(view.getId()); break; // 切换显示
            default: break;
        }
    }

    /**
     * Presenter ----------------------------------------------------------------------------------------------------------
     */
    @Override
    public void accept(AccountGoodsContract.AccountGoodsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAccount(final ResAccount account) {
        // The presenter calls this from its request callback. Posting to the handler created with
        // the activity moves render() onto the UI thread before the adapter is touched.
        handler.post(new Runnable() {
            @Override
            public void run() { render(account); }
        });
    }

    /**
     * Methods ----------------------------------------------------------------------------------------------------------
     */

    // 展示数据
    private void render(ResAccount account) {
        // The current filter is applied to the new data, so a filter chosen before the account
        // arrives still holds.
        adapter.setGoods(account.getGoodsList());
    }

    /**
     * 课程列表
     */
    public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {
        private final LayoutInflater inflater = LayoutInflater.from(AccountGoodsActivity.this);
        private ArrayList<ResAccountGoods> allGoods = new ArrayList<>();
        /**
         * This is what the RecyclerView shows: positions and getItemCount refer to this list, not
         * to allGoods.
         */
        private ArrayList<ResAccountGoods> visibleGoods = new ArrayList<>();
        /**
         * False until showRemaining() runs, so the list starts unfiltered.
         */
        private boolean onlyRemaining;

        GoodsAdapter() {}

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return inflateHolder(parent, viewType); }
        @Override
        public void onBindViewHolder(GoodsViewHolder holder, int position) { bindHolder(holder, position); }

        public GoodsViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_account_goods, parent, false);
            return new GoodsViewHolder(view);
        }
        public void bindHolder(GoodsViewHolder holder, int position) {
            holder.bind(visibleGoods.get(position));
        }

        @Override
        public int getItemCount() {
            return visibleGoods.size();
        }

        /**
         * 录入数据
         */
        public void setGoods(ArrayList<ResAccountGoods> goods) {
            allGoods.clear();
            // Copies the given list. A null list makes addAll throw.
            allGoods.addAll(goods);
            applyFilter();
        }

        /**
         * 设置过滤器
         */
        // 显示全部
        public void showAll() {
            onlyRemaining = false;
            applyFilter();
        }
        // 显示有余额的
        public void showRemaining() {
            onlyRemaining = true;
            applyFilter();
        }

        private void applyFilter() {
            visibleGoods.clear();
            // 只显示有余额的
            if(onlyRemaining) {
                for(ResAccountGoods goods : allGoods) {
                    // An entry counts as having balance when total exceeds used; locked amounts
                    // are not subtracted here. So total 600, used 300 and locking 300 passes the
                    // filter but shows 0.00 remaining.
                    if(goods.getTotal() > goods.getUsed()) visibleGoods.add(goods);
                }
            } else visibleGoods.addAll(allGoods);
            // A full refresh, because the filtered list can change length and membership.
            notifyDataSetChanged();
        }

        /**
         * 展示
         */
        class GoodsViewHolder extends RecyclerView.ViewHolder {
            private TextView typeView; // 课程类型
            private TextView remainView; // 剩余课时
            private TextView usedView; // 已使用课时
            private TextView planView; // 计划课时
            private Button detailButton; // 明细按钮

            public GoodsViewHolder(View itemView) {
                super(itemView);

                this.typeView = itemView.findViewById(R.id.tv_type);

                this.remainView = itemView.findViewById(R.id.tv_remain);

                this.usedView = itemView.findViewById(R.id.tv_used);

                this.planView = itemView.findViewById(R.id.tv_plan);

                this.detailButton = itemView.findViewById(R.id.btn_detail);
            }

            public void bind(final ResAccountGoods goods) {
                // 课程类型
                final String typeText = Const.GoodsType.str(goods.getGoods());
                typeView.setText(typeText);

                // 剩余课时
                float hours = (float) (goods.getTotal() - goods.getUsed() - goods.getLocking()) / 60f;
                // Remaining hours subtract both used and locked amounts before dividing by 60.
                // Total 600, used 120 and locking 60 give 420 / 60 = 7.00, with used shown as 2.00
                // and plan as 1.00.
                String hoursText = new DecimalFormat("0.00").format(hours);
                remainView.setText(hoursText);

                // 已使用数据
                double used = goods.getUsed() / 60.0;
                String usedText = new DecimalFormat("0.00").format(used);
                usedView.setText(usedText);

                // 计划课时
                double plan = goods.getLocking() / 60.0;
                String planText = new DecimalFormat("0.00").format(plan);
                planView.setText(planText);

                // 明细按钮
                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is replaced on every bind and captures this row's goods, so
                        // a recycled holder opens the type of the row it now shows. The type
                        // number is passed under the key goods.
                        Intent intent = new Intent(AccountGoodsActivity.this, AccountGoodsDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("goods", goods.getGoods());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
