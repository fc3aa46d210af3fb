/*
 * Lists products as rows with a picture, brand, name, prices, a purchasable count, a stock level
 * label, a special-offer badge, a favourite toggle and an add-to-cart button. Visitor status is
 * fixed in the constructor from the stored user type. For visitors, the cart and favourite buttons
 * open LoginActivity instead of acting. Favourite changes go through FavouriteManager, and only a
 * success callback updates the item's isfavourite flag and rebinds the row, so the icon follows
 * the data. Tapping a row opens ProductDetailActivity with the id, the position and the number
 * 106.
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
import com.belrozo.yuanpei.entity.HomeClassDetailEntity;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.dialog.AddCartDialog;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.belrozo.yuanpei.util.glide.ImageLoader;
import com.belrozo.yuanpei.util.helper.TextStyleUtil;
import com.belrozo.yuanpei.util.helper.favourite.FavouriteCallback;
import com.belrozo.yuanpei.util.helper.favourite.FavouriteManager;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class ProductLineAdapter extends RecyclerView.Adapter<ProductLineAdapter.ProductLineHolder> {

    private Context context;
    private List<HomeClassDetailEntity> products;
    private LayoutInflater inflater;
    /**
     * True when the stored user type equals the common_youke string. It is set only in the
     * constructor, so a login while this adapter exists does not change it.
     */
    private boolean isVisitor;
    private DecimalFormat priceFormat;

    public ProductLineAdapter(Context context, List<HomeClassDetailEntity> products) {
        this.context = context;
        this.products = products;
        inflater = LayoutInflater.from(context);
        isVisitor = UserInfoStore.getInstance(context).getUserType()
                .equals(context.getResources().getString(R.string.common_youke));
        // "#0.00" keeps the leading zero: 0.5 formats as "0.50", and 12.5 as "12.50".
        priceFormat = new DecimalFormat("#0.00");
    }

    @NonNull
    @Override
    public ProductLineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_product_line, parent, false);
        return new ProductLineHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductLineHolder holder, int position) {
        ImageLoader.with(context).load(products.get(position).getPicturePath())
                .placeholder(R.drawable.common_place_holder)
                .into(holder.picture);
        // Brand text is the hot_item_brand string followed directly by the brand name, with no
        // separator added.
        holder.brand.setText(context.getResources().getString(R.string.hot_item_brand)
                + products.get(position).getBrandName());
        holder.name.setText(products.get(position).getProductName());
        // Visitors get only the market price in price style, and the base-price view is hidden.
        if (isVisitor) {//游客
            holder.originalPrice.setVisibility(View.GONE);
            String str= context.getResources().getString(R.string.common_sell_price)
                    + products.get(position).getMarketPrice();
            TextStyleUtil.setPriceStyle(context, holder.price, str);
        }
        else {//已登录
            // Logged-in users see the market price in normal style, plus the base price with a "¥"
            // prefix.
            String str= context.getResources().getString(R.string.common_sell_price)
                    + products.get(position).getMarketPrice();
            TextStyleUtil.setNormalStyle(context,holder.price,str);
            String basePriceText="¥"+priceFormat.format(new BigDecimal(products.get(position).getBasePrice()));
            TextStyleUtil.setPriceStyle(context,holder.originalPrice, basePriceText);
            holder.originalPrice.getPaint().setFakeBoldText(true);
        }
        // The favourite flag is a string: exactly "0" leaves the icon unselected, and any other
        // value, such as "1", selects it.
        if (products.get(position).getIsfavourite().equals("0")){
            holder.favouriteIcon.setSelected(false);
        }else {
            holder.favouriteIcon.setSelected(true);
        }
        // Shows the cart_can_buy_count string followed by the shelve number exactly as stored.
        holder.shelveNumLabel.setText(context.getResources().getString(R.string.cart_can_buy_count)
                + products.get(position).getShelveNum());
        String num = products.get(position).getKunum();
        // A null or empty stock value leaves the label empty. Otherwise it must parse as an
        // int: 0 shows "none", 1–100 "few" and above 100 "many". A negative count sets no text.
        holder.stockNumLabel.setText("");
        if (!TextUtils.isEmpty(num)) {
            // A value such as "12.0" or "abc" makes parseInt throw NumberFormatException, which
            // stops the bind.
            int temp = Integer.parseInt(num);
            if (temp == 0) {
                holder.stockNumLabel.setText(context.getResources().getString(R.string.cart_num_no));
            } else if (temp > 0 && temp <= 100) {
                holder.stockNumLabel.setText(context.getResources().getString(R.string.cart_num_little));
            } else if (temp > 100) {
                holder.stockNumLabel.setText(context.getResources().getString(R.string.cart_num_more));
            }
        }
        // addToCart here, and favouriteIcon below, are made visible on every bind whatever the
        // user type. Visitors are sent to login when they tap either one.
        holder.addToCart.setVisibility(View.VISIBLE);

        // Only the exact string "True" shows the badge. The literal comes first so a null flag
        // hides it instead of throwing.
        if ("True".equals(products.get(position).getSpecialoffer1())) {
            holder.specialOfferIcon.setVisibility(View.VISIBLE);
        } else {
            holder.specialOfferIcon.setVisibility(View.GONE);
        }
        holder.favouriteIcon.setVisibility(View.VISIBLE);
        // Visitors are sent to LoginActivity, and the integer 2 is posted on the app event bus.
        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisitor){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    AppEventBus.getInstance().post(2);
                }else {
                    // Only a shelve number of exactly "0" blocks adding and shows the
                    // cart_shele_num_null toast. Any other value opens the add-to-cart dialog.
                    if (products.get(position).getShelveNum().equals("0")){
                        ToastUtils.show(context.getResources().getString(R.string.cart_shele_num_null));
                    }else {
                        String basePrice = products.get(position).getBasePrice();
                        String marketPrice = products.get(position).getMarketPrice();
                        String img = products.get(position).getPicturePath();
                        String pName = products.get(position).getProductName();
                        String pid = products.get(position).getProductId();
                        String shelevNum = products.get(position).getShelveNum();
                        // The dialog gets the base and market prices, the picture, name, id and
                        // shelve number. Its onAdded callback is empty, so this list is not
                        // changed after adding.
                        AddCartDialog dialog = new AddCartDialog(context,basePrice,marketPrice,img,pName,pid,shelevNum,new AddCartDialog.OnAddCartListener() {
                            @Override
                            public void onAdded() {
                            }
                        });
                        dialog.showWithAnimation();
                    }
                }
            }
        });
        // The detail intent carries pid, the position of this bind and the module number 106.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("pid", products.get(position).getProductId());
                intent.putExtra("position",position);
                intent.putExtra("module", 106);
                context.startActivity(intent);
            }
        });
        // Visitors go to login and no favourite call is made.
        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisitor){
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // The icon's current selected state picks the action: selected removes the
                // favourite and unselected adds it. The icon itself only changes after the manager
                // reports success and the row is rebound.
                if (holder.favouriteIcon.isSelected()){
                    removeFavourite(position,products.get(position).getProductId());

                }else {
                    addFavourite(position,products.get(position).getProductId());
                }
            }
        });
    }

    /**
     * Calls cancelFavourite, and only in onSuccess unmarks the product and binds its row again. On
     * error the icon stays selected and the message is toasted.
     */
    private void removeFavourite(int position, String productId) {
        FavouriteManager.getInstance(context).cancelFavourite(context, productId, new FavouriteCallback() {
            @Override
            public void onSuccess() {
                // The data is updated before notifyItemChanged, so the rebind reads "0" and clears
                // the icon's selection.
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
     * Calls addFavourite, and only in onSuccess marks the product and binds its row again. On
     * error the icon is left as it was.
     */
    private void addFavourite(int position, String productId) {
        FavouriteManager.getInstance(context).addFavourite(context, productId, new FavouriteCallback() {
            @Override
            public void onSuccess() {
                // Setting "1" makes the rebind select the icon, since any value other than "0"
                // counts as a favourite.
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
        return products.size();
    }


    /**
     * Caches the row's views once per inflated row; root is the whole row and takes the detail
     * tap.
     */
    public class ProductLineHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView picture;
        TextView name, brand, originalPrice, price, noStockLabel;
        ImageView addToCart, favouriteIcon, specialOfferIcon;
        TextView shelveNumLabel, stockNumLabel;

        public ProductLineHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            picture = (ImageView) itemView.findViewById(R.id.iv_pic);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            brand = (TextView) itemView.findViewById(R.id.tv_brand);
            originalPrice = (TextView) itemView.findViewById(R.id.tv_cprice);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            noStockLabel = (TextView) itemView.findViewById(R.id.tv_no);
            addToCart = (ImageView) itemView.findViewById(R.id.iv_addcar);
            favouriteIcon = (ImageView) itemView.findViewById(R.id.iv_collection);
            specialOfferIcon = (ImageView) itemView.findViewById(R.id.iv_special);
            shelveNumLabel = (TextView) itemView.findViewById(R.id.tv_shele);
            stockNumLabel = (TextView) itemView.findViewById(R.id.tv_knum);
        }
    }
}
