/*
 * Robolectric tests of the video extractors and of RetryInterceptor. Page-based extractors are
 * given HTML directly and report through Result. VimeoGetter and YoutubeGetter instead fetch files
 * written under TestHost.www and answer asynchronously. Result is a CompletableFuture that its
 * listener callbacks complete, so getNow checks an answer given during the call, and get with a
 * timeout waits for a fetch. The interceptor tests count recorded requests, pooled connections and
 * accepted sockets to see how many attempts were made.
 */
package com.dralerex.meecast;

import com.dralerex.meecast.common.RetryInterceptor;
import com.dralerex.meecast.extractor.OpenGraphExtractor;
import com.dralerex.meecast.extractor.RuTvExtractor;
import com.dralerex.meecast.extractor.SourceTagExtractor;
import com.dralerex.meecast.extractor.VimeoGetter;
import com.dralerex.meecast.extractor.YoutubeGetter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import video.model.VideoModel;
import video.parser.VideoParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The video extractors (pages from the web stand-in) and RetryInterceptor. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** Links found in the page, \/ undone, each once, named by the host; none, an error; Vimeo's fetched. */
    @Test
    public void extractorsFindTheStreamsOfThePages() throws Exception {
        Result r = new Result();
        new OpenGraphExtractor("https://www.1tv.ru/live").extractStreams("https://www.1tv.ru/live", r,
                "<meta property=\"og:image\" content=\"/i.jpg\"><meta content=\"https://s.1tv.ru/l.m3u8\" property=\"og:video:secure_url\">", null);
        // The video URL is found even with content before property; the host becomes the name, the
        // extension comes from the URL's suffix, and 720p is reported although the page names no
        // quality.
        assertEquals("[www.1tv.ru https://s.1tv.ru/l.m3u8 m3u8 720p]", r.getNow("none"));
        // The escaped \/ in the JSON is undone, and the protocol-relative link to the same stream
        // is not listed a second time.
        new RuTvExtractor("https://www.ru.tv/").extractStreams("https://www.ru.tv/", r = new Result(),
                "{\"file\":\"https:\\/\\/cdn.ru.tv\\/ch.m3u8\"} <a href='//cdn.ru.tv/ch.m3u8'>", null);
        assertEquals("[www.ru.tv https://cdn.ru.tv/ch.m3u8 m3u8 720p]", r.getNow("none"));
        new SourceTagExtractor("https://rtrs.tv/").extractStreams("https://rtrs.tv/", r = new Result(), "<p>no video</p>", null);
        // A page with no stream link ends in onError.
        assertEquals("[error]", r.getNow("none"));
        new File(TestHost.www, "video").mkdir();
        // The page is served for the video's id path; its title becomes each entry's name, and the
        // progressive files keep their order with their own quality.
        Files.write(new File(TestHost.www, "video/4711").toPath(), ("<title>Clip</title>{\"files\":{\"progressive\":[{\"quality\":\"720p\",\"url\":\"https://v.example/7.mp4\","
                + "\"mime\":\"video/mp4\"},{\"quality\":\"360p\",\"url\":\"https://v.example/3.mp4\",\"mime\":\"video/mp4\"}]}}").getBytes());
        new VimeoGetter("https://vimeo.com/4711").fetchList("https://vimeo.com/4711", r = new Result(), null);
        // The fetch is asynchronous, so this waits up to 10 seconds for the listener.
        assertEquals("[Clip https://v.example/7.mp4 mp4 720p, Clip https://v.example/3.mp4 mp4 360p]", r.get(10, TimeUnit.SECONDS));
    }

    /** YouTube: each quality once, signed by the player script's function (declared, a $ in its name); a config without its parts, an error. */
    @Test
    public void youtubeStreamsAreSignedByThePlayerScript() throws Exception {
        // The signature function is declared with a $ in its name and calls a helper object's
        // method that reverses the characters, so s=abc must come back as cba.
        Files.write(new File(TestHost.www, "p.js").toPath(), ("var Bx={rv:function(a,b){a.reverse()}};function $x(a){a=a.split(\"\");Bx.rv(a,1);return a.join(\"\")}"
                + "c.set(\"signature\",$x(c.s));").getBytes());
        // Three formats are given; format 136 is not among those expected in the result.
        Files.write(new File(TestHost.www, "watch").toPath(), ("<script>ytplayer.config = {\"assets\":{\"js\":\"//s.ytimg.com/p.js\"},\"args\":{\"title\":\"Clip\","
                + "\"url_encoded_fmt_stream_map\":\"itag=22&quality=q&s=abc&url=https%3A%2F%2Fr.example%2F22,itag=136&quality=q&s=abc&url=https%3A%2F%2Fr.example%2F136,"
                + "itag=18&quality=q&s=xyz&url=https%3A%2F%2Fr.example%2F18\"}};</script>").getBytes());
        Result r = new Result();
        new YoutubeGetter("https://www.youtube.com/watch?v=a").fetchList("https://www.youtube.com/watch?v=a", r, RuntimeEnvironment.getApplication());
        // Each kept URL gets &signature= with the reversed s; the extension is null and the
        // quality is in upper case.
        assertEquals("[Clip https://r.example/22&signature=cba null 720P, Clip https://r.example/18&signature=zyx null 360P]", r.get(10, TimeUnit.SECONDS));
        // A config with no assets and no stream map must end in an error.
        Files.write(new File(TestHost.www, "watch").toPath(), "ytplayer.config = {\"args\":{}};".getBytes());
        new YoutubeGetter("https://www.youtube.com/watch?v=a").fetchList("https://www.youtube.com/watch?v=a", r = new Result(), RuntimeEnvironment.getApplication());
        assertEquals("[error]", r.get(10, TimeUnit.SECONDS));
    }

    /** RetryInterceptor(n): a bad answer is asked n more times (each earlier answer closed), then returned; after socket errors one last call's error is thrown. */
    @Test
    public void retryInterceptorAsksAgainOnBadAnswersAndSocketErrors() throws Exception {
        try (Response response = call(1, "http://www.media-share.example/none")) {
            assertEquals(404, response.code());
        }
        // RetryInterceptor(1) sends the 404 request twice and then returns the second answer.
        assertEquals(2, TestHost.web.requests.stream().filter("GET http://www.media-share.example/none 404"::equals).count());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(500, 1);
            x.getResponseBody().write('x');
            x.close();
        });
        server.start();
        OkHttpClient client = client(1);
        client.newCall(new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/").build()).execute().close();
        // Two idle connections show that the first 500 answer was closed before the retry, so its
        // connection went back to the pool.
        assertEquals("both answers closed, their connections free", 2, client.connectionPool().idleConnectionCount());
        server.stop(0);
        // This socket accepts connections but never answers, so each read times out after 300 ms.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            try {
                // Even with no retries, a socket error leads to one last call, and that call's
                // timeout is what is thrown.
                call(0, "http://127.0.0.1:" + silent.getLocalPort() + "/");
                fail("read timeout expected");
            } catch (SocketTimeoutException expected) {
                // The short accept timeout ends the counting loop once no queued connections are
                // left.
                silent.setSoTimeout(300);
            }
            int connections = 0;
            try {
                for (; ; connections++) {
                    silent.accept();
                }
            } catch (SocketTimeoutException none) {
                // Each queued connection is one request the client made.
                assertEquals(2, connections); // the attempt and the last call
            }
        }
    }

    private static Response call(int retries, String url) throws Exception {
        return client(retries).newCall(new Request.Builder().url(url).build()).execute();
    }

    /**
     * The 300 ms read timeout keeps the silent-server case short.
     */
    private static OkHttpClient client(int retries) {
        return new OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS).addInterceptor(new RetryInterceptor(retries)).build();
    }

    /**
     * Only the first complete takes effect, so a later callback cannot change a result already
     * given.
     */
    static final class Result extends CompletableFuture<String> implements VideoParser.ParseListener {
        @Override
        public void onError(String error) {
            complete("[error]");
        }

        @Override
        public void onSuccess(List<VideoModel> list) {
            // Each stream is formatted as name, URL, extension and resolution, and the list is
            // joined in order.
            complete(list.stream().map(m -> m.name + " " + m.realUrl + " " + m.extension + " " + m.resolution).collect(Collectors.toList()).toString());
        }
    }
}
