/*
 * Screen for checking for and downloading app updates through a bound update service. onCreate
 * wires the views, registers a receiver for the update broadcast and binds the service. A check
 * runs from onStart once updateService is set, or from the start button. The answer arrives as a
 * broadcast: UpdateReceiver either shows the new version and a confirm dialog that starts the
 * download, or reports that the app is current. onDestroy undoes the binding and the receiver
 * registration.
 */
package com.dralerex.meecast.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;

import com.dralerex.meecast.BaseActivity;
import com.dralerex.meecast.R;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.update.IUpdate;

public class UpdateActivity extends BaseActivity {
    private Context appContext = null;
    ProgressBar checkProgress = null;
    private TextView currentVersionText = null;
    private TextView newVersionTitleText = null;
    private TextView newVersionText = null;
    private TextView newMessageText = null;
    private Button startButton = null;
    private ImageView backButton = null;
    TextView statusText = null;

    private ServiceConnection serviceConnection = null;
    /**
     * Stays null until it is assigned from outside this class; each use null-checks it, so a tap
     * before that does nothing.
     */
    IUpdate updateService = null;

    private UpdateReceiver updateReceiver = null;

    private void bindUpdateService() {
        serviceConnection = new UpdateServiceConnection(UpdateActivity.this);
        // The action names the service and setPackage limits resolution to this app, since
        // implicit service intents are rejected on newer Android versions.
        Intent intent = new Intent("com.dralerex.meecast.update");
        intent.setPackage(getPackageName());
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void hideNewVersionViews() {
        newVersionTitleText.setVisibility(View.GONE);
        newVersionText.setVisibility(View.GONE);
        newMessageText.setVisibility(View.GONE);
    }

    private void bindViews() {
        checkProgress = findViewById(R.id.update_check_progress);
        currentVersionText = findViewById(R.id.update_curr_version);
        newVersionTitleText = findViewById(R.id.update_new_text);
        newVersionText = findViewById(R.id.update_new_version);
        newMessageText = findViewById(R.id.update_new_message);
        statusText = findViewById(R.id.update_status_msg);
        backButton = findViewById(R.id.update_btn_back);
        startButton = findViewById(R.id.update_start);
        setupBackButton();
        setupStartButton();
        // appContext must already be set, which onCreate does before calling bindViews.
        currentVersionText.setText(AppConfig.getVersionName(appContext));
    }

    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter("com.dralerex.meecast.bc.update");
        registerReceiver(updateReceiver, filter);
    }

    private void setupBackButton() {
        backButton.setOnClickListener(v -> finish());
    }

    private void setupStartButton() {
        // The start button runs the same check that onStart does.
        startButton.setOnClickListener(view -> {
            if (updateService != null) {
                try {
                    updateService.checkUpdate();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void unbindUpdateService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    private void unregisterUpdateReceiver() {
        // Relies on registerUpdateReceiver having run in onCreate; unregisterReceiver throws for a
        // receiver that was never registered.
        unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity);
        appContext = getApplicationContext();
        bindViews();
        registerUpdateReceiver();
        bindUpdateService();
        AppUtils.logRunningTasks(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindUpdateService();
        unregisterUpdateReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // bindService connects asynchronously, so on the first start after onCreate updateService
        // may still be null and no check is made here.
        if (updateService != null) {
            try {
                updateService.checkUpdate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hiding the new-version views means a result shown earlier is not left on screen when the
        // activity comes back.
        hideNewVersionViews();
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // getInt yields 0 when NeedUpdate is absent, so a broadcast without it is treated as
            // already up to date.
            if (bundle.getInt("NeedUpdate") == 1) {
                String newVersionName = bundle.getString("VerName");
                String newVersionMessage = bundle.getString("VerMsg");
                newVersionText.setText(newVersionName);
                newMessageText.setText(newVersionMessage);
                newVersionTitleText.setVisibility(View.VISIBLE);
                newVersionText.setVisibility(View.VISIBLE);
                newMessageText.setVisibility(View.VISIBLE);
                showUpdateDialog(newVersionName, newVersionMessage);
            } else {
                statusText.setText(getString(R.string.update_msg_latest));
                Toast.makeText(appContext, getString(R.string.update_msg_latest), Toast.LENGTH_SHORT).show();
            }
            // The progress bar is hidden whichever branch ran.
            checkProgress.setVisibility(View.GONE);
        }
    }

    private void showUpdateDialog(String versionName, String newVersionMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
        builder.setTitle(getString(R.string.st_update_title));
        builder.setPositiveButton(getString(R.string.st_ins_dialog_ok), (dialogInterface, i) -> {
            try {
                // The downloading status is shown only when the service is bound and the call was
                // made.
                if (updateService != null) {
                    updateService.downloadUpdate();
                    statusText.setText(getString(R.string.update_status_downloading));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            dialogInterface.dismiss();
        });
        builder.setNegativeButton(getString(R.string.st_ins_dialog_cancel), (dialogInterface, i) -> dialogInterface.dismiss());
        // The content string receives the version name and then the message as its format
        // arguments.
        builder.setMessage(String.format(getString(R.string.st_ins_dialog_content), versionName, newVersionMessage));
        AlertDialog dialog = builder.create();
        // Neither back nor an outside tap closes the dialog; only its two buttons do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
