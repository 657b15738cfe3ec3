/*
 * Dialog that takes a video link and passes it on as a one-item PlayData list. Confirm checks the
 * link and then the application's token, showing a toast and keeping the dialog open if either is
 * empty; otherwise it calls the listener, if any, and dismisses. It is resized to 8/9 of the
 * screen width on start.
 */
package com.dralerex.meecast.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import common.android.ui.util.ScreenUtils;
import common.android.ui.util.ToastHelper;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;
import com.dralerex.meecast.client.PlayData;

import java.util.ArrayList;
import java.util.List;

public class SendVideoLinkDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText linkEditText;
    private OnLinkSubmitListener listener;

    public interface OnLinkSubmitListener {
        void onLinkSubmitted(List<PlayData> dataList);
    }

    /**
     * Example: a screen 1440 pixels wide gives 1440*8/9 = 1280, and the height stays as in the
     * window attributes.
     */
    private void resizeDialog(){
        Dialog dialog = getDialog();//得到当前Dialog

        if (dialog != null) {

            Window window = dialog.getWindow();

            WindowManager.LayoutParams params= getDialog().getWindow().getAttributes();

            int width= ScreenUtils.getScreenWidth(MyApplication.getAppContext());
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_video_link, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        linkEditText = view.findViewById(R.id.video_link_edit_text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.confirm) {
            // The link is taken as typed, without trimming; TextUtils.isEmpty rejects only null or
            // zero-length text, so text of only spaces passes.
            String link = linkEditText.getText().toString();

            if (TextUtils.isEmpty(link)) {
                ToastHelper.show(MyApplication.getAppContext(), R.string.enter_video_link);
                return;
            }

            // An empty token blocks sending, and the hint_select_the_box toast is shown instead.
            if (TextUtils.isEmpty(MyApplication.getInstance().getToken())) {
                ToastHelper.show(MyApplication.getAppContext(), R.string.hint_select_the_box);
                return;
            }

            // With no listener set, the link is dropped, but the dialog still closes.
            if (listener != null) {
                List<PlayData> dataList = new ArrayList<PlayData>();
                PlayData playdata = new PlayData();
                // The item gets the fixed name VideoPlay, the video type and the raw link as its
                // URL.
                playdata.mName = "VideoPlay";
                playdata.mType = PlayData.TYPE_VIDEO;
                playdata.mUrl = link;
                dataList.add(playdata);

                listener.onLinkSubmitted(dataList);
            }

            dismiss();
        }
    }

    public void setListener(OnLinkSubmitListener listener) {
        this.listener = listener;
    }
}
