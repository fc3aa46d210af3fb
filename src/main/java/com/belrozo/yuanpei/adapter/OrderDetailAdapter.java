/*
 * Binds a list of order lines into rows that show a picture, name, unit price, quantity and a
 * computed line total. The adapter holds the list reference it was given, and each bind reads its
 * entry again. Price and quantity arrive as strings and are trimmed and parsed on every bind.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.entity.OrderDetailEntity;
import com.belrozo.yuanpei.util.glide.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.OrderDetailHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<OrderDetailEntity> orders;
    private DecimalFormat priceFormat;

    public OrderDetailAdapter(Context context, List<OrderDetailEntity> orders) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
        // "#0.00" always prints two decimals and at least one integer digit, so a total of 7.5
        // shows as "7.50".
        priceFormat=new DecimalFormat("#0.00");
    }

    @NonNull
    @Override
    public OrderDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_detail, parent, false);
        return new OrderDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderDetailHolder holder, int position) {
        ImageLoader.with(context).load(orders.get(position).getImgurl())
                .placeholder(R.drawable.common_place_holder)
                .into(holder.picture);
        holder.name.setText(orders.get(position).getProductName().trim());
        holder.price.setText("¥ " + orders.get(position).getPrice().trim());
        holder.quantity.setText("x" + orders.get(position).getQuantity().trim());
        // The total is computed in float from the trimmed strings. Price "12.5" and quantity "3"
        // give 37.5, shown as "¥ 37.50". A value that does not parse throws NumberFormatException
        // and stops the bind.
        float totalPrice = Float.parseFloat(orders.get(position).getPrice().trim())
                * Float.parseFloat(orders.get(position).getQuantity().trim());
        holder.totalPrice.setText("¥ "+priceFormat.format(totalPrice));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Holds the five views, looked up once per inflated row so that later binds do not search the
     * layout again.
     */
    public class OrderDetailHolder extends RecyclerView.ViewHolder {
        private ImageView picture;
        private TextView name, price, quantity, totalPrice;

        public OrderDetailHolder(@NonNull View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.iv_img);
            name = (TextView) view.findViewById(R.id.tv_name);
            price = (TextView) view.findViewById(R.id.tv_price);
            quantity = (TextView) view.findViewById(R.id.tv_num);
            totalPrice = (TextView) view.findViewById(R.id.tv_total);
        }
    }
}
