/*
 * Shows cart rows and keeps each row's count within its stock. The minus and plus buttons and
 * typed input all end in the count box. Its TextWatcher caps the value at stock and saves it to
 * CartDatabase and to the row's SheleCartEntity. It then totals quantity times price over the
 * whole list and reports that through CartListener.onTotalChanged. Visitors, whose user name
 * equals the common_youke string, are priced by market price and everyone else by price; this is
 * decided once in the constructor. The quantity field is scratch state shared by every row's
 * handlers, and delete and detail taps are passed on to the listener.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.db.CartItem;
import com.belrozo.yuanpei.entity.SheleCartEntity;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.util.glide.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.CartViewHolder> {

    private List<SheleCartEntity> cartList;
    private Context context;
    /**
     * The count of the row being changed; each handler first sets it from that row's box.
     */
    private int quantity;
    private CartListener listener;
    private DecimalFormat priceFormat;
    private LayoutInflater inflater;
    boolean isVisitor;

    public ShoppingCartAdapter(Context context, List<SheleCartEntity> cartList) {
        this.context = context;
        this.cartList = cartList;
        inflater = LayoutInflater.from(context);
        // 判断是否是游客用户
        isVisitor = UserInfoStore.getInstance(context.getApplicationContext())
                .getUserName()
                .equals(context.getResources().getString(R.string.common_youke));
        // 价格格式
        priceFormat = new DecimalFormat("#0.00");
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_cart_product, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {

        // Every handler below captures this holder and the stock value parsed once per bind, so a
        // stock change shows only after the row is bound again.
        final CartViewHolder finalHolder = holder;

        // 商品仓存
        final int shelveNum = Integer.parseInt(cartList.get(position).getShelveNum());

        // 显示商品图片
        ImageLoader.with(context)
                .load(cartList.get(position).getCart().getImageUrl())
                .placeholder(R.drawable.common_place_holder)
                .into(finalHolder.productImage);

        // 显示商品名称
        finalHolder.nameText.setText(cartList.get(position).getCart().getProductName());

        //清除原有的TextWatcher，防止复用导致的数据错乱
        if (finalHolder.numText.getTag(R.id.item_cat_add_procuct_num) instanceof TextWatcher) {
            // Detaching the old watcher before any setText below keeps binding from writing into
            // the database. The new watcher is attached only after every text change of this bind,
            // including the "0" shown for empty stock.
            finalHolder.numText.removeTextChangedListener((TextWatcher) finalHolder.numText.getTag(R.id.item_cat_add_procuct_num));
        }

        // 显示商品仓存
        finalHolder.shelveNumText.setText(context.getResources().getString(R.string.cart_can_buy_count)
                + cartList.get(position).getShelveNum());

        // 显示加入购物车中商品数
        finalHolder.numText.setText(cartList.get(position).getCart().getQuantity());

        // 通过tag记录当前位置
        finalHolder.numText.setTag(position);
        // Visitors see the market price as stored; others see the price formatted to two places,
        // so "9.9" shows as "¥9.90".
        if (isVisitor) {
            finalHolder.priceText.setText("¥" + cartList.get(position).getCart().getMarketPrice());
        } else {
            finalHolder.priceText.setText("¥" + priceFormat.format(new BigDecimal(cartList.get(position).getCart().getPrice())));
        }
        if (TextUtils.isEmpty(finalHolder.numText.getText().toString())) {
            quantity = 1;
        } else {
            quantity = Integer.parseInt(finalHolder.numText.getText().toString());
        }
        // Sets clickability from the bound count. A count of 1 makes minus unclickable. With stock
        // 3, a count of 4 makes plus unclickable, while a count of 3 leaves it clickable. Neither
        // button is set clickable again here; only the button handlers do that.
        if (quantity <= 1) {
            finalHolder.subButton.setClickable(false);
        }
        if (quantity > shelveNum) {
            finalHolder.addButton.setClickable(false);
        }
        // A stock of zero marks the row as unavailable, disables all controls and shows a count of
        // 0. Any other row gets them back, as its holder may have shown an unavailable one.
        if (shelveNum == 0) {
            finalHolder.loseImage.setVisibility(View.VISIBLE);
            finalHolder.subButton.setEnabled(false);
            finalHolder.addButton.setEnabled(false);
            // Written while no watcher is attached, so showing 0 doesn't save 0 to the database.
            finalHolder.numText.setText("0");
            finalHolder.numText.setEnabled(false);
        } else {
            finalHolder.loseImage.setVisibility(View.GONE);
            finalHolder.subButton.setEnabled(true);
            finalHolder.addButton.setEnabled(true);
            finalHolder.numText.setEnabled(true);
        }
        finalHolder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the product id is passed; opening the detail screen is up to the
                    // listener.
                    listener.onDetail(cartList.get(position).getCart().getProductId());
                }
            }
        });

        finalHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the bound position; removing the item and refreshing the list is left
                    // to the listener.
                    listener.onDelete(position);
                }
            }
        });

        finalHolder.numText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves an empty box, a toast names the product and the box is reset
                // to "1", which the watcher then saves.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(finalHolder.numText.getText().toString())) {
                        ToastUtils.show(cartList.get(position).getCart().getProductName()
                                + context.getResources().getString(R.string.cart_add_num_null));
                        finalHolder.numText.setText("1");
                    }
                }

            }
        });

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // 输入内容以0开头时，删除掉开头的0
                if (s.toString().startsWith("0") && finalHolder.numText.isEnabled()) {
                    // Each deletion makes the watcher run again, so "007" becomes "07" and then
                    // "7". A disabled box, as for zero stock, keeps its "0".
                    s.delete(0, 1);
                }
                // 设置改变后的值
                String str = s.toString();
                // An empty box keeps the stored quantity; the focus listener sets 1 when focus leaves.
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                // parseInt throws NumberFormatException when the digits exceed the int range.
                quantity = Integer.parseInt(str);
                if (quantity > shelveNum) {
                    // Caps typed input at stock: with stock 5, typing 8 replaces the text with
                    // "5". The replace runs the watcher again, which saves 5, and this call then
                    // saves 5 a second time.
                    s.replace(0, s.toString()
                            .length(), shelveNum + "");
                    quantity = shelveNum;
                }
                // The row index comes from the tag set at bind time, so the saved quantity goes to
                // the row this holder currently shows.
                int pos = (int) finalHolder.numText.getTag();
                CartItem item = cartList.get(pos).getCart();
                item.setQuantity(quantity + "");
                CartDatabase.getInstance(context)
                        .update(item);
                cartList.get(pos).setCart(item);
                // Sums every row, not just this one: rows of 2 × 3.5 and 1 × 10 give 17.0. The sum
                // is a float, so cent values may not be exact.
                float totalPrice = 0;
                for (SheleCartEntity entity : cartList) {
                    if (isVisitor) {
                        // 重新计算价格
                        totalPrice += Integer.parseInt(entity.getCart().getQuantity()) * Float.parseFloat(entity.getCart().getMarketPrice());
                    } else {
                        // 重新计算价格
                        totalPrice += Integer.parseInt(entity.getCart().getQuantity()) * Float.parseFloat(entity.getCart().getPrice());
                    }
                }
                if (listener != null) {
                    listener.onTotalChanged(totalPrice);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        finalHolder.numText.addTextChangedListener(watcher);
        finalHolder.numText.setTag(R.id.item_cat_add_procuct_num, watcher);

        // Minus: with stock 5, a count of 3 becomes 2, 1 stays 1, and 7 drops to 5; an empty box
        // counts as 1.
        finalHolder.subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = finalHolder.numText.getText().toString();
                if (TextUtils.isEmpty(temp)) {
                    quantity = 1;
                } else {
                    quantity = Integer.parseInt(temp);
                }
                if (quantity <= 1) {
                    quantity = 1;
                } else if (quantity > 1 && quantity <= shelveNum) {
                    quantity--;
                } else if (quantity > shelveNum) {
                    quantity = shelveNum;
                }
                // Once the new count is known, plus stays clickable only below stock and minus
                // only above 1.
                if (quantity >= shelveNum) {
                    finalHolder.addButton.setClickable(false);
                } else {
                    finalHolder.addButton.setClickable(true);
                }
                if (quantity <= 1) {
                    finalHolder.subButton.setClickable(false);
                } else {
                    finalHolder.subButton.setClickable(true);
                }
                // Setting the text runs the watcher, which saves the count and reports a new
                // total.
                finalHolder.numText.setText(quantity + "");
            }
        });

        // Plus: a count of 0 becomes 1, 2 with stock 5 becomes 3, and 5 or more settles at 5; the
        // text set at the end runs the watcher like minus does.
        finalHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String temp = finalHolder.numText.getText().toString();
                if (TextUtils.isEmpty(temp)) {
                    quantity = 1;
                } else {
                    quantity = Integer.parseInt(temp);
                }
                if (quantity < 1) {
                    quantity = 1;
                } else if (quantity >= 1 && quantity < shelveNum) {
                    quantity++;
                } else if (quantity >= shelveNum) {
                    quantity = shelveNum;
                }
                if (quantity >= shelveNum) {
                    finalHolder.addButton.setClickable(false);
                } else {
                    finalHolder.addButton.setClickable(true);
                }
                if (quantity <= 1) {
                    finalHolder.subButton.setClickable(false);
                } else {
                    finalHolder.subButton.setClickable(true);
                }
                finalHolder.numText.setText(quantity + "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    /**
     * A null listener is ignored; until one is set, totals, deletes and detail taps go nowhere.
     */
    public void setCartListener(CartListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public interface CartListener {

        void onTotalChanged(float totalPrice);

        void onDelete(int position);

        void onDetail(String pid);
    }

    /**
     * Holds the row's views, looked up once so that every bind and handler reuses them.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private TextView nameText;
        private TextView priceText;
        private TextView subButton;
        private TextView numText;
        private TextView addButton;
        private TextView detailText;
        private TextView deleteText;
        private TextView shelveNumText;
        private ImageView loseImage;

        public CartViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.iv_item_pic);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_item_price);
            subButton = (TextView) itemView.findViewById(R.id.tv_item_sub);
            numText = (TextView) itemView.findViewById(R.id.tv_item_num);
            addButton = (TextView) itemView.findViewById(R.id.tv_item_add);
            detailText = (TextView) itemView.findViewById(R.id.tv_item_detail);
            deleteText = (TextView) itemView.findViewById(R.id.tv_item_delete);
            shelveNumText = (TextView) itemView.findViewById(R.id.tv_shele_num);
            loseImage = (ImageView) itemView.findViewById(R.id.iv_lose);
        }
    }
}
