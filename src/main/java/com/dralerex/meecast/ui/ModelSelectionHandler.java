/*
 * Receives the IPTV entry confirmed in the dialog, appends it to the editor's adapter and flags
 * unsaved changes, so BackClickListener asks to save before leaving.
 */
package com.dralerex.meecast.ui;

import com.dralerex.meecast.client.IptvModel;

class ModelSelectionHandler implements MyDialogFragment.OnIptvConfirmListener {
    final IptvEditActivity activity;

    ModelSelectionHandler(IptvEditActivity iptvEditActivity) {
        activity = iptvEditActivity;
    }

    @Override
    public void onConfirm(IptvModel model) {
      activity.adapter.addItem(model);
        activity.hasUnsavedChanges = true;
    }
}
