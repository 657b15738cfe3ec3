/*
 * Lists TV boxes and lets the user pick one to control. Scanning goes through a Handler passed to
 * the constructor: refreshDevices posts message 5 to it, and updateDevices replaces the list the
 * RecyclerView adapter shows. Picking a box marks it as the only connected one, stores its IP as
 * the app token and saves its box id in the preferences. A connectivity receiver is live between
 * onStart and onStop and rescans on network changes. The toolbar buttons add a device by IP, open
 * the menu, or clear the list and rescan.
 */
package com.dralerex.meecast.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;
import com.dralerex.meecast.adapter.ItemActionListener;
import com.dralerex.meecast.adapter.TvBoxListAdapter;
import com.dralerex.meecast.client.SendPacketModel;
import com.dralerex.meecast.client.TVBox;
import com.dralerex.meecast.common.AppState;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.communication.SendPacketService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DeviceListFragment extends Fragment implements View.OnClickListener, ItemActionListener<TVBox,
      TvBoxListAdapter.TvBoxHolder> {

      private ImageView addButton;
      private RecyclerView deviceList;
      private TvBoxListAdapter adapter;

      private ImageView flashButton;
      private ImageView menuButton;

      private ProgressBar progressBar;

      private NetworkConnectedReceiver networkReceiver;

      private Handler handler;
      /**
       * Both fields start as "default". A click replaces them with the trimmed name and IP of the
       * chosen box, and isSelectedDevice compares against them.
       */
      private String selectedBoxName = "default";
      private String selectedBoxIp = "default";
      /**
       * The fragment's own list. updateDevices copies into it, and the adapter is given this list.
       */
      private List<TVBox> devices = new ArrayList<>();

      public DeviceListFragment() {
      }

      @Override
      public void onItemClick(int position, TVBox entity, int id, TvBoxListAdapter.TvBoxHolder holder) {
            // Clears the flag on every listed box first, so only the clicked box is left marked as
            // connected.
            for (TVBox box : devices) {
                  box.setConnected(false);
            }
            MyApplication.getInstance().setToken(entity.getBoxIp());
            AppState.getInstance().setState(false);
            saveConnectStatus(entity.getBoxId(),entity.getCustomId());
            entity.setConnected(true);
            selectedBoxName = entity.getBoxName().trim();
            selectedBoxIp = entity.getBoxIp().trim();
            adapter.notifyDataSetChanged();
      }

      // stores the box id digits and the customer id in the preferences
      private void saveConnectStatus(byte[] boxId,String customerId){
            // Each byte is appended as a signed decimal with no separator, so {10, -3, 7} is saved
            // as "10-37". A null or empty array saves nothing, not even the customer id. A null
            // customer id leaves the stored value as it was.
            if(boxId == null || boxId.length <= 0){

            }else{
                  StringBuilder builder = new StringBuilder();
                  for(byte b:boxId){
                        builder.append(b);
                  }
                  AppUtils.putPref("connect_status",builder.toString());
                  if(customerId != null)
                        AppUtils.putPref("customer_id",customerId);
            }
      }



      @Override
      public void onItemLongClick(int position, TVBox entity, int type, TvBoxListAdapter.TvBoxHolder holder) {
      }



      /**
       * Registered for both connectivity and Wi-Fi state broadcasts, but only the connectivity
       * action triggers a rescan. Wi-Fi state broadcasts reach onReceive and are ignored.
       */
      public class NetworkConnectedReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                  if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        refreshDevices();
                  }
            }
      }

      private void registerNetworkReceiver() {
            networkReceiver = new NetworkConnectedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getActivity().registerReceiver(networkReceiver, filter);
      }

      private void showAddDeviceDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog
                  .THEME_DEVICE_DEFAULT_DARK);
            builder.setTitle(R.string.device_add_title);
            final EditText et = new EditText(builder.getContext());
            // Number input plus a key listener that allows only digits and dots, the characters of
            // an IPv4 address.
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            builder.setView(et);
            // The positive button gets no listener here and gets its real one after show(),
            // because getButton returns the button only once the dialog is shown. A listener set
            // on the button itself also keeps the dialog from closing on its own.
            builder.setPositiveButton(getString(R.string.device_add_ok), null);
            builder.setNegativeButton(getString(R.string.device_add_cancel), new DialogDismissListener(this));
            // With back and outside touches disabled, the dialog closes only through its buttons.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new AddDeviceClickListener(this, et,
                  dialog));
      }

      private void unregisterNetworkReceiver() {
            // Must pair with the registration in onStart. Unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            getActivity().unregisterReceiver(networkReceiver);
      }

      @Override
      public void onClick(View v) {
            switch (v.getId()) {
                  case R.id.frame_device_icon_add:
                        showAddDeviceDialog();
                        break;
                  case R.id.frame_device_icon_menu:
                        AppUtils.startComponent(getActivity(), getActivity().getPackageName(), MenuActivity.class
                              .getName());
                        break;
                  case R.id.frame_device_icon_flash:
                        if (devices != null) {
                              // Empties the list on screen before the rescan, then vibrates as
                              // feedback.
                              devices.clear();
                              adapter.notifyDataSetChanged();
                        }
                        this.refreshDevices();
                        AppUtils.vibrate(getActivity());
                        break;
                  default:
                        break;
            }
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.device_list, container, false);
            bindViews(view);
            return view;
      }

      @Override
      public void onStart() {
            super.onStart();
            this.registerNetworkReceiver();
      }

      @Override
      public void onStop() {
            super.onStop();
            this.unregisterNetworkReceiver();
      }

      private void bindViews(View view) {
            addButton = view.findViewById(R.id.frame_device_icon_add);
            deviceList = view.findViewById(R.id.frame_device_list);
            flashButton = view.findViewById(R.id.frame_device_icon_flash);
            menuButton = view.findViewById(R.id.frame_device_icon_menu);
            progressBar = view.findViewById(R.id.progress);
            addButton.setOnClickListener(this);
            flashButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                  false);
            deviceList.setLayoutManager(layoutManager);
            adapter = new TvBoxListAdapter(getActivity());
            deviceList.setAdapter(adapter);
            adapter.setListener(this);
      }

      // asks the handler for a device scan up to five times
      public void refreshDevices() {
            // Sends message 5 five times, for i from 0 to 4. Without a handler, as with the
            // no-argument constructor, nothing is sent. The progress bar is hidden in both cases.
            int i = 0;
            while (i <= 4) {
                  if (handler != null) {
                        handler.sendEmptyMessage(5);
                        i++;
                  } else {
                        break;
                  }
            }
            this.hideProgress();
      }

      /**
       * The only place that sets handler; the lint suppression on the class covers this
       * non-default constructor. A fragment recreated by the system goes through the no-argument
       * constructor and has no handler.
       */
      public DeviceListFragment(Handler handler) {
            this.handler = handler;
      }

      /**
       * True only when both values match the last clicked box. Before any click, only a box named
       * "default" with IP "default" matches.
       */
      public boolean isSelectedDevice(String boxName, String boxIp) {
            // boxName is compared with the selected box name and boxIp with its IP; a null
            // argument throws.
            if (selectedBoxName == null || !boxName.equals(selectedBoxName) || !boxIp.equals
                  (selectedBoxIp)) {
                  return false;
            } else {
                  return true;
            }
      }

      public void updateDevices(List<TVBox> devices) {
            // Clears first and then copies. Before onCreateView there is no adapter, so only the
            // fragment's own list is updated.
            this.devices.clear();
            this.devices.addAll(devices);
            if (adapter != null) {
                  adapter.replaceItems(this.devices);
            }
      }

      /**
       * Builds a packet model with command key "singleInfo" for the given IP and hands it to
       * SendPacketService.
       */
      public void sendSingleInfo(String ip) {
            SendPacketModel model = new SendPacketModel();
            model.setComKey("singleInfo");
            model.setIp(ip);
            SendPacketService.start(getActivity(), model);
      }

      public void hideProgress() {
            // progressBar exists only after onCreateView, so calls made earlier do nothing.
            if (progressBar != null)
                  progressBar.setVisibility(View.GONE);
      }
}
