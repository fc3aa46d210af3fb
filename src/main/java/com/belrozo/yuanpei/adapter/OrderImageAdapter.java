/*
 * Shows one picture per URL in the given array. Each picture is loaded through the image loader,
 * with a placeholder shown until it arrives. The item count is the array length.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.util.glide.ImageLoader;

public class OrderImageAdapter extends RecyclerView.Adapter<OrderImageAdapter.OrderImageHolder> {

    private Context context;
    private LayoutInflater inflater;
    private String[] imageUrls;

    public OrderImageAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public OrderImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_item_order, parent, false);
        return new OrderImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderImageHolder holder, int position) {
        // Positions run from 0 to length minus one, so the modulo leaves the index unchanged. An
        // empty array gives a count of zero, so this bind is never reached with a zero divisor.
        ImageLoader.with(context).load(imageUrls[position % imageUrls.length])
                .placeholder(R.drawable.common_place_holder)
                .into(holder.picture);
    }

    @Override
    public int getItemCount() {
        return imageUrls.length;
    }

    /**
     * Caches the row's single picture view.
     */
    public class OrderImageHolder extends RecyclerView.ViewHolder {

        private ImageView picture;

        public OrderImageHolder(@NonNull View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.iv_pic);
        }
    }
}
