/*
 * Base for the list adapters. It owns the list of row items, an optional action listener and a
 * context, and turns list edits into RecyclerView change notifications. Subclasses read items and
 * listener directly in their bind code.
 */
package com.dralerex.meecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<F> {

    protected ArrayList<T> items = new ArrayList<>();

    protected ItemActionListener<T, F> listener;

    protected Context context;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public ItemActionListener<T, F> getListener() {
        return listener;
    }

    /**
     * Returns the live list. Changing it directly sends no notification, so the view keeps showing
     * old rows until one is sent.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public void removeItem(int position){
        if(items != null && items.size() > position){
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemChanged(position);
            // After index 2 is removed from five items, rows 2 and 3 are rebound, so their
            // bind-time positions move down by one.
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    public void replaceItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        this.notifyDataSetChanged();
    }

    public void addItem(T t) {
        if (t != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(t);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void updateItem(T t, int position) {
        if (position >= 0 && items.size() > position) {
            items.remove(position);
            items.add(position, t);
            notifyItemChanged(position);
        }
    }


    public void setListener(ItemActionListener<T, F> listener) {
        this.listener = listener;
    }
}
