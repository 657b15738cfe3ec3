/*
 * Shows saved search strings, each with a delete button that removes its row through
 * HistoryDeleteListener and the base removeItem. The adapter passes a null context, so it holds
 * only strings, and inflation uses the parent's context.
 */
package com.dralerex.meecast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerex.meecast.R;

public class SearchHistoryAdapter extends RecyclerAdapter<String, SearchHistoryAdapter.HistoryHolder> {
    @Override
    public void onBindViewHolder(HistoryHolder holder, final int position) {
        if (getItems().get(position) != null) {
            holder.title.setText(getItems().get(position));
        }
        // The delete listener is rebuilt on each bind so it holds the row's current position.
        holder.deleteButton.setOnClickListener(new HistoryDeleteListener(this, position));
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hitstory, parent, false);
        return new HistoryHolder(view);
    }

    /**
     * Protected, so only this package or subclasses can create an instance.
     */
    protected SearchHistoryAdapter() {
        super(null);
    }

    public class HistoryHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView deleteButton;

        HistoryHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_search_title_tv);
            deleteButton = itemView.findViewById(R.id.item_search_delete_tv);
        }
    }
}
