/*
 * Inflates the key-pad layout in onCreateView, where initViews sends the clicks of all listed
 * buttons to onClick and gives the input image the host's own listener. Codes reach the host only
 * through the KeyCodeCallback from setKeyListener. That callback is read at click time, so it can
 * be set or replaced after the view exists, whereas the input listener must be set before
 * onCreateView.
 */
package com.dralerex.meecast.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralerex.meecast.R;
import com.dralerex.meecast.common.Logger;

/**
 * Remote-control key pad. onClick maps each button to an integer code for the KeyCodeCallback.
 * Two buttons instead swap which of the two pad layouts is visible.
 */
@SuppressLint("ValidFragment")
public class KeyboardFragment extends android.app.Fragment implements View.OnClickListener {
    /**
     * The two pad panels are null until initViews runs, so the switch cases check both before
     * changing visibility.
     */
    private LinearLayout layoutOne = null;
    private LinearLayout layoutTwo = null;
    /**
     * Read on every click; while it is null, codes are still worked out and then dropped.
     */
    private KeyCodeCallback keyListener = null;
    /**
     * Applied only once in initViews, so setting it after the view exists does not reach the
     * current input image.
     */
    private View.OnClickListener inputClickListener = null;

    public void setKeyListener(KeyCodeCallback listener) {
        this.keyListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Starts at -1, so any case that assigns nothing falls to the logging branch below.
        int keyCode = -1;
        switch (v.getId()) {
                // Colour keys use 34 for red, 35 for green, 36 for yellow and 37 for blue,
                // although the cases list yellow before blue and green last.
                case R.id.kb_red:
                    keyCode = 34;
                    break;
                case R.id.kb_yellow:
                    keyCode = 36;
                    break;
                case R.id.kb_blue:
                    keyCode = 37;
                    break;
                case R.id.kb_green:
                    keyCode = 35;
                    break;
                case R.id.kb_power:
                    keyCode = 1;
                    break;
                // Volume down and up sit at 100 and 99, and mute at 2.
                case R.id.kb_volume_down:
                    keyCode = 100;
                    break;
                case R.id.kb_volume_mute:
                    keyCode = 2;
                    break;
                case R.id.kb_volume_up:
                    keyCode = 99;
                    break;
                case R.id.kb_menu:
                    keyCode = 21;
                    break;
                case R.id.kb_back:
                    // kb_back shows the second panel and kb_num_back the first. Both leave keyCode
                    // at -1, so after switching they also write the not-found debug message.
                    if (layoutOne != null && layoutTwo != null) {
                        layoutOne.setVisibility(View.GONE);
                        layoutTwo.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.kb_num_back:
                    if (layoutOne != null && layoutTwo != null) {
                        layoutOne.setVisibility(View.VISIBLE);
                        layoutTwo.setVisibility(View.GONE);
                    }
                    break;
                case R.id.kb_epg:
                    keyCode = 31;
                    break;
                case R.id.kb_info:
                    keyCode = 26;
                    break;
                case R.id.kb_exit:
                    keyCode = 102;
                    break;
                case R.id.kb_sat:
                    keyCode = 52;
                    break;
                case R.id.kb_fav:
                    keyCode = 27;
                    break;
                case R.id.kb_audio:
                    keyCode = 23;
                    break;
                // Arrows map to 17 for up, 18 for down, 19 for left and 20 for right, with OK just
                // below them at 16.
                case R.id.kb_up:
                    keyCode = 17;
                    break;
                case R.id.kb_down:
                    keyCode = 18;
                    break;
                case R.id.kb_left:
                    keyCode = 19;
                    break;
                case R.id.kb_right:
                    keyCode = 20;
                    break;
                case R.id.kb_ok:
                    keyCode = 16;
                    break;
                // Page up and page down take the neighbouring values 24 and 25.
                case R.id.kb_page_up:
                    keyCode = 24;
                    break;
                case R.id.kb_page_down:
                    keyCode = 25;
                    break;
                case R.id.kb_fr:
                    keyCode = 83;
                    break;
                case R.id.kb_ff:
                    keyCode = 82;
                    break;
                case R.id.kb_bf:
                    keyCode = 129;
                    break;
                case R.id.kb_next:
                    keyCode = 130;
                    break;
                case R.id.kb_tf:
                    keyCode = 145;
                    break;
                case R.id.kb_pp:
                    keyCode = 146;
                    break;
                case R.id.kb_stop:
                    keyCode = 85;
                    break;
                case R.id.kb_rec:
                    keyCode = 76;
                    break;
                // Each digit d gives d + 5: 1 gives 6, 9 gives 14, and 0 gives 5.
                case R.id.kb_num_1:
                    keyCode = 6;
                    break;
                case R.id.kb_num_2:
                    keyCode = 7;
                    break;
                case R.id.kb_num_3:
                    keyCode = 8;
                    break;
                case R.id.kb_num_4:
                    keyCode = 9;
                    break;
                case R.id.kb_num_5:
                    keyCode = 10;
                    break;
                case R.id.kb_num_6:
                    keyCode = 11;
                    break;
                case R.id.kb_num_7:
                    keyCode = 12;
                    break;
                case R.id.kb_num_8:
                    keyCode = 13;
                    break;
                case R.id.kb_num_9:
                    keyCode = 14;
                    break;
                case R.id.kb_num_0:
                    keyCode = 5;
                    break;
                // Delete and space sit at 141 and 144, outside the run of digits.
                case R.id.kb_num_del:
                    keyCode = 141;
                    break;
                case R.id.kb_num_space:
                    keyCode = 144;
                    break;
                case R.id.kb_sub:
                    keyCode = 88;
                    break;
                case R.id.kb_ttx:
                    keyCode = 39;
                    break;
                case R.id.kb_iptv:
                    keyCode = 143;
                    break;
                case R.id.kb_recall:
                    keyCode = 3;
                    break;
                case R.id.kb_tr:
                    keyCode = 4;
                    break;
                // Unknown IDs keep -1; this assignment only restates the starting value.
                default:
                    keyCode = -1;
                    break;
        }

        // Only positive codes are passed on, so -1 never reaches the callback, and a missing
        // callback drops the code without logging.
        if (keyCode > 0) {
            if (keyListener != null) {
                keyListener.onKeyCode(keyCode);
            }
        } else {
            Logger.debug("KeyboardFragment", "Can not find this key code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View root = inflater.inflate(R.layout.keyboard, container, false);
        initViews(root);
        return root;
    }

    /**
     * Must be called before the fragment's view is created, because initViews copies it onto
     * kb_input only that once.
     */
    public void setInputClickListener(View.OnClickListener listener) {
        this.inputClickListener = listener;
    }

    /**
     * Every button ID handled in onClick needs a registration here, and a button left out never
     * produces its code.
     */
    private void initViews(View root) {
        this.layoutOne = root.findViewById(R.id.kb_layout_1);
        this.layoutTwo = root.findViewById(R.id.kb_layout_2);
        root.findViewById(R.id.kb_red).setOnClickListener(this);
        root.findViewById(R.id.kb_yellow).setOnClickListener(this);
        root.findViewById(R.id.kb_blue).setOnClickListener(this);
        root.findViewById(R.id.kb_green).setOnClickListener(this);
        root.findViewById(R.id.kb_power).setOnClickListener(this);
        root.findViewById(R.id.kb_volume_down).setOnClickListener(this);
        root.findViewById(R.id.kb_volume_mute).setOnClickListener(this);
        root.findViewById(R.id.kb_volume_up).setOnClickListener(this);
        root.findViewById(R.id.kb_back).setOnClickListener(this);
        root.findViewById(R.id.kb_num_back).setOnClickListener(this);
        root.findViewById(R.id.kb_menu).setOnClickListener(this);
        root.findViewById(R.id.kb_epg).setOnClickListener(this);
        root.findViewById(R.id.kb_info).setOnClickListener(this);
        root.findViewById(R.id.kb_exit).setOnClickListener(this);
        root.findViewById(R.id.kb_sat).setOnClickListener(this);
        root.findViewById(R.id.kb_fav).setOnClickListener(this);
        root.findViewById(R.id.kb_audio).setOnClickListener(this);
        root.findViewById(R.id.kb_up).setOnClickListener(this);
        root.findViewById(R.id.kb_down).setOnClickListener(this);
        root.findViewById(R.id.kb_left).setOnClickListener(this);
        root.findViewById(R.id.kb_right).setOnClickListener(this);
        root.findViewById(R.id.kb_ok).setOnClickListener(this);
        root.findViewById(R.id.kb_page_up).setOnClickListener(this);
        root.findViewById(R.id.kb_page_down).setOnClickListener(this);
        root.findViewById(R.id.kb_fr).setOnClickListener(this);
        root.findViewById(R.id.kb_ff).setOnClickListener(this);
        root.findViewById(R.id.kb_bf).setOnClickListener(this);
        root.findViewById(R.id.kb_next).setOnClickListener(this);
        root.findViewById(R.id.kb_tf).setOnClickListener(this);
        root.findViewById(R.id.kb_pp).setOnClickListener(this);
        root.findViewById(R.id.kb_stop).setOnClickListener(this);
        root.findViewById(R.id.kb_rec).setOnClickListener(this);
        root.findViewById(R.id.kb_num_1).setOnClickListener(this);
        root.findViewById(R.id.kb_num_2).setOnClickListener(this);
        root.findViewById(R.id.kb_num_3).setOnClickListener(this);
        root.findViewById(R.id.kb_num_4).setOnClickListener(this);
        root.findViewById(R.id.kb_num_5).setOnClickListener(this);
        root.findViewById(R.id.kb_num_6).setOnClickListener(this);
        root.findViewById(R.id.kb_num_7).setOnClickListener(this);
        root.findViewById(R.id.kb_num_8).setOnClickListener(this);
        root.findViewById(R.id.kb_num_9).setOnClickListener(this);
        root.findViewById(R.id.kb_num_0).setOnClickListener(this);
        root.findViewById(R.id.kb_num_del).setOnClickListener(this);
        root.findViewById(R.id.kb_num_space).setOnClickListener(this);
        root.findViewById(R.id.kb_sub).setOnClickListener(this);
        root.findViewById(R.id.kb_ttx).setOnClickListener(this);
        root.findViewById(R.id.kb_iptv).setOnClickListener(this);
        root.findViewById(R.id.kb_recall).setOnClickListener(this);
        root.findViewById(R.id.kb_tr).setOnClickListener(this);
        ImageView inputImageView = root.findViewById(R.id.kb_input);
        // With no listener set, the input image gets no click handler from this fragment.
        if (this.inputClickListener != null) {
            inputImageView.setOnClickListener(this.inputClickListener);
        }
    }

}
