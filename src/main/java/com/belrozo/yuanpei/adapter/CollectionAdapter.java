/*
 * Binds favourited products into rows of item_product_line, showing the image, name, formatted
 * base price, raw market price, shelf count and a stock band. Every row shows the delete button
 * and hides the collection button. The item's IsActive string decides whether the add-to-cart
 * button or the shelve image shows. Row actions read the item at the bound position when clicked:
 * add-to-cart opens AddCartDialog unless the shelf count is "0", delete passes the favourite id to
 * the listener given through setDeleteListener, and tapping the row opens ProductDetailActivity.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.home.ProductDetailActivity;
import com.belrozo.yuanpei.entity.CollectionEntity;
import com.belrozo.yuanpei.util.helper.TextStyleUtil;
import com.belrozo.yuanpei.util.dialog.AddCartDialog;
import com.belrozo.yuanpei.util.glide.ImageLoader;
import com.belrozo.yuanpei.util.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {
    private List<CollectionEntity> items;
    private Context context;
    private LayoutInflater inflater;
    private DecimalFormat priceFormat;
    /**
     * Stays null until setDeleteListener gets a non-null value; until then delete taps do nothing.
     */
    private CollectionDeleteListener deleteListener;

    public CollectionAdapter(Context context, List<CollectionEntity> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        // "#0.00" has a required integer digit, so 0.5 formats as "0.50", as in the cart.
        priceFormat = new DecimalFormat("#0.00");
    }

    @NonNull
    @Override
    public CollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.item_product_line, parent, false);
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionViewHolder holder, int position) {
        ImageLoader
                .with(context)
                .load(items.get(position)
                        .getImagePath())
                .placeholder(R.drawable.common_place_holder)
                .into(holder.productImage);
        // The brand label is filled here but hidden further down for every row, so it never shows.
        holder.brandText.setText(context.getResources()
                .getString(R.string.hot_item_brand) + items.get(position).getBrandname());
        holder.nameText.setText(items.get(position)
                .getProductname());
        // The base price string goes through BigDecimal so it formats exactly: "12.5" shows as "¥
        // 12.50". A string that BigDecimal can't parse throws NumberFormatException.
        TextStyleUtil.setPriceStyle(context, holder.originalPriceText,
                "¥ " + priceFormat.format(new BigDecimal(items.get(position).getBasePrice())));

        // The market price is appended as received, without formatting, so "12.5" stays "12.5".
        TextStyleUtil.setNormalStyle(context, holder.priceText,
                context.getResources()
                        .getString(R.string.common_sell_price)
                        + items.get(position).getMarketPrice());
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.collectionButton.setVisibility(View.GONE);
        // Fake bold draws the original price heavier without needing a bold typeface.
        holder.originalPriceText.getPaint()
                .setFakeBoldText(true);
        // A case-sensitive match on the string "True"; any other value, such as "true", counts as
        // inactive.
        if (items.get(position).getIsActive().equals("True")) {
            holder.shelveImage.setVisibility(View.GONE);
            holder.noText.setVisibility(View.VISIBLE);
            holder.addCartButton.setVisibility(View.VISIBLE);
        } else {
            holder.shelveImage.setVisibility(View.VISIBLE);
            holder.noText.setVisibility(View.GONE);
            holder.addCartButton.setVisibility(View.GONE);
        }
        holder.brandText.setVisibility(View.GONE);
        holder.shelveNumText.setText(context.getResources()
                .getString(R.string.cart_can_buy_count) + items.get(position).getShelveNum());
        // Stock bands: 0 shows none, 1–100 shows little, and above 100 shows more. For example,
        // 100 shows little and 101 shows more. An empty or negative value leaves the text empty.
        String kunum = items.get(position)
                .getKunum();
        // Cleared first so that a recycled holder doesn't keep the previous row's band when this
        // row matches no branch.
        holder.knumText.setText("");
        if (!TextUtils.isEmpty(kunum)) {
            // Integer.parseInt throws NumberFormatException if the stock string is not a whole
            // number.
            int num = Integer.parseInt(kunum);
            if (num == 0) {
                holder.knumText.setText(context.getResources()
                        .getString(R.string.cart_num_no));
            } else if (num > 0 && num <= 100) {
                holder.knumText.setText(context.getResources()
                        .getString(R.string.cart_num_little));
            } else if (num > 100) {
                holder.knumText.setText(context.getResources()
                        .getString(R.string.cart_num_more));
            }
        }
        holder.addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain string comparison, so only exactly "0" blocks the dialog; "00" would
                // open it.
                if (items.get(position)
                        .getShelveNum()
                        .equals("0")) {
                    ToastUtils.show(context.getResources()
                            .getString(R.string.cart_shele_num_null));
                } else {

                    // All dialog values are read at click time from the item at the position
                    // captured by this bind.
                    String price = items.get(position)
                            .getBasePrice();
                    String marketPrice = items.get(position)
                            .getMarketPrice();
                    String imgPath = items.get(position)
                            .getImagePath();
                    String name = items.get(position)
                            .getProductname();
                    String productId = items.get(position)
                            .getProductId();
                    String shelveNum = items.get(position)
                            .getShelveNum();
                    // The base and market prices go in as price and originalPrice. The empty callback
                    // leaves this list untouched after adding.
                    AddCartDialog dialog = new AddCartDialog(context, price, marketPrice, imgPath, name, productId, shelveNum, new AddCartDialog.OnAddCartListener() {
                        @Override
                        public void onAdded() {
                        }
                    });
                    dialog.showWithAnimation();
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // Only reports the favourite id; removing the row from items and notifying the
                    // adapter is up to the listener.
                    deleteListener.onFavouriteDelete(items.get(position)
                            .getFavouriteid());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product detail screen receives the product id under the "pid" extra.
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("pid", items.get(position)
                        .getProductId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null listener is ignored, so a listener once set can't be cleared through this method.
     */
    public void setDeleteListener(CollectionDeleteListener listener) {
        if (listener != null) {
            this.deleteListener = listener;
        }
    }

    public interface CollectionDeleteListener {
        void onFavouriteDelete(String favouriteId);
    }

    /**
     * Holds the row's views, looked up once at creation, so binding doesn't search the layout each
     * time.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        ImageView productImage;
        TextView nameText;
        TextView brandText;
        TextView originalPriceText;
        TextView priceText;
        TextView noText;
        ImageView addCartButton;
        ImageView deleteButton;
        ImageView collectionButton;
        ImageView shelveImage;
        ImageView specialImage;
        TextView shelveNumText;
        TextView knumText;

        public CollectionViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.iv_pic);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            brandText = (TextView) itemView.findViewById(R.id.tv_brand);
            originalPriceText = (TextView) itemView.findViewById(R.id.tv_cprice);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            noText = (TextView) itemView.findViewById(R.id.tv_no);
            addCartButton = (ImageView) itemView.findViewById(R.id.iv_addcar);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
            collectionButton = (ImageView) itemView.findViewById(R.id.iv_collection);
            shelveImage = (ImageView) itemView.findViewById(R.id.iv_shelve);
            specialImage = (ImageView) itemView.findViewById(R.id.iv_special);
            shelveNumText = (TextView) itemView.findViewById(R.id.tv_shele);
            knumText = (TextView) itemView.findViewById(R.id.tv_knum);
        }
    }
}
