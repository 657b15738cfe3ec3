/*
 * Dialog button listener that just dismisses the dialog whose button was pressed, whichever button
 * index it receives.
 */
package com.dralerex.meecast.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final DeviceListFragment fragment;

    DialogDismissListener(DeviceListFragment deviceListFragment) {
        this.fragment = deviceListFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
