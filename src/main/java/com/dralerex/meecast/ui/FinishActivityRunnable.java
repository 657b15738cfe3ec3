/*
 * Closes the edit activity, which it reaches through the SaveSuccessRunnable that created it.
 */
package com.dralerex.meecast.ui;

class FinishActivityRunnable implements Runnable {

        final SaveSuccessRunnable owner;

        FinishActivityRunnable(SaveSuccessRunnable owner){
              this.owner = owner;
        }

        @Override
        public void run() {
              owner.editActivity.finish();
        }
}
