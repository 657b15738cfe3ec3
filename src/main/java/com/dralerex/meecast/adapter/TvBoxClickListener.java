/*
 * Forwards a box row tap to the adapter's listener with the position and TVBox captured at bind
 * time, using flag 0. The adapter must have a listener set before taps arrive.
 */
package com.dralerex.meecast.adapter;

import android.view.View;

import com.dralerex.meecast.client.TVBox;

class TvBoxClickListener implements View.OnClickListener {
    final TvBoxListAdapter adapter;
    final int position;
    final TVBox tvBox;
    final TvBoxListAdapter.TvBoxHolder holder;
    TvBoxClickListener(TvBoxListAdapter adapter, int position, TVBox tvBox, TvBoxListAdapter.TvBoxHolder holder){
        this.adapter = adapter;
        this.position = position;
        this.tvBox = tvBox;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.getListener().onItemClick(position, tvBox, 0, holder);
    }
}
