/*
 * Shows a bottom sheet where the user picks how many of one product to add to the local cart. The
 * constructor only stores the product strings. showWithAnimation shows the dialog when the price
 * is above zero, and that runs onCreate, which binds the views, reads the starting quantity and
 * parses stock into maxQuantity. The minus and plus buttons, the text watcher and the focus
 * listener all share quantity and keep it between 1 and maxQuantity. The confirm button calls
 * addToCart, which inserts a new CartItem unless one with the same productId is already stored.
 */
package com.belrozo.yuanpei.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.db.CartItem;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.glide.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class AddCartDialog extends Dialog {
    private ImageView cancelView;
    private TextView priceView,nameView,originalPriceView, sureButton,subButton,numberInput,addButton;
    private ImageView productImage;
    private List<CartItem> cartItems;
    private OnAddCartListener listener;
    /**
     * All product values stay as strings. price must parse as a BigDecimal and as a double, stock
     * must parse as an int, and originalPrice must not be null, because isEmpty is called on it.
     */
    private String price,originalPrice,imageUrl,productName,productId,stock;
    private Context context;

    /**
     * This starting value is overwritten in onCreate with whatever number the layout puts in
     * tv_num. After that it holds the current choice that addToCart saves.
     */
    private int quantity = 1;
    private DecimalFormat priceFormat;
    /**
     * The upper bound for quantity, parsed from stock in onCreate. A stock of zero or less leaves
     * only 1 reachable through the buttons.
     */
    private  int maxQuantity;

    public AddCartDialog(@NonNull Context context,String price,String originalPrice,String imageUrl,String productName,String productId,String stock,OnAddCartListener addCartListener) {
        super(context, R.style.add_cart_dialog);
        this.context=context;
        this.price=price;
        this.originalPrice=originalPrice;
        this.imageUrl=imageUrl;
        this.productName=productName;
        this.productId=productId;
        this.stock=stock;
        this.listener=addCartListener;
        // "#0.00" always gives two decimals and a leading zero, so 12.5 becomes "12.50" and
        // 0.5 becomes "0.50".
        priceFormat = new DecimalFormat("#0.00");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_cart);
        productImage = findViewById(R.id.iv_pro);
        nameView=findViewById(R.id.tv_name);
        priceView=findViewById(R.id.tv_cprice);
        originalPriceView=findViewById(R.id.tv_not_price);
        cancelView = findViewById(R.id.iv_cancel);
        subButton=findViewById(R.id.tv_sub);
        numberInput=findViewById(R.id.tv_num);
        addButton=findViewById(R.id.tv_add);
        sureButton=findViewById(R.id.tv_sure);
        ImageLoader.with(context).load(imageUrl).placeholder(R.drawable.common_place_holder).into(productImage);
        // The price is formatted to two decimals before it is split for styling, so "12.5" is
        // shown as "12.50".
        setPriceText(context, priceView, priceFormat.format(new BigDecimal(price)));
        nameView.setText(productName);
        // An empty original price hides its view. Any other value is shown with a "¥ " prefix.
        if (originalPrice.isEmpty()){
            originalPriceView.setVisibility(View.GONE);
        }else {
            originalPriceView.setText("¥ "+originalPrice);
        }
        // The tv_num text in the layout must hold a number here, or parseInt throws before the
        // listeners are bound.
        quantity =  Integer.parseInt(numberInput.getText().toString().trim());
        maxQuantity = Integer.parseInt(stock);
        // The listeners are bound only after maxQuantity is set, because every one of them
        // compares against it.
        bindListeners();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is saved before the dialog is dismissed, so the toast and the listener
                // callback fire while the dialog is still open.
                addToCart();
                dismiss();
            }
        });
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read again from the text because the user may have typed a value.
                // With a max of 5, the text "3" becomes 2 and "1" stays 1. The text "8" is clamped
                // to 5 rather than reduced by one.
                String buyNum = numberInput.getText().toString();
                if (TextUtils.isEmpty(buyNum)){
                    quantity = 1;
                }else {
                    quantity = Integer.parseInt(buyNum);
                }

                if (quantity <= 1){
                    quantity = 1;
                }else if (quantity > 1 && quantity <= maxQuantity){
                    quantity = quantity - 1;
                }else if (quantity >maxQuantity){
                    quantity = maxQuantity;
                }

                // At the max the plus button stops taking clicks, and at 1 the minus button does,
                // so each button is disabled only at its own limit.
                if (quantity >= maxQuantity){
                    addButton.setClickable(false);
                }else{
                    addButton.setClickable(true);
                }
                if (quantity<=1){
                    subButton.setClickable(false);
                }else {
                    subButton.setClickable(true);
                }
                numberInput.setText(""+ quantity);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a max of 5, the text "4" becomes 5 and then disables plus. The text "5"
                // stays at 5, and "0" is raised to 1.
                String buyNum = numberInput.getText().toString();
                if (TextUtils.isEmpty(buyNum)){
                    quantity = 1;
                }else {
                    quantity = Integer.parseInt(buyNum);
                }
                if (quantity < 1){
                    quantity = 1;
                }else if (quantity >= 1 && quantity <maxQuantity){
                    quantity = quantity + 1;
                }else if (quantity >=maxQuantity){
                    quantity = maxQuantity;
                }

                if (quantity >= maxQuantity){
                    addButton.setClickable(false);
                }else{
                    addButton.setClickable(true);
                }
                if (quantity<=1){
                    subButton.setClickable(false);
                }else {
                    subButton.setClickable(true);
                }
                numberInput.setText(""+ quantity);
            }
        });

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Changing the Editable inside afterTextChanged runs this watcher again. That
                // means "007" loses one zero per pass until it reads "7", and a lone "0" becomes
                // empty.
                if (s.toString().startsWith("0")) {
                    s.delete(0, 1);
                }
                String newQuantity  = s.toString();
                // Empty text leaves quantity at its previous value. The focus listener later
                // refills the box with "1".
                if (!TextUtils.isEmpty(newQuantity)){
                    quantity  = Integer.parseInt(newQuantity);
                }
                // A typed value above stock is replaced by the max, so with a stock of 20 the text
                // "99" becomes "20". The replacement runs the watcher again, and the second pass
                // finds 20 within range and stops.
                if (quantity  > maxQuantity) {
                    s.replace(0, s.toString().length(), "" + maxQuantity);
                    quantity  = maxQuantity;
                }
            }
        });
        numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && TextUtils.isEmpty(numberInput.getText().toString())){
                    // Setting "1" goes through the text watcher, which also sets quantity to 1.
                    numberInput.setText("1");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While setCancelable(false) is in effect, the super call does not close the dialog, so
        // the explicit dismiss is what makes Back work.
        super.onBackPressed();
        dismiss();
    }



    private void addToCart() {
        // The cart is read in full on each confirm, and items are matched only by productId. A
        // match shows a toast, inserts nothing and skips the listener.
        cartItems = CartDatabase.getInstance(context).queryAll();
        boolean exists = false;
        if (cartItems != null && cartItems.size() > 0) {
            for (CartItem cartProduct : cartItems) {
                if (cartProduct.getProductId().equals(productId)) {
                    exists = true;
                    ToastUtils.show(context.getResources().getString(R.string.detail_product_exists));
                    break;
                }
            }
        }
        if (!exists) {
            CartItem cartProduct = new CartItem();
            // The quantity is stored as text, and originalPrice goes into the market price field.
            cartProduct.setQuantity("" + quantity);
            cartProduct.setProductName(productName);
            cartProduct.setProductId(productId);
            cartProduct.setImageUrl(imageUrl);
            cartProduct.setMarketPrice(originalPrice);
            cartProduct.setPrice(price);
            CartDatabase.getInstance(context).insert(cartProduct);
            ToastUtils.show(context.getResources().getString(R.string.detail_product_add_success));
            // The callback runs only after a new item is inserted, never for a duplicate.
            if (listener!=null){
                listener.onAdded();
            }

        }
    }
    public void showWithAnimation() {
        // A null or zero price shows the cannot-buy toast instead of the dialog. A non-numeric
        // price makes parseDouble throw.
        if (price!=null && Double.parseDouble(price)>0){
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // Touches outside the dialog no longer cancel it. Only the cancel icon, the
                // confirm button and the onBackPressed override close it.
                setCancelable(false);
                // The first show runs onCreate, so the window is adjusted only after the views
                // exist.
                show();
                Window window = this.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.add_cart_anim_style);
                // Zero padding combined with the MATCH_PARENT width lets the sheet reach both
                // screen edges.
                window.getDecorView().setPadding(0, 0, 0, 0);
                // 获得window窗口的属性
                WindowManager.LayoutParams lp = window.getAttributes();
                // 设置窗口宽度为充满全屏
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                // 设置窗口高度为包裹内容
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // 将属性设置给窗口
                window.setAttributes(lp);
        }else {
            ToastUtils.show(context.getResources().getString(R.string.detail_product_cont_buy));
        }
    }


    public interface OnAddCartListener {
        void onAdded();
    }


    private void setPriceText(Context context, TextView textView, String price) {
        // The price is split at the dot: "12.50" gives pos 2, so "12" gets PriceFormat20, "50"
        // gets PriceFormat18, and the dot stays unstyled. The text must contain a dot, which the
        // "#0.00" format in onCreate always supplies.
        int pos = price.indexOf(".");
        SpannableString spannableString = new SpannableString(price);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.PriceFormat20), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.PriceFormat18), pos + 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }
}
