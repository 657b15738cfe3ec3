package com.dralerex.meecast.adapter;

import android.view.View;

/**
 * Forwards a row tap only when a listener is set. The position is from bind time, and the item is
 * looked up through holder.getAdapterPosition() when tapped.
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
        if(null != adapter.listener){
            adapter.listener.onItemClick(position, adapter.items.get(holder.getAdapterPosition()), 0, holder);
        }
    }
}
