/*
 * Lets the user browse the videos passed to start() as a horizontal card carousel, play one
 * locally in a VideoView with its own control bar, and cast the current card to a remote player by
 * sending a play packet. A second control bar mirrors the remote player: PlayerStatus events from
 * EventBus are queued on VideoPreviewHandler and applied through updateStatus, while message 2
 * drives a 300 ms heartbeat over the IControllerService binder. Local progress is refreshed by
 * message 0, which updateProgress keeps re-posting until resetPlayback or onDestroy removes it.
 */
package com.dralerex.meecast.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import common.android.ui.util.ToastHelper;

import com.dralerex.meecast.BaseActivity;
import com.dralerex.meecast.IControllerService;
import com.dralerex.meecast.R;
import com.dralerex.meecast.adapter.ItemActionListener;
import com.dralerex.meecast.adapter.VideoPreviewAdapter;
import com.dralerex.meecast.common.AppState;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.BusHelper;
import com.dralerex.meecast.client.PlayData;
import com.dralerex.meecast.client.PlayerStatus;
import com.dralerex.meecast.client.SendPacketModel;
import com.dralerex.meecast.client.VideoData;
import com.dralerex.meecast.communication.ControllerService;
import com.dralerex.meecast.communication.SendPacketService;
import com.dralerex.recyclerview.CardScaleHelper;
import com.dralerex.recyclerview.SpeedRecyclerView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener, ItemActionListener<VideoData, VideoPreviewAdapter.VideoHolder>, SeekBar.OnSeekBarChangeListener {

    private TextView statusButton;
    private TextView currentTimeText;
    private TextView totalTimeText;

    /**
     * Local video length in milliseconds from VideoView.getDuration; 0 means nothing is prepared,
     * and updateProgress then shows zero instead of dividing.
     */
    private int duration;
    private LinearLayout bottomLayout;

    private CardScaleHelper cardScaleHelper;

    private VideoPreviewAdapter previewAdapter;
    private FloatingActionButton castButton;
    private SeekBar seekBar;
    private SpeedRecyclerView recyclerView;
    private VideoView videoView;
    /**
     * Index of the card shown first; castCurrentVideo overwrites it with the current card.
     */
    private int startPosition;
    private LinearLayout controllerBottomLayout;
    private SeekBar controllerSeekBar;
    private TextView controllerStatusButton;
    private TextView controllerCurrentText;
    private TextView controllerTotalText;
    /**
     * Length of the remote media from the latest applied PlayerStatus, used by
     * SeekBarControlListener to turn a percentage into a seek position.
     */
    long mediaDuration;
    /**
     * Set while the user drags either seek bar; this one flag suppresses progress updates for both
     * the local bar and the remote bar.
     */
    boolean seeking;

    private ArrayList<VideoData> videoList;
    /**
     * Binder proxy that ControllerServiceConnection sets and clears; it is null before the
     * connection is made and after a disconnect.
     */
    IControllerService controllerService;
    private ServiceConnection serviceConnection;

    /**
     * Handles messages 0 to 3 through VideoPreviewHandler; onDestroy empties its queue.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new VideoPreviewHandler(this);

    private void bindControllerService() {
        serviceConnection = new ControllerServiceConnection(this);
        bindService(new Intent(this, ControllerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        previewAdapter = new VideoPreviewAdapter(this);
        previewAdapter.replaceItems(videoList);
        previewAdapter.setListener(this);
        recyclerView.setAdapter(previewAdapter);
        // Scrolls to the card chosen by the caller of start, or to the first card when no index
        // was passed.
        recyclerView.scrollToPosition(startPosition);
        cardScaleHelper = new CardScaleHelper();
        // Attached after the adapter is set; castCurrentVideo reads the current card position from
        // it.
        cardScaleHelper.attachToRecyclerView(recyclerView);
        // When a local video ends, playback is reset and the card list comes back.
        videoView.setOnCompletionListener(mediaPlayer -> resetPlayback());
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.video_preview_recycler_view);
        castButton = findViewById(R.id.fm_video_cast);
        videoView = findViewById(R.id.video_preview_video_view);
        bottomLayout = findViewById(R.id.layout_bottom);
        statusButton = findViewById(R.id.video_status_btn);
        seekBar = findViewById(R.id.bottom_seek_progress);
        currentTimeText = findViewById(R.id.current);
        totalTimeText = findViewById(R.id.total);

        controllerBottomLayout = findViewById(R.id.controller_layout_bottom);
        controllerStatusButton = findViewById(R.id.controller_video_status_btn);
        controllerSeekBar = findViewById(R.id.controller_bottom_seek_progress);
        controllerCurrentText = findViewById(R.id.controller_current);
        controllerTotalText = findViewById(R.id.controller_total);

        castButton.setOnClickListener(this);
        statusButton.setOnClickListener(this);
        controllerStatusButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        videoView.setOnClickListener(this);
        // The remote bar gets its own listener, which seeks the remote player; the local bar uses
        // this activity.
        controllerSeekBar.setOnSeekBarChangeListener(new SeekBarControlListener(this));
    }

    private void castCurrentVideo() {
        // The carousel position comes from CardScaleHelper and is saved as startPosition before it
        // picks the video.
        int currentPosition = cardScaleHelper.getCurrentItemPos();
        startPosition = currentPosition;
        if (currentPosition > 0) {
            currentPosition -= 1;
        }
        // With no list from the intent, or an empty one, nothing is sent and a toast is shown
        // instead.
        if (videoList != null && videoList.size() > 0) {
            VideoData video = videoList.get(currentPosition);
            PlayData playData = new PlayData();
            playData.mName = video.mID;
            playData.mType = PlayData.TYPE_VIDEO;
            // The remote player gets a URL on this device's local IP at port 18085, built from the
            // media type and the video's ID.
            playData.mUrl = AppUtils.buildUrl(AppUtils.getLocalIp(VideoPreviewActivity.this), 18085, playData.mType, video.mID);
            List<PlayData> playDataList = new ArrayList<>();
            playDataList.add(playData);
            sendPlayList(playDataList);
            vibrate();
        } else {
            ToastHelper.show(this, "No video resources");
        }
    }

    /**
     * Refreshes the local time and seek bar, then re-posts message 0 so that VideoPreviewHandler
     * calls this method again; removing message 0 in resetPlayback or onDestroy stops the loop.
     */
    final void updateProgress() {
        int position;
        // While the user drags, the display is left alone so the thumb isn't moved under the
        // finger, but the loop keeps running.
        if (!seeking) {
            position = videoView.getCurrentPosition();
            if (duration > 0) {
                currentTimeText.setText(formatTime(position));
                // Percent of the way through: at 45000 ms of 180000 ms this gives 25.
                int current = (position * 100) / duration;
                seekBar.setProgress(current);
            } else {
                duration = 0;
                currentTimeText.setText(formatTime(0));
                seekBar.setProgress(0);
            }
        }
        handler.sendEmptyMessage(0);
    }

    private void vibrate() {
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null && vib.hasVibrator()) {
            vib.vibrate(100);
        }
    }

    /**
     * Stops the progress loop by removing message 0, zeroes the local bar and times, and swaps the
     * VideoView for the card list.
     */
    private void resetPlayback() {
        duration = 0;
        handler.removeMessages(0);
        currentTimeText.setText(formatTime(0));
        totalTimeText.setText(formatTime(0));
        seekBar.setProgress(0);
        recyclerView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fm_video_cast: {
                castCurrentVideo();
            }
            break;
            case R.id.video_preview_video_view: {
                // Tapping the video toggles the local control bar.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.video_status_btn: {
                // A selected status button means paused: tapping then resumes and clears it;
                // otherwise it pauses and selects it.
                if (statusButton.isSelected()) {
                    statusButton.setSelected(false);
                    videoView.start();
                } else {
                    statusButton.setSelected(true);
                    videoView.pause();
                }
            }
            break;
            case R.id.controller_video_status_btn: {
                try {
                    // The button's selected state flips even when the service is not bound and
                    // nothing is sent.
                    if (controllerStatusButton.isSelected()) {
                        if (controllerService != null) {
                            controllerService.resume();
                        }
                        controllerStatusButton.setSelected(false);
                    } else {
                        if (controllerService != null) {
                            controllerService.pause();
                        }
                        controllerStatusButton.setSelected(true);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        // Without extras, videoList stays null and startPosition stays 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            videoList = getIntent().getExtras().getParcelableArrayList("videoList");
            startPosition = getIntent().getExtras().getInt("currentPosition", 0);
        }
        BusHelper.register(this);
        bindControllerService();
        // Views must be bound before setupRecyclerView and setControllerVisible, which both use
        // them.
        bindViews();
        setupRecyclerView();
        setControllerVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.unregister(this);
        // Clears the local progress loop and the heartbeat loop, so neither one calls into the
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        unbindService(serviceConnection);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while a video is showing (card list hidden) returns to the list; super is not
        // called for this press.
        if (keyCode == KeyEvent.KEYCODE_BACK && videoView != null && recyclerView.getVisibility() == View.GONE) {
            resetPlayback();
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // volume keys are forwarded as remote key codes
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                sendKeyCode(100);
            } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                sendKeyCode(99);
            }
            // Volume keys also reach super, so their default handling still runs.
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(int position, VideoData video, int action, VideoPreviewAdapter.VideoHolder holder) {
        loadVideo(video);
    }

    @Override
    public void onItemLongClick(int position, VideoData video, int action, VideoPreviewAdapter.VideoHolder holder) {

    }

    /**
     * Starts the chosen file and hides the card list; duration, the total time and the progress
     * loop are set only once the player is prepared.
     */
    private void loadVideo(final VideoData video) {
        if (videoView != null) {
            videoView.setVideoPath(video.getFilePath());
            videoView.start();
            videoView.setOnPreparedListener(mediaPlayer -> {
                // The VideoView's background is cleared when the first frame renders; returning
                // true marks every info event as handled.
                mediaPlayer.setOnInfoListener((player, what, extra) -> {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                });
                duration = videoView.getDuration();
                totalTimeText.setText(formatTime(duration));
                handler.sendEmptyMessage(0);
            });
            videoView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void sendPlayList(List<PlayData> playDataList) {
        SendPacketModel model = new SendPacketModel();
        model.setComKey("play");
        model.setPlayDataList(playDataList);
        SendPacketService.start(this, model);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        int progress = seekBar.getProgress();
        // Converts the percentage back to milliseconds: progress 50 of a 240000 ms video seeks to
        // 120000.
        int position = progress * duration / 100;
        videoView.seekTo(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpStatus(PlayerStatus playerStatus) {
        Message message = new Message();
        // An active status shows the remote bar and, through setControllerVisible, posts another
        // heartbeat message.
        if (playerStatus.isActive()) {
            setControllerVisible(true);
        }
        // Statuses 5 and 6 stop the heartbeat via message 3 and hide the remote bar; any other
        // status goes to updateStatus through message 1.
        if (playerStatus.getStatus() == 5 || playerStatus.getStatus() == 6) {
            message.what = 3;
            setControllerVisible(false);
        } else {
            message.what = 1;
            message.obj = playerStatus;
        }
        handler.sendMessage(message);
    }

    void updateStatus(PlayerStatus ps) {
        // This local duration is the remote one and shadows the field used by the local player.
        long duration = ps.getDuration();
        mediaDuration = duration;
        controllerTotalText.setText(AppUtils.formatDuration(duration));
        long position = ps.getPosition();
        // The total is always updated, but the position and the bar change only when the user is
        // not dragging and the duration is positive, which also avoids dividing by zero.
        if (!seeking && duration > 0) {
            controllerCurrentText.setText(AppUtils.formatDuration(position));
            // Computed in long before the int cast: position 30000 of 120000 gives 25.
            int progress = (int) (position * 100 / duration);
            controllerSeekBar.setProgress(progress);
        }
    }

    private void sendKeyCode(int keyCode) {
        SendPacketModel model = new SendPacketModel();
        model.setComKey("key");
        model.setKeyCode(keyCode);
        SendPacketService.start(this, model);
    }

    private void setControllerVisible(boolean visible) {
        // The remote bar appears only if AppState reports running, and showing it starts the
        // heartbeat with message 2; in any other case the bar is reset and hidden.
        if (visible && AppState.getInstance().getRunning()) {
            controllerBottomLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(2);
        } else {
            controllerSeekBar.setProgress(0);
            controllerTotalText.setText(AppUtils.formatDuration(0L));
            controllerCurrentText.setText(AppUtils.formatDuration(0L));
            controllerBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 3725000 ms is 1 hour, 2 minutes and 5 seconds, shown as 1:02:05; 65000 ms has no
     * hours and shows 01:05.
     */
    private String formatTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Entry point for callers; the bundle keys must match the ones read in onCreate.
     */
    public static void start(Context context, ArrayList<VideoData> dataArrayList, int startPosition) {
        Intent starter = new Intent(context, VideoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("videoList", dataArrayList);
        bundle.putInt("currentPosition", startPosition);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }
}
