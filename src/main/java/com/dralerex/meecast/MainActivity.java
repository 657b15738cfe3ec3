/*
 * Runs the main screen, where a radio-button tab bar swaps fragments inside one container: device
 * list, web browser, keyboard, and a local-files area with its own image, video and audio
 * sub-tabs. Each switch hides every fragment that exists, then adds the chosen one on first use or
 * shows it again. On creation the activity binds the controller, activation and update services,
 * starts the HTTP server service and registers an update broadcast receiver; onDestroy releases
 * all of these. Device packets from the event bus are merged by IP into the devices list. Player
 * status events, key presses, volume keys and typed text become Message objects for the handler,
 * while key codes and text go out through SendPacketService.
 */
package com.dralerex.meecast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dralerex.meecast.client.DeviceModel;
import com.dralerex.meecast.client.PlayerStatus;
import com.dralerex.meecast.client.SendPacketModel;
import com.dralerex.meecast.client.TVBox;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.BusHelper;
import com.dralerex.meecast.common.Logger;
import com.dralerex.meecast.communication.ControllerService;
import com.dralerex.meecast.communication.SendPacketService;
import com.dralerex.meecast.httpserver.HttpServerService;
import com.dralerex.rm.IDeviceActiveService;
import com.dralerex.meecast.ui.DeviceListFragment;
import com.dralerex.meecast.ui.KeyCodeCallback;
import com.dralerex.meecast.ui.KeyboardFragment;
import com.dralerex.meecast.ui.LocalAudioFragment;
import com.dralerex.meecast.ui.LocalImageFragment;
import com.dralerex.meecast.ui.LocalVideoFragment;
import com.dralerex.meecast.ui.WebBrowserFragment;
import com.dralerex.meecast.update.IUpdate;
import app.config.AppConfig;
import app.config.DeviceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分为四个fragment，设备列表，网页浏览，键盘，本地文件
 */
public class MainActivity extends BaseActivity {
    private RadioButton localAudioRadio;
    DeviceListFragment deviceFragment;
    WebBrowserFragment webFragment;
    private KeyboardFragment keyFragment;
    private LocalImageFragment imageFragment;
    private LocalVideoFragment videoFragment;
    private LocalAudioFragment audioFragment;
    IControllerService serviceHandle;
    private ServiceConnection controllerConnection;
    IDeviceActiveService remoteModel;
    private ServiceConnection activeConnection;
    private ServiceConnection updateConnection;
    IUpdate updateService;
    private RadioGroup mainTabGroup;
    private RadioButton devListRadio;
    private RadioButton webRadio;
    private RadioButton keyboardRadio;
    private RadioButton localRadio;
    private RadioGroup localGroup;
    private RadioButton localImageRadio;
    private RadioButton localVideoRadio;
    private KeyCodeCallback keyListener;
    private Context appContext;
    /**
     * Holds the checked radio button id, not an index; its start value 0 matches no tab case.
     */
    private int currentTab = 0;  //当前被选的tab
    /**
     * Sub-tab radio id last shown in the local area; the local listener compares against it to
     * skip re-selecting the same sub-tab.
     */
    private int currentLocalTab = 0;
    /**
     * Stays null until the first DeviceModel event arrives, then is created lazily in
     * receiverDevices.
     */
    List<TVBox> devices = null;
    /**
     * Static, so the double-back-to-exit state is shared by every MainActivity instance rather
     * than held per instance.
     */
    static Boolean exitPending = false;

    @SuppressLint("HandlerLeak")
    Handler handler = new MainHandler(this);
    private UpdateReceiver updateReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Subscribes receiverDevices and setUpStatus; the matching unregister is in onDestroy.
        BusHelper.register(this);

        findViews();                        //初始化单选按钮UI
        setupMainTabs(savedInstanceState);  //设置UI标签与Fragment的切换

        appContext = getApplicationContext();

        if (savedInstanceState != null) { //如果是从后台恢复，从保持的字段读取
            restoreTab(savedInstanceState);
        }

