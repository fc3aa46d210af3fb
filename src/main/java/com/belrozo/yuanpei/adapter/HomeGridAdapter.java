/*
 * Fills a paged category grid from ClassClassEntity items. loadData flattens them into three
 * parallel lists of image, name and id that share an index. Binding shows each name and loads its
 * image in one of two ways: as a drawable resource named by the image string when the store code
 * read during loadData equals one literal, or as a URL otherwise. PageGridView reports item clicks
 * through onPageItemClick, which forwards the name and id at that index to the GridClickListener.
 * The list accessors hand out the adapter's own lists, so a later loadData changes what callers
 * hold.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.view.page_grid_view.PageGridView;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.entity.ClassClassEntity;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.util.glide.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends PageGridView.PageAdapter<HomeGridAdapter.HomeGridViewHolder>
        implements PageGridView.OnItemClickListener {
    private List<String> imageUrls;
    private List<String> names;
    private List<String> classIds;
    private Context context;
    private LayoutInflater inflater;
    private GridClickListener listener;
    private String storeCode;
    /**
     * Width in pixels forced onto every inflated cell, overriding the layout's own width.
     */
    private int itemWidth = 0;

    public HomeGridAdapter(Context context, List<ClassClassEntity> entities, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.inflater = LayoutInflater.from(context);
        imageUrls = new ArrayList<>();
        names = new ArrayList<>();
        classIds = new ArrayList<>();
        loadData(entities);
    }

    //加载数据
    public void loadData(List<ClassClassEntity> entities) {
        //清空原有的数据
        imageUrls.clear();
        // All three lists are cleared together so index i keeps pointing at the same entity in
        // each.
        names.clear();
        classIds.clear();
        // Read on every load, so a store change only takes effect after loadData runs again.
        storeCode = UserInfoStore.getInstance(context.getApplicationContext())
                .getStoreCode();
        for (int i = 0; i < entities.size(); i++) {
            imageUrls.add(entities.get(i)
                    .getClassImg());
            names.add(entities.get(i)
                    .getClassName());
            classIds.add(entities.get(i)
                    .getClassId());
        }
    }


    @NonNull
    @Override
    public HomeGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_home_page_grid_view, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Relies on the inflated root having layout params, which inflating against the parent
        // supplies.
        layoutParams.width = itemWidth;
        view.setLayoutParams(layoutParams);
        return new HomeGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeGridViewHolder holder, int position) {
        // TextUtils.isEmpty is true for both null and "", so a nameless cell hides its picture.
        if (TextUtils.isEmpty(names.get(position))) {
            holder.picture.setVisibility(View.GONE);
        } else {
            holder.picture.setVisibility(View.VISIBLE);
        }
        // Comparing from the literal's side keeps a null storeCode from throwing.
        if ("ZBSTORE112".equals(storeCode)) {
            // 该门店的图片为本地drawable资源名
            int identifier = context.getResources()
                    .getIdentifier(imageUrls.get(position), "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name.
            ImageLoader
                    .with(context)
                    .load(identifier)
                    .thumbnail(0.3f)
                    .into(holder.picture);
        } else {
            ImageLoader
                    .with(context)
                    .load(imageUrls.get(position))
                    .thumbnail(0.3f)
                    .into(holder.picture);
        }
        holder.nameText.setText(names.get(position));
    }

    @Override
    public void onPageItemClick(PageGridView parent, int position) {
        if (listener != null) {
            // Name and id come from the same index, matching how loadData filled them.
            listener.onItemClick(names.get(position), classIds.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The name list sets the count; after loadData the three lists always have the same
        // length.
        return names.size();
    }

    @Override
    public List<String> getNameList() {
        return names;
    }

    @Override
    public List<String> getImageList() {
        return imageUrls;
    }

    @Override
    public List<String> getIdList() {
        return classIds;
    }

    /**
     * A null listener is ignored; without one, grid clicks are dropped.
     */
    public void setListener(GridClickListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public Object getExtraData() {
        return "";
    }

    public interface GridClickListener {
        void onItemClick(String name, String classId);
    }

    public class HomeGridViewHolder extends RecyclerView.ViewHolder {
        private ImageView picture;
        private TextView nameText;

        public HomeGridViewHolder(@NonNull View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.iv_home_page_pic);
            nameText = (TextView) itemView.findViewById(R.id.tv_home_page_name);
        }
    }
}
