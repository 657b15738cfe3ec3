package com.dralerex.meecast.ui;

import com.dralerex.meecast.communication.IptvSendService;

class SendAndExitListener implements PointOutFragment.PointOutListener{

        final IptvEditActivity editActivity;

        SendAndExitListener(IptvEditActivity editActivity){
                this.editActivity = editActivity;
        }

        @Override
        public void onConfirm() {
              IptvSendService.start(editActivity,"3", editActivity.adapter.getItems());
              // Setting finishAfterSave makes the next successful save close the activity;
              // cancelling closes it right away.
              editActivity.finishAfterSave = true;
        }

        @Override
        public void onCancel() {
              editActivity.finish();
        }
}
