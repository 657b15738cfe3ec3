package com.dralerex.meecast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Forwards a row tap only when a listener is set. The position is from bind time, and the item is
 * looked up through holder.getAdapterPosition() when tapped; a tap while the row has no position is
 * ignored.
 */
class IptvClickListener implements View.OnClickListener {
    final IptvEditAdapter adapter;
    final int position;
    final IptvEditAdapter.IptvHolder holder;

    IptvClickListener(IptvEditAdapter adapter, int position, IptvEditAdapter.IptvHolder holder){
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        if(null != adapter.listener && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
            adapter.listener.onItemClick(position, adapter.items.get(holder.getAdapterPosition()), 0, holder);
        }
    }
}
