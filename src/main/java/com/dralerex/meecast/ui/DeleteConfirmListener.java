/*
 * Confirm callback for deleting an entry: it removes the item at the edit activity's
 * selectedPosition and marks unsaved changes. Cancel does nothing.
 */
package com.dralerex.meecast.ui;

class DeleteConfirmListener implements PointOutFragment.PointOutListener{

        final IptvEditActivity editActivity;

        DeleteConfirmListener(IptvEditActivity editActivity){
              this.editActivity = editActivity;
        }

        @Override
        public void onConfirm() {
              editActivity.adapter.removeItem(editActivity.selectedPosition);
              editActivity.hasUnsavedChanges = true;

        }

        @Override
        public void onCancel() {

        }
}
