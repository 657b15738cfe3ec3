package com.dralerex.meecast.ui;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.SeekBar;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;
import com.dralerex.meecast.TestHost;
import com.dralerex.meecast.client.PlayData;
import com.dralerex.meecast.communication.ControllerService;
import com.dralerex.meecast.communication.PacketSenderImpl;
import com.dralerex.meecast.ui.customize.SeekBarWithText;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.dralerex.meecast.PlaybackControlTest.nextCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The controller window shows the box's status and sends playback commands. */
@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {
    private ActivityController<ControllerActivity> controller;
    private ControllerActivity activity;
    private SeekBarWithText bar;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // The token is the address that commands from the window are sent to.
        MyApplication.getInstance().setToken("127.0.0.1");
        TestHost.bind(new Intent(RuntimeEnvironment.getApplication(), ControllerService.class), ControllerService.class);
        PlayData video = new PlayData();
        video.mName = "Film";
        video.mUrl = "http://www.media-share.example/film.mp4";
        new PacketSenderImpl().sendPlaylist(Collections.singletonList(video), "127.0.0.1");
        assertEquals("play", TestHost.next().command);
        controller = Robolectric.buildActivity(ControllerActivity.class).setup();
        activity = controller.get();
        bar = activity.findViewById(R.id.seek_bar);
        // The status arrives asynchronously; 600000 ms is the duration the box reports for this
        // video.
        assertTrue(TestHost.waitFor(() -> bar.getDuration() == 600000L && bar.getPosition() > 0));
    }

    @After
    public void tearDown() throws Exception {
        TestHost.close(controller);
        // A window still registered after closing would keep receiving status events.
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    private String click(int id) throws InterruptedException {
        // An id of 0 presses nothing and only reads a command that another action already caused,
        // such as the seek bar drag.
        if (id != 0) {
            activity.findViewById(id).performClick();
        }
        return nextCommand();
    }

    /** Play/pause follows the box's state, the arrows seek by 2 %, up and down reset and refresh, also after a type 5 play list. */
    @Test
    public void buttonsControlTheBox() throws Exception {
        // The box is playing, so the first press pauses (code 3); the second press waits for that
        // state and resumes (code 2).
        assertEquals("3 0", click(R.id.btn_play_pause));
        assertTrue(TestHost.waitFor(() -> !activity.isPlaying));
        assertEquals("2 0", click(R.id.btn_play_pause));
        // 2 % of 600000 ms is 12000 ms, so the arrow asks for the current position plus 12000.
        assertEquals("10 " + (bar.getPosition() + 12000), click(R.id.btn_right));
        assertEquals("11 0", click(R.id.btn_up));
        assertEquals("12 0", click(R.id.btn_down));
        // After the down button, the position must fall back under 12000 before the left arrow is
        // pressed.
        assertTrue(TestHost.waitFor(() -> bar.getPosition() < 12000));
        // Left from below 12000 would give a negative position; 0 is sent instead.
        assertEquals("10 0", click(R.id.btn_left));
        // A play list of type 5 sets the hotspot flag; the bar still follows the box after its start.
        PlayData stream = new PlayData();
        stream.mType = 5;
        stream.mName = "Stream";
        stream.mUrl = "http://www.media-share.example/live.ts";
        new PacketSenderImpl().sendPlaylist(Collections.singletonList(stream), "127.0.0.1");
        assertEquals("play", TestHost.next().command);
        // Even after a type 5 play list, the arrows still seek from the position the bar shows.
        assertEquals("10 " + (bar.getPosition() + 12000), click(R.id.btn_right));
        assertTrue(TestHost.waitFor(() -> bar.getPosition() >= 12000));
    }

    /** The service's loss, as the system reports it, stops the heartbeat instead of crashing; its return starts it again. */
    @Test
    public void serviceLossAndReturn() throws Exception {
        // The first bound connection is the window's connection to ControllerService.
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        IBinder binder = activity.controller.asBinder();
        // The system passes the component name, which is null here, as the test does not depend on
        // it.
        connection.onServiceDisconnected(null);
        // A second passes with the service gone; nothing in that time may throw.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        connection.onServiceConnected(null, binder);
        Thread.sleep(200);
        // Clearing drops packets sent before reconnection, so the check sees only a packet sent
        // after the service came back.
        TestHost.box.received.clear();
        assertEquals(1, TestHost.next().code);
    }

    /** A drag sends one seek, to its percentage; near the end the right arrow stops 1 s short; the end closes the window. */
    @Test
    public void seekBarAndEndOfPlayback() throws Exception {
        // Child 1 of SeekBarWithText is its SeekBar.
        SeekBar seek = (SeekBar) bar.getChildAt(1);
        // 99 % of 600000 ms is 594000 ms.
        seek.setProgress(99);
        // setProgress does not fire the drag callbacks, so the end of the drag is reported by
        // hand.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("10 594000", click(0));
        assertTrue(TestHost.waitFor(() -> bar.getPosition() >= 594000L));
        // From 594000, the 12000 step would pass the 600000 end, so the seek is capped at 1 s
        // short, 599000.
        assertEquals("10 599000", click(R.id.btn_right));
        assertTrue(TestHost.waitFor(activity::isFinishing));
    }
}
