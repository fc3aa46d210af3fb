/*
 * Lists cart items with picture, name, quantity, unit price and line total, and picks which price
 * to show from the user type. The user type is read once in the constructor from the stored user
 * info, so a later change needs a new adapter. The chosen price string feeds both the displayed
 * unit price and the total, each formatted to two decimals.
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
import com.belrozo.yuanpei.db.CartItem;
import com.belrozo.yuanpei.util.glide.ImageLoader;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class PerfectOrderAdapter extends RecyclerView.Adapter<PerfectOrderAdapter.PerfectOrderHolder> {

    private Context context;
    private List<CartItem> items;
    private LayoutInflater inflater;
    private DecimalFormat priceFormat;
    private boolean isVisitor;

    public PerfectOrderAdapter(Context context, List<CartItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Compares the stored user type with the common_youke string resource. A match switches
        // every row to the market price and its matching label.
        this.isVisitor = UserInfoStore.getInstance(context).getUserType()
                .equals(context.getResources().getString(R.string.common_youke));
        priceFormat=new DecimalFormat("#0.00");

    }

    @NonNull
    @Override
    public PerfectOrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_perfect_order, parent, false);
        return new PerfectOrderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PerfectOrderHolder holder, int position) {
        ImageLoader.with(context).load(items.get(position).getImageUrl())
                .placeholder(R.drawable.common_place_holder)
                .into(holder.picture);
        holder.name.setText(items.get(position).getProductName());
        holder.quantity.setText("x" + items.get(position).getQuantity());
        // Ends up holding either the market price or the regular price string, and the label text
        // is set in the same branch, so label and value always agree.
        String  price = "";
        if (isVisitor) {
            holder.priceDesc.setText(context.getResources().getString(R.string.detail_price_market));
            price = items.get(position).getMarketPrice();

        }else{
            holder.priceDesc.setText(context.getResources().getString(R.string.perfect_order_item_price_des));
            price = items.get(position).getPrice();
        }
        // BigDecimal reads the string exactly before formatting, so "9.9" shows as "¥9.90". A
        // non-numeric string throws NumberFormatException.
        holder.price.setText("¥"+priceFormat.format(new BigDecimal(price)));
        // The total uses float math on the chosen price and the quantity. "9.9" times "2" gives
        // about 19.8, formatted as "19.80" and followed by the perfect_order_yuan string.
        float totalPrice = Float.parseFloat(price) * Float.parseFloat(items.get(position).getQuantity());
        String str=new DecimalFormat("#0.00").format(totalPrice);

        holder.totalPrice.setText(str + context.getResources().getString(R.string.perfect_order_yuan));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's six views. priceDesc carries the label that says which of the two prices is
     * shown.
     */
    public class PerfectOrderHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        TextView name, price, quantity, totalPrice, priceDesc;

        public PerfectOrderHolder(@NonNull View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.iv_img);
            name = (TextView) view.findViewById(R.id.tv_name);
            price = (TextView) view.findViewById(R.id.tv_price);
            quantity = (TextView) view.findViewById(R.id.tv_num);
            totalPrice = (TextView) view.findViewById(R.id.tv_total);
            priceDesc = (TextView) view.findViewById(R.id.tv_price_des);
        }
    }
}
