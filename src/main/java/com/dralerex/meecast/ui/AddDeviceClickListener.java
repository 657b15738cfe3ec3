/*
 * Validates the address typed into the add-device dialog: blank or whitespace-only text and text
 * that AppUtils.isIpv4 rejects each show a short toast and leave the dialog open, while a valid
 * address goes to the fragment's sendSingleInfo and then closes the dialog.
 */
package com.dralerex.meecast.ui;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dralerex.meecast.R;
import com.dralerex.meecast.common.AppUtils;

class AddDeviceClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    final EditText editText;

    final AlertDialog dialog;

    AddDeviceClickListener(DeviceListFragment deviceListFragment, EditText editText, AlertDialog alertDialog) {
        fragment = deviceListFragment;
        this.editText = editText;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        Editable editable = editText.getText();
        if (editable == null || editable.length() == 0 || editable.toString().trim().length() == 0) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.device_add_content_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Surrounding spaces are not stripped here; the trimmed form was used only for the blank
        // test above.
        String content = editable.toString();
        if (!AppUtils.isIpv4(content)) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.device_add_content_error), Toast.LENGTH_SHORT).show();
        } else {
            fragment.sendSingleInfo(content);
            dialog.dismiss();
        }

    }
}
