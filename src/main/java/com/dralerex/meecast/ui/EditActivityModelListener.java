/*
 * Confirm callback for an edit: it writes the edit activity's selectedModel into the adapter at
 * selectedPosition and marks unsaved changes.
 */
package com.dralerex.meecast.ui;

import com.dralerex.meecast.client.IptvModel;

class EditActivityModelListener implements MyDialogFragment.OnIptvConfirmListener {

      final IptvEditActivity editActivity;

      EditActivityModelListener(IptvEditActivity editActivity){
            this.editActivity = editActivity;
      }

      @Override
      public void onConfirm(IptvModel iptvModel) {
            editActivity.adapter.updateItem(editActivity.selectedModel, editActivity.selectedPosition);
            editActivity.hasUnsavedChanges = true;

      }
}
