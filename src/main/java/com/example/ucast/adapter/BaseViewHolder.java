/*
 * Base for item holders: the constructor calls initView once, and bindWithPosition stores the item
 * in the public field before calling bind.
 */
package com.example.ucast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of a BaseListAdapter: finds its views once in initView and keeps the item it shows.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public T item;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // This runs inside the super constructor, before the subclass's field initializers. A
        // field set in initView must have no initializer, or it is reset after this returns.
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void bind(T item);

    public void bindWithPosition(T item, int position) {
        this.item = item;
        bind(item);
    }
}
