/*
 * Edits a list of IPTV channel entries for a set-top box. onCreate registers on the EventBus and
 * asks IptvSendService for the list, and getPacketEvent then takes IptvPacketEvent objects
 * carrying the size limits, any channel models and an action code. That code decides between
 * filling the list, offering a sample M3U, and passing a save result to a runnable. A row tap
 * opens a bottom popup whose edit and delete entries act on the row recorded by onItemClick. Add,
 * edit, delete, save and exit each go through a dialog or confirmation fragment whose listener is
 * handed this activity.
 */
package com.dralerex.meecast.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.android.ui.util.ToastHelper;

import com.dralerex.meecast.BaseActivity;
import com.dralerex.meecast.R;
import com.dralerex.meecast.adapter.IptvEditAdapter;
import com.dralerex.meecast.adapter.ItemActionListener;
import com.dralerex.meecast.client.IptvModel;
import com.dralerex.meecast.communication.IptvSendService;
import com.dralerex.meecast.event.IptvPacketEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IptvEditActivity extends BaseActivity implements View.OnClickListener, ItemActionListener<IptvModel, IptvEditAdapter.IptvHolder> {
    /**
     * Row index and model of the last tapped row; the popup's edit entry opens its dialog on
     * selectedModel.
     */
    int selectedPosition;
    /**
     * Backs the adapter; each event's models are appended here rather than replacing what is
     * already there.
     */
    ArrayList<IptvModel> iptvList = new ArrayList<>();
    IptvModel selectedModel;
    IptvEditAdapter adapter;
    boolean finishAfterSave;
    /**
     * Set in this class when an action-2 event arrives with an empty list; while it is set, the
     * back key asks whether to save instead of finishing.
     */
    boolean hasUnsavedChanges;
    private int maxNameSize;
    private int maxUrlSize;
    private int maxCount;
    private MyDialogFragment dialogFragment;
    private PointOutFragment pointOutFragment;
    private RelativeLayout rootLayout;
    private PopupWindow popupMenu;
    /**
     * Becomes true on the first IptvPacketEvent, even a null one; until then the add and send
     * actions show the upgrade message.
     */
    private boolean isLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.setContentView(R.layout.activity_iptv_edit);
        // Registration comes before the request below, so any event that the request leads to
        // already finds a subscriber.
        EventBus.getDefault().register(this);
        initViews();
        requestIptvList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call EventBus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With unsaved changes, back opens the save confirmation instead of closing; every key,
        // back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges) {
                showSaveConfirm();
            } else {
                finish();
            }
        }
        return false;
    }

    private void initViews() {
        findViewById(R.id.iptv_add_btn).setOnClickListener(this);
        findViewById(R.id.iptv_save_btn).setOnClickListener(this);
        TextView tvHint = findViewById(R.id.no_data_point_out);
        tvHint.setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.iptv_toolbar);
        RecyclerView recyclerView = findViewById(R.id.iptv_recycler_view);
        rootLayout = findViewById(R.id.iptv_root_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IptvEditAdapter(this);
        adapter.replaceItems(iptvList);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }

    /**
     * The request code goes out as a string with no payload, and the list stays empty until
     * getPacketEvent runs.
     */
    private void requestIptvList() {
        // 1 表示获取IPTV列表
        IptvSendService.start(this, "1", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iptv_add_btn:
                showAddDialog();
                break;
            case R.id.iptv_save_btn:
                showSendConfirm();
                break;
            case R.id.edit_item:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                showEditDialog(selectedModel);
                break;
            case R.id.delete_item:
                showDeleteConfirm();
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                break;
            case R.id.cancel_item:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                break;
            case R.id.multiple_selection_item:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Stretches the popup to full width and content height, makes it focusable so it takes key
     * input, gives it a transparent background, then anchors it with the given gravity at zero
     * offset in the window of view.
     */
    private void showPopupAtBottom(PopupWindow popupWindow, View view, int gravity) {
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(view, gravity, 0, 0);
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so the runOnUiThread calls below run at
     * once rather than being queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPacketEvent(IptvPacketEvent event) {
        isLoaded = true;
        if (event == null) {
            return;
        }
        // The limit fields take the event's sizes by position. maxNameSize holds the maximum name
        // size, maxUrlSize the maximum URL size, and maxCount the box's maximum entry count. The
        // first two go to setMaxLengths.
        this.maxNameSize = event.getMaxNameSize();
        this.maxUrlSize = event.getMaxUrlSize();
        this.maxCount = event.getStbMaxSize();
        if (event.getModels() != null) {
            this.iptvList.addAll(event.getModels());
        }
        // The models are already appended before this switch, whatever the code. With code 2, an
        // empty list marks the screen as changed and offers the sample M3U, while a non-empty one
        // refreshes the adapter. Codes 4 and 5 go to the save-success and save-failure runnables,
        // and any other code changes only the limits and the stored list.
        int action = event.getAction();
        switch (action) {
            case 2:
                if (iptvList.size() <= 0) {
                    hasUnsavedChanges = true;
                    showM3uExample();
                } else {
                    adapter.replaceItems(iptvList);
                }
                break;
            case 4:
                runOnUiThread(new SaveSuccessRunnable(this));
                break;
            case 5:
                runOnUiThread(new SaveFailedRunnable(this));
                break;
        }
    }

    private void showM3uExample() {
        // Shows the sample text from resources in a confirmation fragment; what happens on confirm
        // is left to SampleM3uListener.
        pointOutFragment = PointOutFragment.newInstance("IPTV", getString(R.string.m3u_stb_example));
        pointOutFragment.setListener(new SampleM3uListener(this));
        pointOutFragment.show(getSupportFragmentManager(), "");
    }

    private void showAddDialog() {
        // maxCount is 0 until an event sets it, so before loading every add is refused with the
        // upgrade message. After loading with, say, maxCount 3 and three rows, the maximum-number
        // message appears instead.
        if (adapter.getItems().size() >= maxCount) {
            if (isLoaded) {
                ToastHelper.show(this, R.string.iptv_num_maximum_number);
            } else {
                ToastHelper.show(this, R.string.upgrade_stb);
            }
            return;
        }
        // Passed false and no model, unlike showEditDialog's true and selected model; the name and
        // URL limits from the last event are handed on.
        dialogFragment = MyDialogFragment.newInstance(false, null);
        dialogFragment.setMaxLengths(maxNameSize, maxUrlSize);
        dialogFragment.setListener(new ModelSelectionHandler(this));
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    final void showSaveConfirm() {
        pointOutFragment = PointOutFragment.newInstance("IPTV", getString(R.string.save_change_stb));
        pointOutFragment.setListener(new SendAndExitListener(this));
        pointOutFragment.show(getSupportFragmentManager(), "");
    }

    private void showSendConfirm() {
        // Sending is blocked until an event has arrived, while the limits and the list still hold
        // their empty defaults.
        if (!isLoaded) {
            ToastHelper.show(this, R.string.upgrade_stb);
            return;
        }
        pointOutFragment = PointOutFragment.newInstance("IPTV", getString(R.string.make_sure_send_iptv));
        pointOutFragment.setListener(new SendCommandListener(this));
        pointOutFragment.show(getSupportFragmentManager(), "");
    }

    private void showDeleteConfirm() {
        pointOutFragment = PointOutFragment.newInstance("IPTV", getString(R.string.make_sure_delete_iptv));
        pointOutFragment.setListener(new DeleteConfirmListener(this));
        pointOutFragment.show(getSupportFragmentManager(), "");
    }

    private void showBottomMenu(int position) {
        // A new PopupWindow is built on every row tap and replaces popupMenu, which the onClick
        // cases dismiss. The multiple-selection entry is hidden here and gets no listener.
        View layout = View.inflate(this, R.layout.view_iptv_bottom_layout, null);
        popupMenu = new PopupWindow(layout);
        layout.findViewById(R.id.edit_item).setOnClickListener(this);
        layout.findViewById(R.id.delete_item).setOnClickListener(this);
        layout.findViewById(R.id.multiple_selection_item).setVisibility(View.GONE);
        layout.findViewById(R.id.cancel_item).setOnClickListener(this);
        popupMenu.setAnimationStyle(R.style.AnimBottom);
        showPopupAtBottom(popupMenu, rootLayout, Gravity.BOTTOM);
    }

    @Override
    public void onItemClick(int position, IptvModel model, int viewType, IptvEditAdapter.IptvHolder holder) {
        // Recorded before the menu opens, because the menu's edit entry later reads selectedModel.
        selectedPosition = position;
        selectedModel = model;
        showBottomMenu(position);
    }

    @Override
    public void onItemLongClick(int position, IptvModel model, int viewType, IptvEditAdapter.IptvHolder holder) {
        // A long press only records the position and opens no menu.
        selectedPosition = position;
    }

    /**
     * Uses the same name and URL limits as the add dialog, with EditActivityModelListener
     * receiving this activity.
     */
    private void showEditDialog(IptvModel model) {
        dialogFragment = MyDialogFragment.newInstance(true, model);
        dialogFragment.setMaxLengths(maxNameSize, maxUrlSize);
        dialogFragment.setListener(new EditActivityModelListener(this));
        dialogFragment.show(getSupportFragmentManager(), "");
    }
}
