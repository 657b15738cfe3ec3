/*
 * Starts HttpServerService on port 18085 and fetches media from it over HTTP as the box does,
 * checking content types, image sizes, ranges, ETag answers and the fallback page. setUp writes a
 * 2000 by 1500 picture, random bytes saved as an undecodable JPEG, a video and a song, and keeps
 * each server path as the type digit followed by the MediaStore id. get sends a request and stores
 * its body in a field that the assertions then read.
 */
package com.dralerex.meecast;

import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.httpserver.HttpServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import static com.dralerex.meecast.LocalImageTest.mediaId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The phone's media server, asked over HTTP as the box asks it. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    private ServiceController<HttpServerService> server;
    private String picture;
    private String broken;
    private String video;
    private String audio;
    /**
     * Random bytes used both as the video and as the undecodable picture; the range tests count
     * against their 1000 bytes.
     */
    private final byte[] clip = new byte[1000];
    /**
     * The song's 700 bytes, against which a range past the end is cut.
     */
    private final byte[] song = new byte[700];
    private byte[] body;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        File folder = Files.createTempDirectory("media").toFile();
        File big = LocalImageTest.image(new File(folder, "DCIM/Camera/big.jpg"), 2000, 1500, 1000L);
        new Random().nextBytes(clip);
        new Random().nextBytes(song);
        TestHost.media(folder);
        picture = "/1" + mediaId(Images.Media.EXTERNAL_CONTENT_URI, big);
        broken = "/1" + mediaId(Images.Media.EXTERNAL_CONTENT_URI, Files.write(new File(folder, "DCIM/Camera/broken.jpg").toPath(), clip).toFile());
        video = "/2" + mediaId(Video.Media.EXTERNAL_CONTENT_URI, Files.write(new File(folder, "clip.mp4").toPath(), clip).toFile());
        audio = "/3" + mediaId(Audio.Media.EXTERNAL_CONTENT_URI, Files.write(new File(folder, "song.mp3").toPath(), song).toFile());
        server = Robolectric.buildService(HttpServerService.class).create();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    /** A picture (type 1 or 5) comes as a JPEG 720 px on its short side, one that fails to decode as an error; video and audio as they are, type 4 from the files dir; the rest: the hello page. */
    @Test
    public void servesMediaByTypeAndIdElseTheHelloPage() throws Exception {
        assertEquals("image/jpeg", get(picture).getContentType());
        // The short side becomes 720: 1500 to 720 is a factor 0.48, and 2000 × 0.48 = 960.
        assertSize(960, 720);
        // Type 5 with the same id must give the same scaled JPEG.
        assertEquals("image/jpeg", get("/5" + picture.substring(2)).getContentType());
        assertSize(960, 720);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no picture, no bitmap
        // The random bytes don't decode, so this picture is answered with 403.
        assertEquals(403, get(broken).getResponseCode());
        assertEquals("video/mp4", get(video).getContentType());
        assertArrayEquals(clip, body);
        assertEquals("audio/mpeg", get(audio).getContentType());
        assertArrayEquals(song, body);

        File list = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local_m3u8.m3u8");
        Files.write(list.toPath(), "#EXTM3U\nhttp://tv.example/live.m3u8\n".getBytes());
        // The path holds the file's name resolved against the working directory, while the only
        // copy written is in the app's files dir; the body must equal that copy.
        assertEquals(200, get("/4" + new File(list.getName()).getAbsolutePath()).getResponseCode());
        assertArrayEquals(Files.readAllBytes(list.toPath()), body);
        // A bare slash and paths naming no known type or id, including one with markup, get 200
        // and the hello page echoing the path with < and > escaped.
        for (String other : new String[]{"/", "/9abc", "/2999", "/x<b>"}) {
            assertEquals(200, get(other).getResponseCode());
            assertEquals("<html><body><h1>Hello server</h1>\n<p>We serve " + other.replace("<b>", "&lt;b&gt;") + " !</p></body></html>\n", new String(body));
        }
    }

    /** Range, If-Range, If-None-Match: 206 with Content-Range, 416 past the end, 304 on an ETag hit, the whole file when If-Range differs. */
    @Test
    public void rangeAndEtagAnswers() throws Exception {
        String path = video;
        String etag = get(path).getHeaderField("ETag");

        // bytes=100-199 is inclusive, 100 bytes, matching copyOfRange from 100 to 200.
        HttpURLConnection part = get(path, "Range", "bytes=100-199");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 100-199/1000", part.getHeaderField("Content-Range"));
        assertEquals(etag, part.getHeaderField("ETag"));
        assertArrayEquals(Arrays.copyOfRange(clip, 100, 200), body);
        // An open end runs to the last byte, 999 of 1000.
        assertEquals("bytes 900-999/1000", get(path, "Range", "bytes=900-").getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(clip, 900, 1000), body);

        // A start equal to the length lies past the end: 416, with Content-Range giving only the
        // total.
        HttpURLConnection past = get(path, "Range", "bytes=1000-");
        assertEquals(416, past.getResponseCode());
        assertEquals("bytes */1000", past.getHeaderField("Content-Range"));

        // A matching tag or * gives 304 even when a range is asked. An If-Range that differs drops
        // the range and sends all 1000 bytes with 200; a matching one keeps the 206.
        assertEquals(304, get(path, "If-None-Match", etag).getResponseCode());
        assertEquals(304, get(path, "If-None-Match", "*").getResponseCode());
        assertEquals(304, get(path, "Range", "bytes=0-9", "If-None-Match", etag).getResponseCode());
        assertEquals(200, get(path, "Range", "bytes=0-9", "If-Range", "other").getResponseCode());
        assertArrayEquals(clip, body);
        assertEquals(206, get(path, "Range", "bytes=0-9", "If-Range", etag).getResponseCode());
        // If-None-Match still decides first when If-Range differs.
        assertEquals(304, get(path, "Range", "bytes=0-9", "If-Range", "other", "If-None-Match", etag).getResponseCode());
    }

    /** A range ending past the file (players ask "bytes=N-<big>") is cut at the file's last byte. */
    @Test
    public void rangePastTheEndIsCutAtTheLastByte() throws Exception {
        // 600-999 on a 700-byte file is cut to 600-699, 100 bytes, as both headers show.
        HttpURLConnection part = get(audio, "Range", "bytes=600-999");
        assertEquals(206, part.getResponseCode());
        assertEquals("Content-Range", "bytes 600-699/700", part.getHeaderField("Content-Range"));
        assertEquals("Content-Length", "100", part.getHeaderField("Content-Length"));
        assertArrayEquals(Arrays.copyOfRange(song, 600, 700), body);
    }

    /** ImageCompressor (customer ids 20000-59999): a real JPEG at the power-of-two scale keeping 720 px on the short side. */
    @Test
    public void customerBoxesGetTheCompressorsDownscaledJpeg() throws Exception {
        // With this customer id the picture is halved while the short side stays at least 720:
        // 1500 / 2 = 750 passes, 1500 / 4 = 375 would not, so 2000 / 2 gives 1000 by 750.
        AppUtils.putPref("customer_id", "30000");
        assertEquals("image/jpeg", get(picture).getContentType());
        assertSize(1000, 750);
    }

    /** The body is a JPEG of this size. */
    private void assertSize(int width, int height) throws IOException {
        // The first two bytes must be the JPEG start marker FF D8.
        assertEquals(0xFFD8, (body[0] & 0xFF) << 8 | body[1] & 0xFF);
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(body));
        assertEquals(width + "x" + height, served.getWidth() + "x" + served.getHeight());
    }

    /** A GET with these header name/value pairs; body gets the body (null if short). */
    private HttpURLConnection get(String path, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18085" + path).openConnection();
        connection.setReadTimeout(3000);
        // headers alternates name and value, so it is read in pairs.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        // Status 400 and above is read from the error stream, which may be null and then gives an
        // empty body; a failing read sets body to null.
        try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            body = in == null ? new byte[0] : in.readAllBytes();
        } catch (IOException e) {
            body = null;
        }
        return connection;
    }
}
