/*
 * Shows products as RecyclerView rows, each with picture, brand, name, prices, stock labels, a
 * special-offer icon, an add-to-cart button and a favourite toggle. The constructor works out once
 * whether the user is the guest account, and that flag decides both the price display and what
 * each button does. onBindViewHolder fills a recycled ProductViewHolder from the list entry and
 * attaches click listeners that capture the bound position. Favourite changes go through
 * FavouriteManager, whose success callbacks update the entity's flag in the shared list and call
 * notifyItemChanged so the row is bound again from the new data.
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
import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.entity.RecommendEntity;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.belrozo.yuanpei.util.helper.TextStyleUtil;
import com.belrozo.yuanpei.util.helper.favourite.FavouriteCallback;
import com.belrozo.yuanpei.util.helper.favourite.FavouriteManager;
import com.belrozo.yuanpei.util.dialog.AddCartDialog;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.util.glide.ImageLoader;
import com.belrozo.yuanpei.util.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class ProductLineAdapter2 extends RecyclerView.Adapter<ProductLineAdapter2.ProductViewHolder>{


    /**
     * Owned by the caller and read by position on every bind and click; favourite callbacks write
     * the isfavourite flag straight into these entities.
     */
    private List<RecommendEntity> products;
    private Context context;
    /**
     * Fixed at construction, so guest or member behaviour stays the same for the adapter's whole
     * lifetime even if the stored user name changes later.
     */
    private boolean isGuest;
    private LayoutInflater inflater;
    private DecimalFormat priceFormat;

    public ProductLineAdapter2(Context context, List<RecommendEntity> products ){
        this.context = context;
        this.products = products;
        this.inflater = LayoutInflater.from(context);
        // A user counts as a guest only when the stored user name exactly equals the common_youke
        // string resource.
        isGuest = UserInfoStore.getInstance(this.context).getUserName().equals(context.getResources().getString(R.string.common_youke));
        // "#0.00" always prints two decimals and at least one integer digit: 12.5 becomes "12.50"
        // and 0.5 becomes "0.50".
        priceFormat = new DecimalFormat("#0.00");
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives the row layout params sized for the list.
        View view = inflater.inflate(R.layout.item_product_line,viewGroup,false);
        ProductViewHolder holder = new ProductViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ProductViewHolder holder, final int i) {

       // The placeholder drawable fills the ImageView until the picture at the product's path has
       // loaded, so a recycled row does not keep showing the previous product's image.
       ImageLoader.with(context)
                .load(products.get(i).getPicturePath())
                .placeholder(R.drawable.common_place_holder)
                .into(holder.picture);
        holder.brand.setText(context.getResources().getString(R.string.hot_item_brand) + products.get(i).getBrandName());
        holder.name.setText(products.get(i).getProductName());

        // Guests see only the market price, in price style, and the original-price view is hidden.
        // Members see the market price in normal style next to the base price, which is styled as
        // the price and drawn in fake bold.
        if (isGuest){
            holder.originalPrice.setVisibility(View.GONE);
            String price = context.getResources().getString(R.string.common_sell_price) + products.get(i).getMarketPrice();
            TextStyleUtil.setPriceStyle(context,holder.price,price);
        } else {
            String price = context.getResources().getString(R.string.common_sell_price) + products.get(i).getMarketPrice();
            TextStyleUtil.setNormalStyle(context,holder.price,price);

            // The base price string is parsed as a BigDecimal, so its decimal digits are kept as
            // written before formatting; for example "12.5" is shown as "¥12.50". A string that is
            // not a number makes the BigDecimal constructor throw NumberFormatException.
            TextStyleUtil.setPriceStyle(context,holder.originalPrice,"¥"+priceFormat.format(new BigDecimal(products.get(i).getBasePrice())));
            holder.originalPrice.getPaint().setFakeBoldText(true);
        }
        // Only the exact string "0" leaves the button unselected, and any other value selects it;
        // the favourite callbacks write "0" or "1" here.
        if (products.get(i).getIsfavourite().equals("0")){
            holder.favouriteButton.setSelected(false);
        } else {
            holder.favouriteButton.setSelected(true);
        }
        // The shelve number is appended raw to the cart_can_buy_count label, with no parsing.
        holder.stockText.setText(context.getResources().getString(R.string.cart_can_buy_count) + products.get(i).getShelveNum());
        String kuNum = products.get(i).getKunum();
        // A null or empty kunum leaves the stock label empty. Otherwise it must parse as an
        // int: 0 shows cart_num_no, 1 to 100 shows cart_num_little, and above 100 shows
        // cart_num_more.
        holder.kuNumText.setText("");
        if (!TextUtils.isEmpty(kuNum)){
            int num = Integer.parseInt(kuNum);
            if (num == 0) {
                holder.kuNumText.setText(context.getResources().getString(R.string.cart_num_no));
            } else if (num > 0 && num <= 100){
                holder.kuNumText.setText(context.getResources().getString(R.string.cart_num_little));
            } else if ( num > 100){
                holder.kuNumText.setText(context.getResources().getString(R.string.cart_num_more));
            }
        }
        // Rows are recycled, so the add-to-cart button, special-offer icon and favourite button
        // have their visibility set on every bind rather than left from an earlier product.
        holder.addToCartButton.setVisibility(View.VISIBLE);
        if ("True".equals(products.get(i).getSpecialoffer1())){
            holder.specialOfferIcon.setVisibility(View.VISIBLE);
        } else {
            holder.specialOfferIcon.setVisibility(View.GONE);
        }
        holder.favouriteButton.setVisibility(View.VISIBLE);

        // A guest is sent to LoginActivity and event 2 is posted on AppEventBus. A member with a
        // shelve number of exactly "0" gets a toast. Any other value opens AddCartDialog with the
        // product's prices, picture, name, id and shelve number.
        holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    AppEventBus.getInstance().post(2);
                } else {
                    // This is a plain string comparison, so only the literal "0" blocks adding;
                    // any other string, including one that is not a number, reaches the dialog.
                    if (products.get(i).getShelveNum().equals("0")){
                        ToastUtils.show(context.getResources().getString(R.string.cart_shele_num_null));
                    } else {
                        String basePrice = products.get(i).getBasePrice();
                        String marketPrice = products.get(i).getMarketPrice();
                        String picturePath = products.get(i).getPicturePath();
                        String productName = products.get(i).getProductName();
                        String productId = products.get(i).getProductId();
                        String shelveNo = products.get(i).getShelveNum();

                        new AddCartDialog(context, basePrice, marketPrice, picturePath, productName, productId,shelveNo, new AddCartDialog.OnAddCartListener() {
                            @Override
                            public void onAdded() {

                            }
                        }).showWithAnimation();
                    }

                }
            }
        });

        // Tapping the row opens ProductDetailActivity with the product id, the position captured
        // at bind time, and module code 112.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("pid", products.get(i).getProductId());
                intent.putExtra("position", i);
                intent.putExtra("module", 112);
                context.startActivity(intent);
            }
        });

        // A guest is only sent to login, without the event the cart button posts. For a member,
        // the button's current selected state, set from isfavourite at bind time, chooses whether
        // the favourite is removed or added.
        holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest){
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                else if (holder.favouriteButton.isSelected()){
                    removeFavourite(i, products.get(i).getProductId());
                } else {
                    addFavourite(i, products.get(i).getProductId());
                }
            }
        });
    }


    /**
     * The row's product is unmarked and its row bound again only after the call succeeds. On error
     * the message is toasted and the button keeps its state.
     */
    private void removeFavourite(final int position, String pId){
        // The button is not toggled here; its look changes only after the request reports success
        // and the row is rebound.
        FavouriteManager.getInstance(context).cancelFavourite(context, pId, new FavouriteCallback() {
            @Override
            public void onSuccess() {
                products.get(position).setIsfavourite("0");
                notifyItemChanged(position);
            }
            @Override
            public void onError(String message) {
                ToastUtils.show(message);
            }
        });
    }


    /**
     * Mirrors removeFavourite: the entity is marked "1" and the row rebound only in onSuccess, so
     * the button becomes selected through onBindViewHolder. On error the message is toasted and
     * the button keeps its unselected state.
     */
    private void addFavourite(final int position, String pId){
        FavouriteManager.getInstance(context).addFavourite(context, pId, new FavouriteCallback() {
            @Override
            public void onSuccess() {
                products.get(position).setIsfavourite("1");
                notifyItemChanged(position);
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(message);
            }
        });
    }


    @Override
    public int getItemCount() {
        // The count is read straight from the caller's list, so a caller that changes the list
        // must notify the adapter to keep rows and data in step.
        return products.size();
    }

    /**
     * Looks up each child view once when a row is inflated, so binding a recycled row needs no
     * further findViewById calls.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        TextView name;
        TextView brand;
        TextView originalPrice;
        TextView price;
        TextView numberLabel;
        ImageView addToCartButton;
        ImageView favouriteButton;
        ImageView specialOfferIcon;
        TextView stockText;
        TextView kuNumText;

        /**
         * The whole row view, used as the tap target that opens the product detail screen.
         */
        View rootView;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);

            rootView = itemView;
            picture = (ImageView) itemView.findViewById(R.id.iv_pic);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            brand = (TextView) itemView.findViewById(R.id.tv_brand);
            originalPrice = (TextView) itemView.findViewById(R.id.tv_cprice);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            numberLabel = (TextView) itemView.findViewById(R.id.tv_no);
            addToCartButton = (ImageView) itemView.findViewById(R.id.iv_addcar);
            favouriteButton = (ImageView) itemView.findViewById(R.id.iv_collection);
            specialOfferIcon = (ImageView) itemView.findViewById(R.id.iv_special);
            stockText = (TextView) itemView.findViewById(R.id.tv_shele);
            kuNumText = (TextView) itemView.findViewById(R.id.tv_knum);
        }
    }



}
