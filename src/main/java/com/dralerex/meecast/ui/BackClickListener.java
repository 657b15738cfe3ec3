/*
 * Back-button handler for the IPTV editor: with unsaved changes it asks for a save confirmation
 * instead of closing, otherwise it finishes the activity.
 */
package com.dralerex.meecast.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final IptvEditActivity activity;

    BackClickListener(IptvEditActivity iptvEditActivity) {
        this.activity = iptvEditActivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.hasUnsavedChanges) {
            activity.showSaveConfirm();
        } else {
            activity.finish();
        }
    }
}
