/*
 * Dialog for adding or editing a named IPTV link. newInstance stores the editable flag and the
 * model in arguments, onCreate reads them back, and the view is prefilled when editing; confirm
 * passes the trimmed title and URL to OnIptvConfirmListener. The two watchers turn the byte limits
 * from setMaxLengths into character limits by installing a MaxLengthInputFilter once the first
 * text is typed. The dialog is resized to 8/9 of the screen width each time it starts.
 */
package com.dralerex.meecast.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import common.android.ui.util.ScreenUtils;
import common.android.ui.util.ToastHelper;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;
import com.dralerex.meecast.client.IptvModel;

public class MyDialogFragment extends DialogFragment implements View.OnClickListener {
    private boolean editable;
    private IptvModel model;
    private OnIptvConfirmListener listener;

    EditText titleEdit;
    EditText urlEdit;

    /**
     * The watchers set these once their filter is installed, so each limit is computed only once
     * per view.
     */
    boolean titleLimitApplied=false;
    boolean urlLimitApplied=false;

    int titleMaxLength;
    int urlMaxLength;

    /**
     * Only the width changes: a 1080-pixel-wide screen gives 1080*8/9 = 960, and the height is
     * kept from the window's attributes.
     */
    private void resizeDialog(){
        Dialog dialog = getDialog();//得到当前Dialog

        if (dialog != null) {

            Window window = dialog.getWindow();

            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

            int width = ScreenUtils.getScreenWidth(MyApplication.getAppContext());
            int dialogWidth = width*8/9;
            params.width = dialogWidth;
            if (window != null) {
                window.setLayout(params.width, params.height);//设置对话框大小
            }
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        resizeDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iptv_edit_cancel:
                dismiss();
                return;
            case R.id.iptv_edit_confirm:
                dismiss();
                String title = this.titleEdit.getText().toString().trim();
                String url = this.urlEdit.getText().toString().trim();
                // If either field is empty after trimming, nothing is reported, although the
                // dialog has already been dismissed.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    // When editing, the model read from the arguments is updated and passed on;
                    // otherwise a new IptvModel is created.
                    if (this.model == null) {
                        this.model = new IptvModel();
                    }
                    this.model.setName(title);
                    this.model.setUrl(url);
                    if (this.listener != null) {
                        this.listener.onConfirm(this.model);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.editable = getArguments().getBoolean("editable");
            if (this.editable) {
                // The model is read only in edit mode, so in add mode confirm always builds a new
                // one.
                this.model = getArguments().getParcelable("model");
            }
        }
    }

    public static MyDialogFragment newInstance(boolean editable, IptvModel model) {
        MyDialogFragment fragment = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("editable", editable);
        args.putParcelable("model", model);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        TextView cancel = view.findViewById(R.id.iptv_edit_cancel);
        TextView confirm = view.findViewById(R.id.iptv_edit_confirm);
        this.titleEdit = view.findViewById(R.id.iptv_edit_title_et);
        this.urlEdit = view.findViewById(R.id.iptv_edit_url_et);

        TextView titleLimit = view.findViewById(R.id.iptv_edit_title_limit_tv);
        TextView urlLimit = view.findViewById(R.id.iptv_edit_url_limit_tv);
        // The limit labels get their text here but stay hidden.
        titleLimit.setText("0/"+titleMaxLength);
        urlLimit.setText("0/"+urlMaxLength);
        titleLimit.setVisibility(View.GONE);
        urlLimit.setVisibility(View.GONE);


        if (this.editable && this.model != null) {
            this.titleEdit.setText(this.model.getName());
            this.urlEdit.setText(this.model.getUrl());
        }
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        titleEdit.addTextChangedListener(new TitleByteLimitWatcher(this));
        urlEdit.addTextChangedListener(new UrlByteLimitWatcher(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_dialog, container, true);

        bindViews(view);

        return view;
    }

    public void setListener(OnIptvConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Call this before the view is created: the watchers read these byte limits, and an unset
     * value of 0 yields a character limit of 0.
     */
    public void setMaxLengths(int titleMaxLength, int urlMaxLength) {
        this.titleMaxLength = titleMaxLength;
        this.urlMaxLength = urlMaxLength;
    }


    public interface OnIptvConfirmListener {
        void onConfirm(IptvModel iptvModel);
    }

    public class MaxLengthInputFilter implements InputFilter{

        private int maxLength;

        public MaxLengthInputFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Worked case: maxLength is 10, dest holds 8 characters with none replaced, and 5 are
            // pasted; rest is 2 and impend is 5, so a toast shows and only the first 2 are kept.
            int destLen = dest.length() - (dend - dstart);//剩余字串长度
            int rest = maxLength - destLen;//剩余长度
            int impend = end - start;//需要输入的字串长度

            if (rest < impend)//长度不够时提示
                ToastHelper.show(MyApplication.getAppContext(),R.string.maximum_input_limit);

            // Per the InputFilter contract, an empty result rejects the input and null accepts it
            // unchanged.
            if (rest <= 0) {
                return "";
            } else if (rest < impend) {
                return source.subSequence(start, start + rest);
            } else {
                return null;
            }

        }


    }
}
