/*
 * Shows a user's orders as rows with state, order or delivery number, creation time, a horizontal
 * strip of product pictures, a product count, freight, total and buttons. onBindViewHolder builds
 * the picture strip from a comma-separated path string, and the number of paths is also the
 * displayed product count. The detail button always opens OrderDetailActivity. The pay button
 * appears only when the order's state name matches the unpaid label, and it opens
 * OrderPaymentActivity with the amounts and ids it needs.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.cart.OrderPaymentActivity;
import com.belrozo.yuanpei.activitys.user.OrderDetailActivity;
import com.belrozo.yuanpei.entity.UserOrderEntity;

import java.util.List;

public class UserOrderAdapter extends RecyclerView.Adapter<UserOrderAdapter.OrderViewHolder> {


    private Context context;
    private List<UserOrderEntity> orders;
    private LayoutInflater inflater;

    public UserOrderAdapter(Context context, List<UserOrderEntity> orders){
        this.context = context;
        this.orders = orders;

        this.inflater = LayoutInflater.from(context);


    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.item_user_order,viewGroup,false);
        OrderViewHolder holder = new OrderViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder orderViewHolder, final int i) {

        orderViewHolder.state.setText(orders.get(i).getStateName());

        // Each comma-separated part counts as one product: "a.jpg,b.jpg" gives two images and a
        // count of 2. An empty path string splits into one empty element, so the count is 1.
        String[] products = orders.get(i).getPicturePath().split(",");

        // A new OrderImageAdapter is created on every bind and replaces the one a recycled row
        // held, so the strip always shows this order's pictures.
        OrderImageAdapter adapter = new OrderImageAdapter(context, products);
        orderViewHolder.productList.setAdapter(adapter);



        // When there is no delivery number (null or empty), the row falls back to the order_number
        // label with the trade string id; otherwise it shows the delivery number.
        if (TextUtils.isEmpty(orders.get(i).getDeliverNo())){
            orderViewHolder.orderNumber.setText(getString(R.string.order_number)+ orders.get(i).getTradeStrId());
        }else {
            orderViewHolder.orderNumber.setText(getString(R.string.order_deliver_no)+ orders.get(i).getDeliverNo());
        }

        orderViewHolder.createTime.setText(orders.get(i).getCreateTime());

        // The product count shown is the number of picture paths found by the split above, placed
        // between the order_total and order_total_des strings.
        orderViewHolder.productNum.setText(getString(R.string.order_total)+products.length+getString(R.string.order_total_des));
        orderViewHolder.yunFei.setText(orders.get(i).getYunFei());
        orderViewHolder.totalPrice.setText(orders.get(i).getTotalMoney());
        // The pay button is shown only when the state name exactly equals the user_no_pay1 string
        // resource, and hidden otherwise so a recycled row cannot keep a visible button.
        if (orders.get(i).getStateName().equals(getString(R.string.user_no_pay1))){
            orderViewHolder.payButton.setVisibility(View.VISIBLE);
        }else {
            orderViewHolder.payButton.setVisibility(View.GONE);
        }

        // Passes the delivery number and name, trade id, state name and creation time, read from
        // the position captured at bind time.
        orderViewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("deliver_no", orders.get(i).getDeliverNo());
                intent.putExtra("deliver_name", orders.get(i).getDeliverName());
                intent.putExtra("tradeId", orders.get(i).getTradeId());
                intent.putExtra("states", orders.get(i).getStateName());
                intent.putExtra("time", orders.get(i).getCreateTime());
                context.startActivity(intent);
            }
        });

        // Passes the trade id, freight, total, trade string id and creation time to the payment
        // screen.
        orderViewHolder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderPaymentActivity.class);
                intent.putExtra("tradeId", orders.get(i).getTradeId());
                intent.putExtra("yun_price", orders.get(i).getYunFei());
                intent.putExtra("total_price", orders.get(i).getTotalMoney());
                intent.putExtra("order", orders.get(i).getTradeStrId());
                intent.putExtra("createtime", orders.get(i).getCreateTime());
                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return orders.size();
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder{
        private TextView orderNumber;
        private TextView state;
        private RecyclerView productList;
        private TextView productNum;
        private TextView yunFei;
        private TextView totalPrice;

        private TextView payButton;
        private TextView detailButton;
        private TextView createTime;
        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            orderNumber = (TextView) itemView.findViewById(R.id.tv_order_number);
            state = (TextView) itemView.findViewById(R.id.tv_order_state);
            productList = (RecyclerView) itemView.findViewById(R.id.rv_product);
            productNum = (TextView) itemView.findViewById(R.id.tv_pro_num);
            yunFei = (TextView) itemView.findViewById(R.id.tv_pro_yun);
            totalPrice = (TextView) itemView.findViewById(R.id.tv_pro_price);

            payButton = (TextView) itemView.findViewById(R.id.tv_order_pay);
            detailButton = (TextView) itemView.findViewById(R.id.tv_order_detail);
            createTime = (TextView) itemView.findViewById(R.id.tv_create_time);

            // Each holder gets its layout manager once, when the row is created, so binds only
            // have to swap the image adapter.
            initRecyclerView();
        }

        /**
         * Being an inner class, the holder can use the adapter's context; the picture strip
         * scrolls horizontally.
         */
        private void initRecyclerView() {
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            productList.setLayoutManager(manager);
        }


    }

    /**
     * Resolves a string resource through the adapter's context.
     */
    private String getString(int id){
        return context.getResources().getString(id);
    }




}
