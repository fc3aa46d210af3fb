/*
 * Shows a row of fixed-width tiles, each with an icon and a title from the parallel arrays given
 * to the constructor, and reports taps through an optional ItemClickListener. The tile width is
 * set when each view is created, and the item count is the number of titles.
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

public class UserStateAdapter extends RecyclerView.Adapter<UserStateAdapter.StateViewHolder> {

    private int itemWidth = 0;
    private Context context;
    private LayoutInflater inflater;
    private String[] titles;
    private int[] icons;
    private ItemClickListener listener = null;

    public interface ItemClickListener{
        void onItemClick(int position);
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared this way.
     */
    public void setOnItemClickListener(ItemClickListener listener){
        if (listener != null){
            this.listener = listener;
        }
    }

    public UserStateAdapter(Context context, int itemWidth, String[] titles, int[] icons){
        this.context = context;
        this.itemWidth = itemWidth;
        this.titles = titles;
        this.icons = icons;
        this.inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public StateViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_user_state,viewGroup,false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Widths below 130 pixels are raised to 130 and the field itself is overwritten: 100
        // becomes 130, while 200 stays 200.
        if (itemWidth < 130){
            itemWidth = 130;
        }
        layoutParams.width = itemWidth;
        view.setLayoutParams(layoutParams);
        StateViewHolder stateViewHolder = new StateViewHolder(view);
        return stateViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StateViewHolder stateViewHolder, final int i) {

            // Because positions run from 0 to titles.length - 1, the modulo leaves the index
            // unchanged; icons must have at least as many entries as titles.
            stateViewHolder.icon.setBackgroundResource(icons[i % titles.length]);
            stateViewHolder.stateDes.setText(titles[i %titles.length]);

            stateViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before any listener is set do nothing; the position passed is the one
                    // captured at bind time.
                    if (listener != null){
                        listener.onItemClick(i);
                    }
                }
            });

    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public class StateViewHolder extends RecyclerView.ViewHolder{

        private View rootView;
        private ImageView icon;
        private TextView stateDes;

        public StateViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.iv_item_pic);
            stateDes = (TextView) itemView.findViewById(R.id.tv_item_state_des);
        }
    }
}
