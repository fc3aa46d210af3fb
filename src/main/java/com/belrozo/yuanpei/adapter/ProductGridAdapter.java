/*
 * Shows products in grid cells with a picture, name, prices and a special-offer badge. Tapping a
 * cell opens ProductDetailActivity with the product id. The user type is read once in the
 * constructor. Visitors see only the market price, in price style. Other users see the market
 * price in normal style next to the base price, which is formatted to two decimals and drawn in
 * fake bold.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.home.ProductDetailActivity;
import com.belrozo.yuanpei.entity.HomeProductEntity;
import com.belrozo.yuanpei.util.glide.ImageLoader;
import com.belrozo.yuanpei.util.helper.TextStyleUtil;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class ProductGridAdapter extends RecyclerView.Adapter<ProductGridAdapter.ProductGridHolder> {

    private Context context;
    private List<HomeProductEntity> products;
    private LayoutInflater inflater;
    /**
     * Stored user type from construction. It is compared against the common_youke string on every
     * bind.
     */
    String userType = "";
    private DecimalFormat priceFormat;

    public ProductGridAdapter(Context context, List<HomeProductEntity> products) {
        this.context = context;
        this.products = products;
        inflater = LayoutInflater.from(context);
        userType = UserInfoStore.getInstance(context).getUserType();
        // "#0.00" formats 0.5 as "0.50", with a leading zero.
        priceFormat = new DecimalFormat("#0.00");
    }

    @NonNull
    @Override
    public ProductGridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_product_grid, parent, false);
        return new ProductGridHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductGridHolder holder, int position) {


        ImageLoader.with(context).load(products.get(position).getPicturePath())
                .placeholder(R.drawable.common_place_holder)
                .into(holder.picture);
        holder.name.setText(products.get(position).getProductName());
        // Visitors get only the market price in price style; the base-price view is hidden and
        // emptyView is shown.
        if (userType.equals(context.getResources().getString(R.string.common_youke))) {//游客
            holder.originalPrice.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
            String str = context.getResources().getString(R.string.common_sell_price) + products.get(position).getMarketPrice();
            TextStyleUtil.setPriceStyle(context, holder.price, str);
        } else {
            String str = context.getResources().getString(R.string.common_sell_price) + products.get(position).getMarketPrice();
            TextStyleUtil.setNormalStyle(context, holder.price, str);
            // BigDecimal reads the base price string exactly before formatting, so "15" shows as
            // "¥15.00". A non-numeric string throws NumberFormatException.
            String basePriceText = "¥" + priceFormat.format(new BigDecimal(products.get(position).getBasePrice()));
            TextStyleUtil.setPriceStyle(context, holder.originalPrice, basePriceText);
            holder.originalPrice.getPaint().setFakeBoldText(true);
        }


        // Only the exact string "True" shows the badge; "true", null or any other value hides it.
        // Putting the literal first means a null flag does not throw.
        if ("True".equals(products.get(position).getSpecialoffer1())) {
            holder.specialOfferIcon.setVisibility(View.VISIBLE);
        } else {
            holder.specialOfferIcon.setVisibility(View.GONE);
        }
        // The click listener is replaced on each bind and uses the position passed to that bind to
        // pick the product id sent as pid.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("pid", products.get(position).getProductId());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up the cell's views once; root is the whole cell and takes the tap.
     */
    public class ProductGridHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView picture;
        private TextView name, originalPrice, price;
        private View emptyView;
        private ImageView specialOfferIcon;

        public ProductGridHolder(@NonNull View view) {
            super(view);
            root = view;
            specialOfferIcon = (ImageView) view.findViewById(R.id.iv_special);
            picture = (ImageView) view.findViewById(R.id.iv_pic);
            name = (TextView) view.findViewById(R.id.tv_name);
            originalPrice = (TextView) view.findViewById(R.id.tv_cprice);
            price = (TextView) view.findViewById(R.id.tv_price);
            emptyView = view.findViewById(R.id.vi_kong);
        }

    }
}
