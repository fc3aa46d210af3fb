/*
 * Lists search results as RecyclerView rows on the same item_product_line layout as the product
 * list, filling the picture, name, prices, stock labels, special-offer icon, add-to-cart button
 * and favourite toggle from each SerachEntity. Whether the user is the guest account is worked out
 * once in the constructor, and that flag decides the price display and what every button does.
 * Binding captures the row position in click listeners. Favourite requests go through
 * FavouriteManager, and their success callbacks change the entity's flag in the shared list and
 * call notifyItemChanged so the row is rebound from the updated data.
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
import com.belrozo.yuanpei.entity.SerachEntity;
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

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder> {

    /**
     * Supplied and owned by the caller; entries are read by position and favourite callbacks set
     * their isfavourite flag in place.
     */
    private List<SerachEntity> products;
    private Context context;
    /**
     * Set once at construction, so the adapter keeps guest or member behaviour for its lifetime.
     */
    private boolean isGuest;
    private LayoutInflater inflater;
    private DecimalFormat priceFormat;

    public SearchResultAdapter(Context context, List<SerachEntity> products ){
        this.context = context;
        this.products = products;
        this.inflater = LayoutInflater.from(context);
        // The user store is looked up with the application context, and the user counts as a guest
        // only if the stored name exactly equals the common_youke string resource.
        isGuest = UserInfoStore.getInstance(this.context.getApplicationContext()).getUserName().equals(context.getResources().getString(R.string.common_youke));
        // Two decimals and an integer digit are always printed: 12.5 formats as "12.50" and 0.5
        // as "0.50".
        priceFormat = new DecimalFormat("#0.00");
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = inflater.inflate(R.layout.item_product_line,viewGroup,false);
        SearchViewHolder holder = new SearchViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchViewHolder holder, final int i) {

        // Shows the placeholder until the product picture loads, so a reused row never shows an
        // earlier result's image.
        ImageLoader.with(context)
                .load(products.get(i).getPicturePath())
                .placeholder(R.drawable.common_place_holder)
                .into(holder.picture);
        holder.name.setText(products.get(i).getProductName());
        // Guests get only the market price in price style, with the original-price view hidden.
        // Members get the market price in normal style plus the base price, styled as the price
        // and drawn in fake bold.
        if (isGuest){
            holder.originalPrice.setVisibility(View.GONE);
            String price = context.getResources().getString(R.string.common_sell_price) + products.get(i).getMarketPrice();
            TextStyleUtil.setPriceStyle(context,holder.price,price);
        } else {
            String price = context.getResources().getString(R.string.common_sell_price) + products.get(i).getMarketPrice();
            TextStyleUtil.setNormalStyle(context,holder.price,price);

            // Parsing through BigDecimal keeps the decimal digits as written; "12.5" is shown as
            // "¥12.50". A non-numeric base price makes the constructor throw
            // NumberFormatException.
            TextStyleUtil.setPriceStyle(context,holder.originalPrice,"¥"+priceFormat.format(new BigDecimal(products.get(i).getBasePrice())));
            holder.originalPrice.getPaint().setFakeBoldText(true);
        }

        // Search rows never show the brand line, which the shared layout provides.
        holder.brand.setVisibility(View.GONE);
        holder.favouriteButton.setVisibility(View.VISIBLE);
        // Only the exact string "0" means not favourited; any other value selects the button.
        if (products.get(i).getIsfavourite().equals("0")){
            holder.favouriteButton.setSelected(false);
        } else {
            holder.favouriteButton.setSelected(true);
        }
        // The shelve number is shown as given, appended to the cart_can_buy_count label.
        holder.stockText.setText(context.getResources().getString(R.string.cart_can_buy_count) + products.get(i).getShelveNum());
        String kuNum = products.get(i).getKunum();
        // kunum buckets: 0 gives cart_num_no, 1 to 100 gives cart_num_little, and over 100 gives
        // cart_num_more. Null or empty leaves the label empty, and a non-integer string throws
        // NumberFormatException.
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
        // Visibility is set on every bind because holders are recycled across different results.
        holder.addToCartButton.setVisibility(View.VISIBLE);
        if ("True".equals(products.get(i).getSpecialoffer1())){
            holder.specialOfferIcon.setVisibility(View.VISIBLE);
        } else {
            holder.specialOfferIcon.setVisibility(View.GONE);
        }

        // A guest is sent to LoginActivity and event 2 is posted on AppEventBus. A member whose
        // shelve number is exactly "0" gets a toast, and in any other case AddCartDialog opens
        // with the product's prices, picture, name, id and shelve number.
        holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    AppEventBus.getInstance().post(2);
                } else {
                    // A plain string comparison: only the literal "0" stops the dialog from
                    // opening.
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

        // Opens ProductDetailActivity with the product id, the position captured at bind time, and
        // module code 109, where the product list adapter sends 112.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("pid", products.get(i).getProductId());
                intent.putExtra("position", i);
                intent.putExtra("module", 109);
                context.startActivity(intent);
            }
        });

        // A guest only gets the login screen. For a member, the selected state, which bind set
        // from isfavourite, decides between cancelling and adding the favourite.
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
     * The product is unmarked and its row bound again only on success; on failure the message is
     * toasted and the button stays selected.
     */
    private void removeFavourite(final int position,String pId){
        // The button is not changed here; its state follows the entity once the row is rebound on
        // success.
        FavouriteManager.getInstance(this.context).cancelFavourite(context, pId, new FavouriteCallback() {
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
     * The product is marked and its row bound again only on success; on failure the message is
     * toasted and the button stays unselected.
     */
    private void addFavourite(final int position, String pId){
        // The call is asynchronous; until onSuccess runs, the entity and the button still show the
        // product as not favourited.
        FavouriteManager.getInstance(this.context).addFavourite(context, pId, new FavouriteCallback() {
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
        // Follows the caller's list size directly, so any change the caller makes to the list
        // needs a matching notify call.
        return products.size();
    }

    /**
     * Caches the row's child views once per inflated row; the view ids match those used by the
     * product list's holder, because both inflate item_product_line.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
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

        View rootView;

        public SearchViewHolder(@NonNull View itemView) {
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
