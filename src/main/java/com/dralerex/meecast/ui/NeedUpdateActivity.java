/*
 * Shows the need_update_activity layout and routes its button to onClick, which launches
 * UpdateActivity in this package through AppUtils.startComponent.
 */
package com.dralerex.meecast.ui;

import android.os.Bundle;
import android.view.View;

import com.dralerex.meecast.BaseActivity;
import com.dralerex.meecast.R;
import com.dralerex.meecast.common.AppUtils;

/**
 * Shown by SplashActivity once this version has expired. Its only way on is UpdateActivity.
 */
public class NeedUpdateActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Only need_update_btn is given this listener, so any other id does nothing.
        switch (v.getId()) {
            case R.id.need_update_btn:
                AppUtils.startComponent(this, getPackageName(),
                        UpdateActivity.class.getName());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.need_update_activity);
        findViewById(R.id.need_update_btn).setOnClickListener(this);
    }
}
