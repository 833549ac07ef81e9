/*
 * Derives every row from a list of items and one status value. Items fill positions 0 to n-1. When
 * statusRow is on and status is not NONE, one more row sits at position n. The public update
 * methods change the items or the status and then call notifyDataSetChanged. Binding the status
 * row draws error, empty or loading, and in the loading state with loadMore it asks the
 * PageListener for the next page. Item taps are wired once per holder when it is created; the
 * listeners are read at tap time, so they can be set before or after the list fills.
 */
package com.example.ucast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ucast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with an optional status row after the items. With statusRow the row shows the
 * error or empty state and a tap on it calls PageListener.onRetry; with loadMore it also stays
 * after the items as a loading row, and binding it calls PageListener.onLoadMore.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PageListener {
        void onRetry();

        void onLoadMore();
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
    }

    public interface HolderClickListener<T> {
        void onHolderClick(BaseViewHolder<T> holder);
    }

    /**
     * View types; GridListAdapter also uses them to give the status row the full width.
     */
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_STATUS = 1;

    private static final int STATUS_NONE = 0;
    /**
     * LOADING draws the row through hide() and is the only state in which binding can call
     * onLoadMore.
     */
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_ERROR = 2;
    private static final int STATUS_EMPTY = 3;

    private final boolean statusRow;
    private final boolean loadMore;
    private final List<T> items = new ArrayList<>();
    private int status = STATUS_NONE;
    /**
     * Kept until the next showError and shown only while status is ERROR.
     */
    private String errorMsg;

    private PageListener pageListener;
    private ClickListener clickListener;
    private HolderClickListener<T> holderClickListener;

    public BaseListAdapter(boolean statusRow, boolean loadMore) {
        this.statusRow = statusRow;
        this.loadMore = loadMore;
    }

    protected abstract BaseViewHolder<T> createItemHolder(ViewGroup parent);

    /**
     * Can be overridden for a different status row. The default inflates item_loading_defview into
     * an ErrorLoadingHolder and hands it the retry callback.
     */
    protected StatusViewHolder createLoadMoreHolder(ViewGroup parent, StatusViewHolder.RetryListener retry) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_loading_defview, parent, false);
        return new ErrorLoadingHolder(view, retry);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setHolderClickListener(HolderClickListener<T> holderClickListener) {
        this.holderClickListener = holderClickListener;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live internal list; changes made through it are not announced to the
     * RecyclerView.
     */
    public List<T> getItems() {
        return items;
    }

    /** Replaces the items; the status row goes, or turns to loading with loadMore. */
    public void updateItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        status = loadMore ? STATUS_LOADING : STATUS_NONE;
        notifyDataSetChanged();
    }

    /**
     * Leaves the status as it is, so a shown status row stays after the new last item.
     */
    public void addLast(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /** Removes the items and the status row. */
    public void clearExtraItems() {
        items.clear();
        status = STATUS_NONE;
        notifyDataSetChanged();
    }

    /** Keeps the items and shows the error in the status row. */
    public void showError(String msg) {
        status = STATUS_ERROR;
        errorMsg = msg;
        notifyDataSetChanged();
    }

    /** Removes the items and shows the empty state in the status row. */
    public void showEmpty() {
        items.clear();
        status = STATUS_EMPTY;
        notifyDataSetChanged();
    }

    protected boolean isStatusShown() {
        // With statusRow false no status row ever appears, even after showError or showEmpty.
        return statusRow && status != STATUS_NONE;
    }

    @Override
    public int getItemCount() {
        // For example, 3 items with status ERROR give a count of 4.
        return items.size() + (isStatusShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the item count is the status row, which exists only when
        // isStatusShown is true.
        return position < items.size() ? TYPE_ITEM : TYPE_STATUS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STATUS) {
            // Status is set to LOADING without a notify, so the row is redrawn as loading only the
            // next time it is bound.
            return createLoadMoreHolder(parent, new StatusViewHolder.RetryListener() {
                @Override
                public void onRetry() {
                    status = STATUS_LOADING;
                    if (pageListener != null) {
                        pageListener.onRetry();
                    }
                }
            });
        }
        final BaseViewHolder<T> holder = createItemHolder(parent);
        // Holders are reused, so the position is looked up when the tap happens, not when the
        // holder is created.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION comes while the holder is being removed or a data change is not yet
                // laid out; such taps, and any position past the items, are dropped.
                if (position == RecyclerView.NO_POSITION || position >= items.size()) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
                if (holderClickListener != null) {
                    holderClickListener.onHolderClick(holder);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatusViewHolder) {
            StatusViewHolder statusHolder = (StatusViewHolder) holder;
            if (status == STATUS_ERROR) {
                statusHolder.showError(errorMsg);
            } else if (status == STATUS_EMPTY) {
                statusHolder.showEmpty();
            } else {
                // Only LOADING reaches this branch, because NONE has no row. onLoadMore fires
                // every time the row is bound, including again after each notifyDataSetChanged
                // while still loading, so the listener must tolerate repeated calls.
                statusHolder.hide();
                if (loadMore && pageListener != null) {
                    pageListener.onLoadMore();
                }
            }
            return;
        }
        ((BaseViewHolder<T>) holder).bindWithPosition(items.get(position), position);
    }
}
