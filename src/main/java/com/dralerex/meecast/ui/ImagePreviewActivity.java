/*
 * Shows the images passed in through the launching intent as a horizontal, card-scaled gallery and
 * sends the image in focus to a remote player. start packs the list and the starting index into
 * intent extras. onCreate inflates the layout and calls initViews, which reads them back and wires
 * the list, the helper and the cast button. The button leads to castCurrentImage, which builds a
 * one-item play list and hands it to SendPacketService under the "play" command.
 */
package com.dralerex.meecast.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import common.android.ui.util.ToastHelper;

import com.dralerex.meecast.R;
import com.dralerex.meecast.adapter.ImagePreviewAdapter;
import com.dralerex.meecast.client.ImageData;
import com.dralerex.meecast.client.PlayData;
import com.dralerex.meecast.client.SendPacketModel;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.communication.SendPacketService;
import com.dralerex.recyclerview.CardScaleHelper;
import com.dralerex.recyclerview.SpeedRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private SpeedRecyclerView recyclerView;
    private ArrayList<ImageData> imageList;
    private int currentPosition;
    private ImagePreviewAdapter adapter;
    private FloatingActionButton castButton;
    private CardScaleHelper cardScaleHelper;

    /**
     * The keys "imageList" and "currentPosition" must match the ones initViews reads back, and the
     * images travel as Parcelables inside the bundle.
     */
    public static void start(Context context, ArrayList<ImageData> imageDataList, int position){
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("imageList", imageDataList);
        bundle.putInt("currentPosition", position);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * With no intent extras, imageList stays null and currentPosition stays 0, so the adapter
     * receives null and a later cast tap shows the no-resources toast.
     */
    private void initViews() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                this.imageList = getIntent().getExtras().getParcelableArrayList("imageList");
                this.currentPosition = getIntent().getExtras().getInt("currentPosition", 0);
            }
        }
        recyclerView = findViewById(R.id.image_preview_recycler_view);
        castButton = findViewById(R.id.fm_image_cast);
        castButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImagePreviewAdapter(this);
        adapter.replaceItems(imageList);
        recyclerView.setAdapter(adapter);
        // Jumps to the index passed to start, so the gallery opens on the image that was chosen
        // before launch.
        recyclerView.scrollToPosition(currentPosition);
        cardScaleHelper = new CardScaleHelper();
        cardScaleHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fm_image_cast) {
            castCurrentImage();
        }
    }

    private void castCurrentImage() {
        // The helper's reported position is lowered by one when it is above zero: a report of 3
        // picks imageList index 2, while reports of 0 and 1 both pick index 0.
        int castPosition = cardScaleHelper.getCurrentItemPos();
        if (castPosition > 0) {
            castPosition -= 1;
        }
        if (imageList != null && imageList.size() > 0) {
            ImageData imageData = this.imageList.get(castPosition);
            PlayData playData = new PlayData();
            playData.mName = imageData.getID();
            playData.mType = PlayData.TYPE_IMAGE;
            // The address is built from this device's local IP, port 18085, the image type and the
            // image ID, and the image ID also serves as the play entry's name.
            String url = AppUtils.buildUrl(AppUtils.getLocalIp(this),
                    18085,
                    playData.mType, imageData.getID());
            playData.mUrl = url;
            List<PlayData> playDataList = new ArrayList<>();
            playDataList.add(playData);
            sendPlayList(playDataList);
            // Vibration follows only a hand-off to the send service; the empty-list branch shows a
            // toast and does not vibrate.
            vibrate();
        } else {
            ToastHelper.show(this, "No picture resources");
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // A 100 ms pulse, skipped when the device has no vibrator.
            vibrator.vibrate(100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_image_preview);
        initViews();
    }

    /**
     * Wraps the entries in a SendPacketModel under the "play" command key and starts
     * SendPacketService with it, the same way LocalAudioFragment sends a track.
     */
    private void sendPlayList(List<PlayData> dataList) {
        SendPacketModel model = new SendPacketModel();
        model.setComKey("play");
        model.setPlayDataList(dataList);
        SendPacketService.start(this, model);
    }

}