        initCache(appContext);
        bindControllerService();            //绑定控制中心服务
        bindActiveService();                //绑定激活服务
        createKeyListener();                //创建键盘监听事件
        startHttpServer();                  //启动HTTP服务
        registerUpdateReceiver();           //注册更新广播接受者
        bindUpdateService();                //绑定更新服务
        AppUtils.requestStoragePermission(this);
        AppUtils.logRunningTasks(this);
    }

    /**
     * 绑定激活服务
     */
    private void bindActiveService() {
        // setPackage limits the action-based intent to this app's own package, which bindService
        // needs on newer Android versions where implicit service intents are rejected.
        activeConnection = new PlayerConnection(this);
        Intent intent = new Intent("com.dralerex.meecast.active");
        intent.setPackage(getPackageName());
        bindService(intent, activeConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * 绑定更新服务
     */
    private void bindUpdateService() {
        updateConnection = new UpdateConnection(this);
        Intent intent = new Intent("com.dralerex.meecast.update");
        intent.setPackage(getPackageName());
        bindService(intent, updateConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * 创建键盘输入监听器
     */
    private View.OnClickListener createInputDialogListener() {
        // The positive-button listener is replaced after show() because getButton returns null
        // before that. The replacement also keeps the dialog open on empty input, whereas the
        // default button handler would always dismiss it.
        return v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getString(R.string.input_dialog_title));
            final EditText editText = new EditText(appContext);
            builder.setView(editText);
            builder.setPositiveButton(getString(R.string.device_add_ok), null);
            builder.setNegativeButton(getString(R.string.device_add_cancel), (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                Editable text = editText.getText();
                // Whitespace-only input is rejected: "  " has length 2 but trims to 0, so a toast
                // appears. Accepted text is sent untrimmed.
                if (text != null && text.length() != 0 && text.toString().trim().length() != 0) {
                    String inputText = text.toString();
                    Message msg = new Message();
                    // The raw text is handed to the handler as message 256 with the string in obj.
                    msg.what = 256;
                    msg.obj = inputText;
                    handler.sendMessage(msg);
                    dialog.dismiss();
                } else {
                    Toast.makeText(appContext, getString(R.string.device_add_content_empty), Toast.LENGTH_SHORT).show();
                }
            });
        };
    }

    /**
     * 按键监听方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the web tab, Back is offered to the web fragment first; Back is handled locally only
        // if the web fragment does not consume it.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTab == R.id.rd_web) {
                handled = webFragment.handleBack(event);
            }
        }
        // Volume keys become the same what-3 message the keyboard uses: arg1 is 100 for volume
        // down and 99 for volume up. The event is then still passed on to super.onKeyDown instead
        // of being consumed here.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) { //音量键被单击
            Message message = new Message();
            message.what = 3;
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                message.arg1 = 100;
            } else {
                message.arg1 = 99;
            }
            handler.sendMessage(message);
            return super.onKeyDown(keyCode, event);
        }
        if (handled) {
            Logger.error("MainActivity", "i don't known what should i do");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the checked tab id under the key "tag", which restoreTab reads back.
        outState.putInt("tag", currentTab);
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are dropped first so none are processed after the activity is
        // gone.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        BusHelper.unregister(this);
        unregisterUpdateReceiver();
        stopServices();
    }

    /**
     * 处理退出事件
     */
    private void handleBackPress() {
        // The first press sets the flag, shows a toast and schedules ResetFlagTask after 2000 ms.
        // A second press while the flag is still set finishes the activity.
        if (!exitPending) {
            exitPending = true;
            String exitTips = MyApplication.getAppContext().getResources().getString(R.string.press_again_to_exit);
            Toast.makeText(this, exitTips, Toast.LENGTH_SHORT).show();
            new Timer().schedule(new ResetFlagTask(this), 2000);
        } else {
            finish();
        }
    }

    @Subscribe
    public void receiverDevices(DeviceModel devModel) { //接收到设备数据包
        boolean isConnected = false;
        boolean newDevice = false;
        if (deviceFragment != null) {
            isConnected = deviceFragment.isSelectedDevice(devModel.getName().trim(), devModel.getIp().trim());
        }
        if (devices != null) { //已有设备列表
            newDevice = true;
            for (TVBox device : devices) {
                // For a device already in the list, only the optional order, version, id and model
                // fields are refreshed; name, type and connected state are left as first recorded.
                if (device.getBoxIp().equals(devModel.getIp())) { //找到该设备
                    newDevice = false;
                    fillDeviceInfo(device, devModel.getOrderId(), devModel.getSvnId(), devModel.getBoxId(), devModel.getBoxModel());
                    break;
                }
            }
            // A new box is added only when isShow is true, but newDevice stays true either way, so
            // message 16 is still sent for a hidden device.
            if (newDevice) { //列表中没有该设备
                TVBox box = new TVBox();
                box.setBoxIp(devModel.getIp());
                box.setType(devModel.getType());
                if (devModel.getCustomerId() != null) {
                    box.setCustomId(devModel.getCustomerId());
                }
                if (devModel.getName() != null) {
                    box.setBoxName(devModel.getName());
                }
                if (isConnected) {
                    box.setConnected(true);
                }
                fillDeviceInfo(box, devModel.getOrderId(), devModel.getSvnId(), devModel.getBoxId(), devModel.getBoxModel());
                if (devModel.isShow()) {
                    devices.add(box);
                }
            }
        } else { //初始没有设备列表
            // Example: if the first packet has isShow false, devices becomes an empty list, so the
            // size check below fails and the website flag is not set, yet message 16 is still
            // sent.
            newDevice = true;
            devices = new ArrayList<>();
            TVBox box = new TVBox();
            box.setBoxIp(devModel.getIp());
            box.setType(devModel.getType());
            if (devModel.getCustomerId() != null) {
                box.setCustomId(devModel.getCustomerId());
            }
            if (devModel.getName() != null) {
                box.setBoxName(devModel.getName());
            }
            if (isConnected) {
                box.setConnected(true);
            }
            fillDeviceInfo(box, devModel.getOrderId(), devModel.getSvnId(), devModel.getBoxId(), devModel.getBoxModel());
            if (devModel.isShow()) {
                devices.add(box);
            }
        }
        if (newDevice) {
            if (devices.size() > 0) {
                // Once any device is listed, the website option is marked visible in AppConfig and
                // the web fragment's list is refreshed on the UI thread.
                AppConfig.getInstance(appContext).setWebsiteVisible(true);
                if (webFragment != null) {
                    runOnUiThread(new WebListRefresher(this));
                }
            }
            handler.sendEmptyMessage(16);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpStatus(PlayerStatus status) {
        Message message = new Message();
        // Status 5 or 6 becomes message 20 with no payload; any other status becomes message 18
        // carrying the status object.
        if (status.getStatus() == 5 || status.getStatus() == 6) {
            message.what = 20;
        } else {
            message.what = 18;
            message.obj = status;
        }
        // For an active player, the web fragment's bottom bar is shown and message 19 is queued
        // before the status message; nothing happens here if the web fragment was never created.
        if (status.isActive()) {
            if (webFragment != null) {
                webFragment.setBottomVisibility(View.VISIBLE);
                handler.sendEmptyMessage(19);
            }
        }
        handler.sendMessage(message);
    }

    private void restoreTab(Bundle savedInstanceState) {
        // Fragments the FragmentManager recreated after a restore are found by the same tags
        // setupMainTabs gives them, so the tab listener shows them instead of adding new copies.
        deviceFragment = (DeviceListFragment) getFragmentManager().findFragmentByTag("device_fragment");
        webFragment = (WebBrowserFragment) getFragmentManager().findFragmentByTag("web_fragment");
        keyFragment = (KeyboardFragment) getFragmentManager().findFragmentByTag("key_fragment");
        imageFragment = (LocalImageFragment) getFragmentManager().findFragmentByTag("image_fragment");
        audioFragment = (LocalAudioFragment) getFragmentManager().findFragmentByTag("audio_fragment");
        videoFragment = (LocalVideoFragment) getFragmentManager().findFragmentByTag("video_fragment");
        currentTab = savedInstanceState.getInt("tag");
        // performClick routes through the tab group's checked listener; a saved value matching no
        // case leaves no tab selected.
        switch (currentTab) {
            case R.id.rd_dev_list: //设备列表
                devListRadio.performClick();
                break;
            case R.id.rd_dev_keyboard: //键盘
                keyboardRadio.performClick();
                break;
            case R.id.rd_web: //点击网页
                webRadio.performClick();
                break;
            case R.id.rd_local: //点击本地文件单选
                localRadio.performClick();
                break;
        }
    }

    final void sendKeyCode(int keyCode) {
        // Builds a packet with command key "key" and the code, then sends it through
        // SendPacketService.
        SendPacketModel sendModel = new SendPacketModel();
        sendModel.setComKey("key");
        sendModel.setKeyCode(keyCode);
        SendPacketService.start(this, sendModel);

    }

    private void setupMainTabs(Bundle savedInstanceState) {
        // Each tab change hides all fragments, records checkedId, and adds the fragment with its
        // tag on first use or shows it afterwards. commitAllowingStateLoss avoids an exception
        // when a switch happens after the state has been saved.
        mainTabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            hideAllFragments(transaction);
            currentTab = checkedId;
            switch (checkedId) {
                case R.id.rd_dev_list: //设备列表
                    if (deviceFragment == null) {
                        deviceFragment = new DeviceListFragment(handler);
                        transaction.add(R.id.fragment_container, deviceFragment, "device_fragment");
                    } else {
                        transaction.show(deviceFragment);
                    }
                    localGroup.setVisibility(View.GONE);
                    transaction.commitAllowingStateLoss();
                    break;
                case R.id.rd_web: //网页
                    if (webFragment == null) {
                        webFragment = new WebBrowserFragment(handler);
                        transaction.add(R.id.fragment_container, webFragment, "web_fragment");
                    } else {
                        transaction.show(webFragment);
                    }
                    localGroup.setVisibility(View.GONE);
                    transaction.commitAllowingStateLoss();
                    break;
                case R.id.rd_dev_keyboard://键盘
                    if (keyFragment == null) {
                        keyFragment = new KeyboardFragment();
                        keyFragment.setKeyListener(keyListener);
                        keyFragment.setInputClickListener(createInputDialogListener());
                        transaction.add(R.id.fragment_container, keyFragment, "key_fragment");
                    } else {
                        transaction.show(keyFragment);
                    }
                    localGroup.setVisibility(View.GONE);
                    transaction.commitAllowingStateLoss();
                    break;
                case R.id.rd_local: //点击本地文件单选
                    // Entering the local area always resets to the image sub-tab. currentLocalTab
                    // is set to the image id before localImageRadio.setChecked, so the local
                    // listener returns early and does not run a second transaction.
                    localGroup.setVisibility(View.VISIBLE);
                    if (imageFragment == null) {
                        imageFragment = new LocalImageFragment();
                        transaction.add(R.id.fragment_container, imageFragment, "image_fragment");
                        transaction.show(imageFragment);
                        currentLocalTab = R.id.local_rb_image;
                    } else {
                        transaction.show(imageFragment);
                        currentLocalTab = R.id.local_rb_image;
                    }
                    localImageRadio.setChecked(true);
                    transaction.commitAllowingStateLoss();
                    break;
            }
        });

        // On a fresh start, checking the device tab fires the listener above, which creates the
        // device list fragment; after a restore, restoreTab selects the tab instead.
        if (savedInstanceState == null) {
            devListRadio.setChecked(true);
        }
    }

    private void setupLocalRadioListener() {
        localGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Skips re-selecting the current sub-tab, including the re-check made when the main
            // local tab is chosen.
            if (currentLocalTab == checkedId) return;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Hides main-tab fragments too, not only the local ones, before showing the chosen
            // sub-tab.
            hideAllFragments(transaction);
            switch (checkedId) {
                case R.id.local_rb_image: //本地图片
                    if (imageFragment == null) {
                        imageFragment = new LocalImageFragment();
                    }
                    transaction.show(imageFragment);
                    break;
                case R.id.local_rb_video: //视频
                    if (videoFragment == null) {
                        videoFragment = new LocalVideoFragment();
                        transaction.add(R.id.fragment_container, videoFragment, "video_fragment");
                    }
                    transaction.show(videoFragment);
                    break;
                case R.id.local_rb_audio: //音频
                    if (audioFragment == null) {
                        audioFragment = new LocalAudioFragment();
                        transaction.add(R.id.fragment_container, audioFragment, "audio_fragment");
                    }
                    transaction.show(audioFragment);
                    break;
            }
            currentLocalTab = checkedId;
            transaction.commitAllowingStateLoss();
        });
    }

    private void findViews() {
        mainTabGroup = findViewById(R.id.rd_group);
        devListRadio = findViewById(R.id.rd_dev_list);
        webRadio = findViewById(R.id.rd_web);
        keyboardRadio = findViewById(R.id.rd_dev_keyboard);
        localRadio = findViewById(R.id.rd_local);
        localGroup = findViewById(R.id.local_radio_group);
        localImageRadio = findViewById(R.id.local_rb_image);
        localVideoRadio = findViewById(R.id.local_rb_video);
        localAudioRadio = findViewById(R.id.local_rb_audio);
        // The local sub-tab listener can be attached only here, once localGroup has been found.
        setupLocalRadioListener();
    }

    /**
     * 读取控制服务
     */
    private void bindControllerService() {
        //建立控制中心与服务连接
        controllerConnection = new ControllerConnection(this);
        // Bound with an explicit component, unlike the action-based active and update services.
        Intent intent = new Intent(this, ControllerService.class);
        bindService(intent, controllerConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 注册更新广播接收者
     */
    private void registerUpdateReceiver() {
        //注册接受者
        updateReceiver = new UpdateReceiver();
        // Listens for the update broadcast action; UpdateReceiver decides whether to show the
        // dialog.
        IntentFilter intentFilter = new IntentFilter("com.dralerex.meecast.bc.update");
        registerReceiver(updateReceiver, intentFilter);
    }

    private void startHttpServer() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                this.getApplicationContext().getPackageName(),
                HttpServerService.class.getName()));
        // From Android O on, startForegroundService is used, and the started service is then
        // expected to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(intent);
        } else {
            appContext.startService(intent);
        }
    }

    private void stopServices() {
        // Each connection is unbound only if it was created. The active and HTTP server services
        // are also stopped, since binding is not their only start path.
        if (controllerConnection != null)
            unbindService(controllerConnection);
        if (activeConnection != null)
            unbindService(activeConnection);
        if (updateConnection != null) {
            unbindService(updateConnection);
        }
        Intent intent = new Intent("com.dralerex.meecast.active");
        intent.setPackage(getPackageName());
        stopService(intent);
        stopService(new Intent(this, HttpServerService.class));
    }

    private void unregisterUpdateReceiver() {
        unregisterReceiver(updateReceiver);
    }

    private void createKeyListener() {
        // Every key pressed in the keyboard fragment becomes message 3 with the code in arg1, the
        // same shape used for volume keys, and the device vibrates.
        keyListener = keyCode -> {
            Message message = new Message();
            message.what = 3;
            message.arg1 = keyCode;
            handler.sendMessage(message);
            AppUtils.vibrate(appContext);
        };
    }

    /**
     * Fragments that were never created are null and are skipped, so one transaction can hide
     * whatever exists.
     */
    public void hideAllFragments(FragmentTransaction transaction) { //转换fragment前隐藏所有的fragment
        if (deviceFragment != null) {
            transaction.hide(deviceFragment);
        }
        if (webFragment != null) {
            transaction.hide(webFragment);
        }
        if (keyFragment != null) {
            transaction.hide(keyFragment);
        }
        if (imageFragment != null) {
            transaction.hide(imageFragment);
        }
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
        if (audioFragment != null) {
            transaction.hide(audioFragment);
        }
    }

    void sendText(String text) {
        // Same packet path as sendKeyCode, but with command key "text" and the string as payload.
        SendPacketModel sendModel = new SendPacketModel();
        sendModel.setComKey("text");
        sendModel.setText(text);
        SendPacketService.start(this, sendModel);
    }

    /**
     * Only non-null values overwrite, so a later packet lacking a field keeps the earlier one. For
     * example, a box with order 3 stays at 3 when the next packet's order is null.
     */
    private void fillDeviceInfo(TVBox box, Integer order, Integer svnVer, byte[] boxId, String model) {
        if (boxId != null) {
            box.setBoxId(boxId);
        }

        if (order != null) {
            box.setOrder(order);
        }
        if (svnVer != null) {
            box.setSvnVer(svnVer);
        }
        if (model != null) {
            box.setModel(model);
        }
    }

    private void initCache(Context context) {
        DeviceIds.writeDeviceIdFile(context);
    }

    private void showUpdateDialog(String verName, String verMsg) {
        // The dialog cannot be dismissed by Back or by an outside touch. The install button calls
        // the bound update service only if it is connected, and the dialog is dismissed even when
        // the remote call fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.st_update_title));
        builder.setPositiveButton(getString(R.string.st_ins_dialog_ok), (dialog, which) -> {
            try {
                if (updateService != null) {
                    updateService.installUpdate();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.st_ins_dialog_cancel), (dialog, which) -> dialog.dismiss());
        String msgConstant = getString(R.string.st_ins_dialog_content);
        // The version name and message fill the placeholders of the content string resource, in
        // that order.
        builder.setMessage(String.format(msgConstant, verName, verMsg));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // getInt returns 0 for a missing key, so only an explicit NeedUpdate of 1 opens the
            // dialog.
            int need = bundle.getInt("NeedUpdate");
            if (need == 1) {
                String verName = bundle.getString("VerName");
                String verMsg = bundle.getString("VerMsg");
                showUpdateDialog(verName, verMsg);
            }
        }
    }
}
