/*
 * An IntentService with an empty handler: any intent it receives is consumed with no effect.
 */
package com.dralerex.meecast.communication;

import android.app.IntentService;
import android.content.Intent;

public class NetWorkService extends IntentService {

    protected NetWorkService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
