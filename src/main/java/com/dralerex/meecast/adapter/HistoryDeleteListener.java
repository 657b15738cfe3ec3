/*
 * Deletes a search history row by passing the position captured at bind time to the adapter's
 * removeItem when tapped.
 */
package com.dralerex.meecast.adapter;

import android.view.View;

class HistoryDeleteListener implements View.OnClickListener {
    final SearchHistoryAdapter adapter;
    final int position;

    HistoryDeleteListener(SearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.removeItem(position);
    }
}
