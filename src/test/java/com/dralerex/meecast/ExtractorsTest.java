package com.dralerex.meecast;

import com.dralerex.meecast.common.RetryInterceptor;
import com.dralerex.meecast.extractor.OpenGraphExtractor;
import com.dralerex.meecast.extractor.RuTvExtractor;
import com.dralerex.meecast.extractor.SourceTagExtractor;
import com.dralerex.meecast.extractor.VimeoGetter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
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

/** Job 11's rules: the video extractors (pages from the web stand-in), RetryInterceptor. */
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
        assertEquals("[www.1tv.ru https://s.1tv.ru/l.m3u8 m3u8 720p]", r.getNow("none"));
        new RuTvExtractor("https://www.ru.tv/").extractStreams("https://www.ru.tv/", r = new Result(),
                "{\"file\":\"https:\\/\\/cdn.ru.tv\\/ch.m3u8\"} <a href='//cdn.ru.tv/ch.m3u8'>", null);
        assertEquals("[www.ru.tv https://cdn.ru.tv/ch.m3u8 m3u8 720p]", r.getNow("none"));
        new SourceTagExtractor("https://rtrs.tv/").extractStreams("https://rtrs.tv/", r = new Result(), "<p>no video</p>", null);
        assertEquals("[error]", r.getNow("none"));
        new File(TestHost.www, "video").mkdir();
        Files.write(new File(TestHost.www, "video/4711").toPath(), ("<title>Clip</title>{\"files\":{\"progressive\":[{\"quality\":\"720p\",\"url\":\"https://v.example/7.mp4\","
                + "\"mime\":\"video/mp4\"},{\"quality\":\"360p\",\"url\":\"https://v.example/3.mp4\",\"mime\":\"video/mp4\"}]}}").getBytes());
        new VimeoGetter("https://vimeo.com/4711").fetchList("https://vimeo.com/4711", r = new Result(), null);
        assertEquals("[Clip https://v.example/7.mp4 mp4 720p, Clip https://v.example/3.mp4 mp4 360p]", r.get(10, TimeUnit.SECONDS));
    }

    /** RetryInterceptor(n): a bad answer is asked n more times, then returned; after socket errors one last call's error is thrown. */
    @Test
    public void retryInterceptorAsksAgainOnBadAnswersAndSocketErrors() throws Exception {
        try (Response response = call(1, "http://www.media-share.example/none")) {
            assertEquals(404, response.code());
        }
        assertEquals(2, TestHost.web.requests.stream().filter("GET http://www.media-share.example/none 404"::equals).count());
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            try {
                call(0, "http://127.0.0.1:" + silent.getLocalPort() + "/");
                fail("read timeout expected");
            } catch (SocketTimeoutException expected) {
                silent.setSoTimeout(300);
            }
            int connections = 0;
            try {
                for (; ; connections++) {
                    silent.accept();
                }
            } catch (SocketTimeoutException none) {
                assertEquals(2, connections); // the attempt and the last call
            }
        }
    }

    private static Response call(int retries, String url) throws Exception {
        return new OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS).addInterceptor(new RetryInterceptor(retries)).build()
                .newCall(new Request.Builder().url(url).build()).execute();
    }

    static final class Result extends CompletableFuture<String> implements VideoParser.ParseListener {
        @Override
        public void onError(String error) {
            complete("[error]");
        }

        @Override
        public void onSuccess(List<VideoModel> list) {
            complete(list.stream().map(m -> m.name + " " + m.realUrl + " " + m.extension + " " + m.resolution).collect(Collectors.toList()).toString());
        }
    }
}
