/*
 * Confirmation dialog that shows a title and message passed to newInstance and reports the user's
 * choice to a PointOutListener. The text travels through arguments, so onCreate restores it, while
 * the listener is set directly by setListener and cleared on dismiss. The dialog width is set to
 * 8/9 of the screen width each time it starts.
 */
package com.dralerex.meecast.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import common.android.ui.util.ScreenUtils;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;

public class PointOutFragment extends DialogFragment implements View.OnClickListener {

    private String title;
    private String content;
    private PointOutListener listener;

    /**
     * The text survives fragment recreation through the arguments; the listener does not.
     */
    public static PointOutFragment newInstance(String title, String content){
        PointOutFragment fragment=new PointOutFragment();
        Bundle args=new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view){

        TextView tvTitle=view.findViewById(R.id.point_out_title_tv);
        TextView tvContent=view.findViewById(R.id.point_out_content_tv);
        // title and content were read in onCreate, which runs before onCreateView.
        tvTitle.setText(title);
        tvContent.setText(content);
        view.findViewById(R.id.point_out_cancel).setOnClickListener(this);
        view.findViewById(R.id.point_out_confirm).setOnClickListener(this);

    }

    /**
     * Example: a 720-pixel-wide screen gives a width of 720*8/9 = 640, and the height stays as the
     * window's attributes have it.
     */
    private void resizeDialog() {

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

    // 在view建立前，還無法對fragment中的view進行操作
    // 此時可以對fragment建立前的確認動作
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            title = getArguments().getString("title");
            content= getArguments().getString("content");
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After this point, no callback reaches the caller.
        listener=null;
    }

    // 設置dialog中要互動的部分是在這裡
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The listener is called before dismiss(), because this class's dismiss() sets it to null.
            case R.id.point_out_cancel:
                if(listener!=null){
                    listener.onCancel();
                }
                dismiss();
                break;

            case R.id.point_out_confirm:
                if(listener!=null){
                    listener.onConfirm();
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_point_out, container, false);
        bindViews(view);

        return view;
    }

    /**
     * A listener cleared by dismiss must be set again before the dialog is shown again.
     */
    public void setListener(PointOutListener listener){

        this.listener=listener;
    }



    /**
     * Exactly one of these is called per button tap, before the dialog closes.
     */
    public interface PointOutListener{

        void onConfirm();
        void onCancel();
    }

}
