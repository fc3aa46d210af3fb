// Stand-in for the page_grid_view module (com.custom.view.page_grid_view, no published artifact), not served by any registry: only the members this app calls.
package com.custom.view.page_grid_view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A horizontally paged grid of ROWS x COLUMNS items per page (one row when everything fits in it). Items are laid out
 * row by row within a page; a swipe or fling settles on a whole page.
 */
public class PageGridView extends RecyclerView {
    private static final int ROWS = 2, COLUMNS = 4, BLANK = Integer.MIN_VALUE;
    private final Cells cells = new Cells();
    private final GridLayoutManager layout;
    private PageAdapter adapter;
    private OnItemClickListener listener;
    private MyPageIndicator indicator;
    private int scrolled, page;

    public interface OnItemClickListener {
        void onPageItemClick(PageGridView parent, int position);
    }

    public abstract static class PageAdapter<VH extends ViewHolder> extends Adapter<VH> {
        public abstract List<String> getNameList();

        public abstract List<String> getImageList();

        public abstract List<String> getIdList();

        public abstract Object getExtraData();
    }

    public PageGridView(Context context) {
        this(context, null);
    }

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new GridLayoutManager(context, ROWS, HORIZONTAL, false);
        setLayoutManager(layout);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setPageIndicator(MyPageIndicator indicator) {
        this.indicator = indicator;
        cells.refresh();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(PageAdapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override public void onChanged() {
                if (PageGridView.this.adapter == adapter) cells.refresh();
            }

            @Override public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });
        scrolled = page = 0;
        cells.refresh();
        super.setAdapter(cells);
    }

    @Override public void onScrolled(int dx, int dy) {
        scrolled += dx;
    }

    @Override public boolean fling(int velocityX, int velocityY) {
        int width = pageWidth();
        if (width <= 0 || Math.abs(velocityX) < getMinFlingVelocity()) return false;
        toPage((int) Math.floor((double) scrolled / width) + (velocityX > 0 ? 1 : 0));
        return true;
    }

    @Override public void onScrollStateChanged(int state) {
        int width = pageWidth();
        if (state == SCROLL_STATE_IDLE && width > 0) toPage(Math.round((float) scrolled / width));
    }

    private void toPage(int target) {
        page = Math.max(0, Math.min(target, cells.pages() - 1));
        int dx = page * pageWidth() - scrolled;
        if (dx != 0) smoothScrollBy(dx, 0);
        if (indicator != null) indicator.setCurrentPage(page);
    }

    private int pageWidth() {
        return getChildCount() > 0 ? getChildAt(0).getWidth() * COLUMNS : getWidth();
    }

    /** The real adapter's items in page order, padded with blank cells to whole pages. */
    @SuppressWarnings("unchecked")
    private class Cells extends Adapter<ViewHolder> {
        int count() {
            return adapter == null ? 0 : adapter.getItemCount();
        }

        int rows() {
            return count() > COLUMNS ? ROWS : 1;
        }

        int pages() {
            int perPage = rows() * COLUMNS;
            return (count() + perPage - 1) / perPage;
        }

        /** GridLayoutManager fills column by column; this maps a cell to the item shown there, or -1. */
        int itemAt(int cell) {
            int column = cell / rows(), row = cell % rows();
            int item = column / COLUMNS * rows() * COLUMNS + row * COLUMNS + column % COLUMNS;
            return item < count() ? item : -1;
        }

        void refresh() {
            layout.setSpanCount(rows());
            if (indicator != null) {
                indicator.setPageCount(pages());
                indicator.setCurrentPage(page);
            }
            notifyDataSetChanged();
        }

        @Override public int getItemCount() {
            return pages() * rows() * COLUMNS;
        }

        @Override public int getItemViewType(int cell) {
            int item = itemAt(cell);
            return item < 0 ? BLANK : adapter.getItemViewType(item);
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = viewType != BLANK ? adapter.onCreateViewHolder(parent, viewType)
                    : new ViewHolder(new View(getContext())) {
                    };
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp == null) holder.itemView.setLayoutParams(lp = new LayoutParams(0, viewType == BLANK ? 1 : LayoutParams.WRAP_CONTENT));
            if (lp.width <= 0) lp.width = getWidth() / COLUMNS; // no width given (or 0): a column's share
            return holder;
        }

        @Override public void onBindViewHolder(final ViewHolder holder, int cell) {
            int item = itemAt(cell);
            if (item < 0) return;
            adapter.onBindViewHolder(holder, item);
            holder.itemView.setOnClickListener(v -> {
                int clicked = itemAt(holder.getAdapterPosition());
                if (listener != null && clicked >= 0) listener.onPageItemClick(PageGridView.this, clicked);
            });
        }
    }
}
