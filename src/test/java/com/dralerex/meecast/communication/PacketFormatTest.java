package com.dralerex.meecast.communication;

import com.dralerex.meecast.TestHost;
import com.dralerex.meecast.client.PlayData;
import com.dralerex.meecast.client.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The play list packet as the box reads it, and the box's status packet as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class PacketFormatTest {

    private static PlayData item(int type, String name, String url, String subtitle) {
        PlayData data = new PlayData();
        data.mType = type;
        data.mName = name;
        data.mUrl = url;
        data.mSubtitle = subtitle;
        return data;
    }

    /** Every entry's type, name and encrypted URL (at and past the 53-byte RSA block), its header or subtitle. */
    @Test
    public void playListPacket() throws Exception {
        TestHost.setUp();
        // A 31-character prefix plus 22 a's makes exactly 53 bytes, one full block. url160 adds
        // 107 b's, giving three full blocks and one byte more.
        String url53 = "http://www.media-share.example/" + String.join("", Collections.nCopies(22, "a"));
        String url160 = url53 + String.join("", Collections.nCopies(107, "b"));
        // The Cyrillic name checks that non-ASCII names survive; a subtitle shows in brackets
        // after the URL.
        new PacketSenderImpl().sendPlaylist(Arrays.asList(item(1, "Фото", url53, null), item(3, "Song", url160, null),
                item(2, "Film", "http://m.example/f.mp4", "http://m.example/f.srt")), "127.0.0.1");
        assertEquals("[1 \"Фото\" " + url53 + ", 3 \"Song\" " + url160 + ", 2 \"Film\" http://m.example/f.mp4 [http://m.example/f.srt]]",
                TestHost.next().items.toString());
        PlayData film = item(2, "Film", "http://m.example/f.mp4", null);
        // A header takes the same bracketed slot that a subtitle would.
        film.mHeader = "Referer: http://m.example/";
        new PacketSenderImpl().sendPlaylist(Arrays.asList(film, item(2, "Show", "http://m.example/s.mp4", "http://m.example/s.srt"),
                item(2, "Clip", url53, null)), "127.0.0.1");
        assertEquals("[2 \"Film\" http://m.example/f.mp4 [Referer: http://m.example/], 2 \"Show\" http://m.example/s.mp4 [http://m.example/s.srt], 2 \"Clip\" "
                + url53 + "]", TestHost.next().items.toString());
    }

    private static String status(int nameLength, String name, int size) {
        // Layout: an 8-byte "ctr" tag, a status byte, a volume byte, then duration, position and
        // timestamp as longs, then the name length and the name. Everything after the name is
        // filled with 'x', so reading past the name would show up in the result.
        ByteBuffer out = ByteBuffer.allocate(size).put("ctr\0\0\0\0\0".getBytes()).put((byte) 2).put((byte) 50);
        out.putLong(5400000L).putLong(4000000L).putLong(1700000000123L).putInt(nameLength).put(name.getBytes());
        Arrays.fill(out.array(), out.position(), size, (byte) 'x');
        PlayerStatus status = new PlayerStatus();
        status.parse(out.array());
        return status.toString();
    }

    /** PlayerStatus.parse in the 4096-byte receive buffer; a negative or too long name length takes the bytes left. */
    @Test
    public void statusPacket() {
        String fields = "PlayerStatus{mStatus=2, mDuration=5400000, mPosition=4000000, mVolume=50, mMediaName='%s', mTimestamp=1700000000123}";
        // "Фильм" is 10 bytes in UTF-8, 2 per letter, so the length matches exactly.
        assertEquals(String.format(fields, "Фильм"), status(10, "Фильм", 4096));
        // 8 + 2 + 24 + 4 = 38 header bytes, so a 42-byte buffer leaves exactly the 4 bytes of
        // "Film" for an oversized length.
        assertEquals(String.format(fields, "Film"), status(1000, "Film", 42));
        assertEquals(String.format(fields, "Film"), status(-5, "Film", 42));
    }
}
