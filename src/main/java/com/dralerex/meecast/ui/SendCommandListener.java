/*
 * On confirm, hands every adapter item to IptvSendService with the command string "3". Cancel does
 * nothing.
 */
package com.dralerex.meecast.ui;

import com.dralerex.meecast.communication.IptvSendService;

class SendCommandListener implements PointOutFragment.PointOutListener{

        final IptvEditActivity editActivity;

        SendCommandListener(IptvEditActivity editActivity){
              this.editActivity = editActivity;
        }

        @Override
        public void onConfirm() {
              // Sends every adapter item with command "3" and, unlike SendAndExitListener, leaves
              // finishAfterSave unchanged.
              IptvSendService.start(editActivity,"3",editActivity.adapter.getItems());
        }

        @Override
        public void onCancel() {

        }
}
