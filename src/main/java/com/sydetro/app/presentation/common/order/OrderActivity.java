/*
 * Shows a vertical list of orders fetched by OrderPresenterImpl. onCreate sets up the RecyclerView
 * with an OrderAdapter and then creates the presenter. The presenter stores itself here through
 * accept before execute is called, so that order of steps must be kept. Orders come back through
 * showOrders, which posts them to the Handler, and refreshOrders then replaces the adapter's list.
 * Each row's holder derives its goods type, icon, hours, price, time and pay type from one
 * ResOrder.
 */
package com.sydetro.app.presentation.common.order;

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
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.util.bizapi.Const;
import com.sydetro.app.util.bizapi.ds.ResOrder;
import com.sydetro.app.util.bizapi.ds.ResOrderGoods;

import de.hdodenhof.circleimageview.CircleImageView;

import f.a.b.a.c_2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderActivity extends AppCompatActivity implements View.OnClickListener, OrderContract.OrderView {

    @c_2(a = R.id.iv_back)
    private ImageView ivBack;
    @c_2(a = R.id.rv_orders)
    private RecyclerView rvOrders;
    private OrderAdapter adapter;

    /**
     * Created with no Looper argument while the Activity is constructed on the main thread, so
     * runnables posted to it run on that thread.
     */
    private Handler handler = new Handler();
    private ErrorHandler errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarCommon));

        f.a.b_2.b().a(this);

        errorHandler = new BasePresenter(this);

        ivBack.setOnClickListener(this);

        LinearLayoutManager m = new LinearLayoutManager(this);
        m.setOrientation(LinearLayoutManager.VERTICAL);
        rvOrders.setLayoutManager(m);

        adapter = new OrderAdapter();
        rvOrders.setAdapter(adapter);

        // the presenter hands itself back through accept()
        new OrderPresenterImpl(this, errorHandler);
        // presenter is non-null here only because the OrderPresenterImpl constructor called
        // accept; calling execute before that construction would throw a NullPointerException.
        presenter.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void showOrders(List<ResOrder> orders) {
        // Whatever thread delivers the orders, the adapter update runs on the Handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshOrders(orders);
            }
        });
    }

    @Override
    public void accept(OrderContract.OrderPresenter presenter) {
        this.presenter = presenter;
    }
    private OrderContract.OrderPresenter presenter;



    private void refreshOrders(List<ResOrder> orders){
        adapter.setOrders(orders);
    }






    public class OrderAdapter extends RecyclerView.Adapter {

        /**
         * The adapter keeps its own copy of the orders, and setOrders refills it, so later changes
         * to the caller's list do not reach the rows.
         */
        private final ArrayList<ResOrder> orders = new ArrayList<>();
        private final LayoutInflater inflater;


        OrderAdapter(){
            this.inflater = LayoutInflater.from(OrderActivity.this);
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_order, parent, false);
            return new OrderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever builds OrderViewHolder
            // instances.
            OrderViewHolder h = (OrderViewHolder) holder;
            h.bind(orders.get(position));
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        /**
         * Replaces the whole list and redraws every row. An empty list clears the screen, and a
         * null list throws in addAll.
         */
        public void setOrders(List<ResOrder> orders){
            this.orders.clear();
            this.orders.addAll(orders);
            this.notifyDataSetChanged();
        }


        class OrderViewHolder extends RecyclerView.ViewHolder{
            private final TextView tvId;
            private final TextView tvStatus;

            private final CircleImageView ivType;
            private final TextView tvType;

            private final TextView tvHours;
            private final TextView tvMoney;
            private final TextView tvTime;
            private final TextView tvPayType;

            public OrderViewHolder(View itemView) {
                super(itemView);
                this.tvId = itemView.findViewById(R.id.tv_id);
                this.tvStatus = itemView.findViewById(R.id.tv_status);

                this.ivType = itemView.findViewById(R.id.iv_type);
                this.tvType = itemView.findViewById(R.id.tv_type);

                this.tvHours = itemView.findViewById(R.id.tv_hours);
                this.tvMoney = itemView.findViewById(R.id.tv_money);
                this.tvTime = itemView.findViewById(R.id.tv_time);
                this.tvPayType = itemView.findViewById(R.id.tv_paytype);
            }

            /**
             * Every field of the row is set on each call, since holders are reused for other
             * orders as the list scrolls.
             */
            public void bind(ResOrder order){
                tvId.setText(order.getId());
                tvStatus.setText(Const.OrderStatus.str(order.getStatus()));

                ArrayList<ResOrderGoods> goods = order.getGoods();
                // The row's type text and icon come from the first goods entry only.
                int type = goodsType(goods);
                tvType.setText(Const.GoodsType.str(type));
                ivType.setImageResource(iconForType(type));

                int hs = totalHours(goods);
                DecimalFormat hsFmt = new DecimalFormat("x0.00");
                // The summed minutes are shown as hours with two decimals: 90 gives "x1.50", 30
                // gives "x0.50".
                tvHours.setText(hsFmt.format(hs/60.0));

                // Prices are summed as floats: entries of 12.5 and 7.5 give 20.0, shown as ¥20.00.
                float price = totalPrice(goods);
                DecimalFormat mFmt = new DecimalFormat("¥0.00");
                tvMoney.setText(mFmt.format(price));

                // createTime is given in seconds
                Date at = new Date();
                at.setTime(order.getCreateTime()*1000L);

                // Only ASCII letters are pattern symbols, so the Chinese year, month and day
                // characters are printed as literal text between the numbers. The default locale
                // and time zone apply.
                SimpleDateFormat tFmt = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                tvTime.setText(tFmt.format(at));

                // The pay type is shown only for paid orders. The else branch blanks the text so a
                // recycled row does not keep a previous order's pay type.
                if( order.getStatus() == Const.OrderStatus.paid ){
                    tvPayType.setText(Const.PayType.str(order.getPayType()));
                }
                else{
                    tvPayType.setText("");
                }
            }

            /**
             * Maps each of the eight listed goods types to its drawable, and any other value gets
             * the launcher icon.
             */
            private int iconForType(int goodsType){
                int icon = R.drawable.ic_launcher;
                switch(goodsType){
                    case Const.GoodsType.middleNonGraduate:
                        icon = R.drawable.junior_notgraduate_formal;
                        break;

                    case Const.GoodsType.middleNonGraduateTry:
                        icon = R.drawable.junior_notgraduate_listening_test;
                        break;

                    case Const.GoodsType.middleGraduate:
                        icon = R.drawable.junior_graduate_formal;
                        break;

                    case Const.GoodsType.middleGraduateTry:
                        icon = R.drawable.junior_graduate_listening_test;
                        break;

                    case Const.GoodsType.highNonGraduate:
                        icon = R.drawable.high_school_notgraduate_fromal;
                        break;

                    case Const.GoodsType.highNonGraduateTry:
                        icon = R.drawable.high_school_notgraduate_listening_test;
                        break;

                    case Const.GoodsType.highGraduate:
                        icon = R.drawable.high_school_graduate_fromal;
                        break;

                    case Const.GoodsType.highGraduateTry:
                        icon = R.drawable.high_school_graduate_listening_test;
                        break;

                    default:
                        icon = R.drawable.ic_launcher;
                        break;
                }
                return icon;
            }

            public int goodsType(List<ResOrderGoods> goods){
                // Returns 0 when the order has no goods; otherwise the type of the first entry,
                // ignoring the rest.
                return goods.size() > 0 ? goods.get(0).getGoods() : 0;
            }

            /**
             * Adds up getTotal of every entry. An empty list gives 0, which the row shows as
             * x0.00.
             */
            public int totalHours(List<ResOrderGoods> goods){
                int v = 0;
                for(ResOrderGoods g : goods){
                    v += g.getTotal();
                }
                return v;
            }

            public float totalPrice(List<ResOrderGoods> goods){
                float v = 0;
                for(ResOrderGoods g : goods){
                    v += g.getPrice();
                }
                return v;
            }

        }

    }
}
