/*
 * Creates one center-cropped ImageView per banner page in createView, then in UpdateUI loads that
 * page's URL into the same view, showing a placeholder drawable meanwhile. UpdateUI relies on
 * createView having run first, since createView is what sets imageView.
 */
package com.belrozo.yuanpei.util.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.util.glide.ImageLoader;
import com.bigkoo.convenientbanner.holder.Holder;

/**
 * Banner page holder: shows one image URL.
 */
public class CollectionCallback implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String url) {
        ImageLoader.with(context).load(url).placeholder(R.drawable.common_place_holder).into(imageView);
    }
}
