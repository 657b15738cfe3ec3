/*
 * Forwards a long press on an IPTV row to the adapter's listener. It passes the bind-time position
 * and the item at the holder's current position.
 */
package com.dralerex.meecast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class IptvLongClickListener implements View.OnLongClickListener {
    final IptvEditAdapter adapter;
    final int position;
    final IptvEditAdapter.IptvHolder holder;

    IptvLongClickListener(IptvEditAdapter adapter, int position, IptvEditAdapter.IptvHolder holder){
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }


    @Override
    public boolean onLongClick(View v) {
        if(null != adapter.listener && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
            adapter.listener.onItemLongClick(position, adapter.items.get(holder.getAdapterPosition()), 0, holder);
        }
        // Returns true even when nothing was forwarded, so the long press is always consumed.
        return true;
    }
}
