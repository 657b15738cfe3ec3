package com.dralerex.meecast.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.dralerex.meecast.client.IptvModel;

/**
 * Writes check box changes back onto the IptvModel found through holder.getAdapterPosition() when the change fires,
 * not at bind time.
 */
class IptvCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final IptvEditAdapter adapter;
    final IptvEditAdapter.IptvHolder holder;

    IptvCheckedListener(IptvEditAdapter adapter, IptvEditAdapter.IptvHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            IptvModel iptvModel = adapter.items.get(holder.getAdapterPosition());
            iptvModel.setChecked(isChecked);
        }
    }
}
