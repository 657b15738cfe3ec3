/*
 * Hosts a browser screen that finds playable video on web pages and sends it, or local media, to a
 * remote player. The user picks a tile in a website grid; web pages open in the WebView, and media
 * tiles open the system picker. A JavaScript bridge hands page data to extractors or
 * parseVideoJson, which fill playList and report through sendParseMessage. Most cross-component
 * signals go through the shared Handler as numbered messages. The float cast button turns playList
 * into PlayData and sends it through SendPacketService. The bottom bar mirrors playback state
 * pushed in through updatePlaybackState.
 */
package com.dralerex.meecast.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;
import com.dralerex.meecast.client.PlayData;
import com.dralerex.meecast.client.PlayerStatus;
import com.dralerex.meecast.client.SendPacketModel;
import com.dralerex.meecast.client.WebModel;
import com.dralerex.meecast.communication.SendPacketService;
import com.dralerex.meecast.communication.WebListTask;
import com.dralerex.meecast.extractor.ExtractorFactory;
import com.dralerex.meecast.extractor.Livechannel52Extractor;
import com.dralerex.meecast.extractor.MegogoExtractor;
import com.dralerex.meecast.extractor.OpenGraphExtractor;
import com.dralerex.meecast.extractor.RuTvExtractor;
import com.dralerex.meecast.extractor.SourceTagExtractor;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.AppState;
import com.dralerex.meecast.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import favorite.db.Favorite;
import app.config.AppConfig;
import video.model.VideoModel;
import video.parser.VideoParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler-taking constructor is why the lint check for a valid fragment is suppressed. That
 * handler is the one outlet for parse results, seek requests and status toggles, and each use
 * checks it for null except in the bridge and runParseScript.
 */
@SuppressLint("ValidFragment")
public class WebBrowserFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "WebBrowserFragment";

    /**
     * These three codes serve as picker request codes, as the type switch in getProjection,
     * getMimeType and getContentUri, and, through onActivityResult, as the PlayData type in
     * castFile, so their values must stay in step.
     */
    private static final int REQ_PICK_IMAGE = 1;
    private static final int REQ_PICK_VIDEO = 2;
    private static final int REQ_PICK_AUDIO = 3;

    /**
     * handleBack compares the original URL of the oldest history entry with this prefix to tell
     * when the user is one page past the blank home page.
     */
    static final String BASE64_CONSTANT = "data:text/html;charset=utf-8;base64,";

    // views
    private TextView statusButton;
    private SeekBar progressSeek;
    private TextView editText;
    private GridView gridView;
    private ImageView favIcon;
    private ImageView homeIcon;
    private ImageView searchIcon;
    private TextView currentTime;
    private TextView totalTime;

    boolean showingHome;
    private WebItemAdapter adapter;

    // true while the website grid is shown instead of a page
    private boolean atHome = true;

    private ProgressBar progressBar;
    private ProgressBar listProgress;

    private LinearLayout bottomLayout;
    /**
     * Grid model, rebuilt on each loadWebsites finish: server entries first, then Quick-Link,
     * Image and Video, then stored favorites; grid positions index straight into it.
     */
    private List<Favorite> websiteItems = new ArrayList<>();
    FloatingActionButton castButton;

    WebView parseWebView;
    WebView webView;

    Handler handler;

    // current url, it maybe not the same with View.getUrl()
    String currentUrl;
    /**
     * Last URL tapped in the grid; a few fixed names in it select a local action instead of a web
     * page.
     */
    private String selectedUrl;
    /**
     * Inserted as raw JavaScript source into the parseIVIVideoUrl call in runParseScript, so it
     * must be a valid JS expression; set in initViews and by setVideoUrl.
     */
    private String pendingVideoUrl;
    /**
     * Mirrors the last onHiddenChanged value; read by setBottomVisibility.
     */
    private boolean hidden;
    private AppConfig favoriteStore;

    /**
     * Set by a long click just before the delete dialog opens, and read by the dialog's OK action,
     * so it must still match websiteItems when OK is tapped.
     */
    private int pendingDeleteIndex = 0;

    /**
     * Receiver for every extractor's results, built in initWebClient before the bridge is
     * registered.
     */
    private VideoParser.ParseListener parseCallback;

    /**
     * Replaced as a whole by each successful parse; the cast button reads whatever was stored
     * last.
     */
    List<VideoModel> playList;

    /**
     * Written from the JavaScript thread and read later in the UI-thread runnables, so a runnable
     * sees the latest value at the time it runs.
     */
    private String bridgeData;


    /**
     * JavaScript bridge that receives parsed video urls from web pages.
     */
    final class VideoUrlBridge {

        /**
         * Called by page scripts through the interface registered as parse_video_url; such calls
         * arrive off the UI thread, so the work is posted to the activity's UI thread. The payload
         * is stored in bridgeData, but only the extractors for the ru.tv, 1tv and rtrs.tv
         * substrings receive it; the others fetch from currentUrl themselves.
         */
        @JavascriptInterface
        public void parseVideoUrl(String data) {
            bridgeData = data;
            Runnable loopParseRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        // The substring tests run in order and the first match wins, so a URL
                        // containing both "ru.tv" and "1tv" goes to RuTvExtractor.
                        if (currentUrl.contains("iptv-home")) { //live channel
                            Livechannel52Extractor channelExtractor = new Livechannel52Extractor(currentUrl);
                            channelExtractor.fetchList(currentUrl, parseCallback, getActivity());
                        } else if (currentUrl.contains("ru.tv")) {
                            RuTvExtractor parser = new RuTvExtractor(currentUrl);
                            parser.extractStreams(currentUrl, parseCallback, bridgeData, getActivity());
                        } else if (currentUrl.contains("1tv")) {
                            OpenGraphExtractor parser = new OpenGraphExtractor(currentUrl);
                            parser.extractStreams(currentUrl, parseCallback, bridgeData, getActivity());
                        } else if (currentUrl.contains("rtrs.tv")) {
                            SourceTagExtractor parser = new SourceTagExtractor(currentUrl);
                            parser.extractStreams(currentUrl, parseCallback, bridgeData, getActivity());
                        } else {
                            // URLs matching none of the named sites fall back to the factory; a
                            // null parser means the site is unsupported and nothing is reported.
                            VideoParser parser = ExtractorFactory.create(currentUrl);
                            if (null != parser) {   //if parser not null,use it
                                parser.fetchList(currentUrl, parseCallback, getActivity());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // getActivity() is null once the fragment is detached, and this call then throws on
            // the bridge thread.
            getActivity().runOnUiThread(loopParseRunnable);
        }

        /**
         * Entry point for the JSON payload produced by runParseScript's injected call. For megogo
         * URLs it reads URL[0] from the first array element and hands it to MegogoExtractor; for
         * every other URL it passes the payload to parseVideoJson.
         */
        @JavascriptInterface
        public void parseIVIVideoUrl(String data) {
            Logger.debug(TAG, "parseIVIVideoUrl=" + data);
            bridgeData = data;
            Runnable loopParseRunnable = new Runnable() {

                @Override
                public void run() {
                    try {

                        String realUrl;
                        // An empty payload is ignored here, so messages with what 13 stay queued
                        // until a non-empty payload arrives.
                        if (currentUrl.contains("megogo")) {
                            if (TextUtils.isEmpty(bridgeData)) {
                                return;
                            }
                            // Pending what-13 messages are dropped before parsing, so a bad
                            // payload that throws below still leaves them removed.
                            handler.removeMessages(13);
                            // Expected shape: [{"URL":["..."]}]. A missing key or non-string entry
                            // throws, and the catch below only prints it.
                            JSONArray array = new JSONArray(bridgeData);
                            JSONObject object = (JSONObject) array.get(0);
                            realUrl = (String) object.getJSONArray("URL").get(0);
                            MegogoExtractor megogoExtractor = new MegogoExtractor(currentUrl);
                            megogoExtractor.fetchList(realUrl, parseCallback, getActivity());
                        } else {
                            // parseVideoJson needs HEADER and HOST keys as well; without them it
                            // logs and reports nothing.
                            parseVideoJson(bridgeData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            getActivity().runOnUiThread(loopParseRunnable);
        }
    }

    /**
     * Framework recreation uses this constructor and leaves handler null, which is why handler
     * uses are guarded.
     */
    public WebBrowserFragment() {
    }

    public WebBrowserFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Request code 35 is ignored outright. For the picker codes, a successful result is turned
     * into a file path, then a MediaStore id of that media kind, then cast. The request code
     * doubles as the media type, so REQ_PICK_VIDEO selects the video table and a video PlayData.
     */
    @Override
    public void onActivityResult(int request, int resultCode, Intent intent) {
        super.onActivityResult(request, resultCode, intent);
        if (request == 35) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(request, resultCode, intent);
            if (null != intent) {
                // Null path or id (query failure, no row) ends the flow quietly with nothing sent.
                String path = getPathFromIntent(intent);
                if (path != null) {                       // cast Video
                    String mediaId = queryMediaId(request, path);
                    if (mediaId != null) {
                        castFile(request, mediaId);
                    }
                }
            }
        }
    }

    /**
     * The search icon reloads the page and reports a failed parse; the star stores the current
     * page as a favorite and reloads the grid; the home icon blanks the page and shows the grid;
     * the cast button sends playList; the status button toggles and reports its new state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.frame_web_icon_search:                        // search URL
                webView.reload();
                sendParseMessage(false);
                break;
            case R.id.frame_web_icon_fav:                           // favorites
                String url = webView.getUrl();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(getActivity(), R.string.not_find_website, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The third argument marks the entry as user-added, which is what later allows the
                // long click to delete it.
                favoriteStore.addFavorite(webView.getTitle(), url, true);
                loadWebsites(false, true);
                Toast.makeText(getActivity(), webView.getTitle() + " add in favorite list.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.frame_web_icon_home:
                // reset web view
                gridView.setVisibility(View.VISIBLE);
                // An empty document replaces the page, so scripts and media on it stop while the
                // grid is shown.
                webView.loadDataWithBaseURL("", "",
                        "text/html", "utf-8", null);
                showingHome = true;
                editText.setText(R.string.send_video_to_stb);
                // Hiding the toolbar also removes what-9 messages and sends one failed-parse
                // message, so this branch sends two such messages in total.
                setToolbarVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                sendParseMessage(false);
                atHome = true;
                break;
            case R.id.icon_float_cast:
                // Each VideoModel becomes one PlayData of TYPE_VIDEO. Header and subtitle are
                // copied only when non-empty, so the PlayData defaults stay otherwise.
                if (null != playList && playList.size() > 0) {

                    ArrayList<PlayData> mlistPlay = new ArrayList<>();

                    for (VideoModel videoModel : playList) {

                        PlayData playData = new PlayData();

                        playData.mName = videoModel.name;
                        playData.mType = PlayData.TYPE_VIDEO; //video
                        playData.mUrl = videoModel.realUrl;

                        if (!TextUtils.isEmpty(videoModel.header)) {
                            playData.mHeader = videoModel.header;
                        }
                        if (!TextUtils.isEmpty(videoModel.subtitle)) {
                            playData.mSubtitle = videoModel.subtitle;
                        }
                        mlistPlay.add(playData);
                    }
                    sendPlayList(mlistPlay);
                }
                // The vibration runs even when playList is empty and nothing was sent.
                AppUtils.vibrate(getActivity());
                break;
            case R.id.video_status_btn:
                if (null != handler) {
                    Message message = handler.obtainMessage();
                    message.what = 21;
                    // The selected state flips before sending, and message.obj carries the new
                    // state as a Boolean; for example, tapping an unselected button sends what 21
                    // with obj true.
                    if (statusButton.isSelected()) {
                        statusButton.setSelected(false);
                        message.obj = false;
                    } else {
                        statusButton.setSelected(true);
                        message.obj = true;
                    }
                    handler.sendMessage(message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_browser, container, false);
        // Order matters: initViews assigns webView and the other views, initWebClient creates
        // parseCallback, and only then configureWebView registers the bridge that uses
        // parseCallback.
        initViews(view);
        initWebClient();
        configureWebView(webView);
        return view;
    }

    /**
     * The favorites store opened in initViews is closed here; favoriteStore is null if the view
     * was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != favoriteStore) {
            favoriteStore.close();
        }
    }

    /**
     * On show, the grid is refreshed without the list spinner, and the bottom bar is shown with a
     * what-19 message sent only while AppState reports running. On hide, queued what-19 messages
     * are removed so no progress updates arrive while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        hidden = hide;
        if (!hide) {
            loadWebsites(false, false);
            // receive message to update playing progress
            if (AppState.getInstance().getRunning()) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (handler != null) {
                    handler.sendEmptyMessage(19);
                }
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        } else if (handler != null) {
            handler.removeMessages(19);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setTitleText(String text) {
        if (null != text) {
            editText.setText(text);
        }
    }

    /**
     * Pending progress updates are removed while the finger is down, so they do not move the bar
     * during a drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (handler != null) {
            handler.removeMessages(19);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * The bar runs 0 to 100, so the seek target is that percentage of the last known duration. For
     * example, duration 240000 and progress 25 give 60000, sent as what 22, followed by a what-19
     * message that resumes progress updates.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // duration is 0 before the first updatePlaybackState, so any seek then targets 0.
        long seekTime = (duration * progress) / 100;
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 22;
            message.obj = seekTime;
            handler.sendMessage(message);
            handler.sendEmptyMessage(19);
        }
    }

    /**
     * Takes the first element of a JSON array and builds a one-item playList from it. A payload
     * with an M3U8 key goes to M3u8ParseTask instead, and playList is then set later on the UI
     * thread. For example, [{"HEADER":"","HOST":"h","URL":["u"]}] yields a model named h with
     * realUrl u and no header.
     */
    private void parseVideoJson(String videoJson) {

        if (!TextUtils.isEmpty(videoJson)) {
            try {

                JSONArray array = new JSONArray(videoJson);
                JSONObject object = (JSONObject) array.get(0);
                // getString throws when HEADER or HOST is missing; that ends in the JSONException
                // catch, with playList unchanged and nothing reported.
                String header = object.getString("HEADER");
                String host = object.getString("HOST");

                String realUrl;
                String subtitle = null;
                // This return skips the loop-site check and the success message; M3u8ParseTask
                // reports on its own when it finishes.
                if (object.has("M3U8")) {

                    M3u8ParseTask m3u8ParseTask = new M3u8ParseTask();
                    m3u8ParseTask.execute(object);
                    return;
                } else {
                    // URL is jsonArray
                    JSONArray urlArray = object.getJSONArray("URL");
                    // Only the first URL and the first SUBTITLE entry are used; a non-string entry
                    // throws ClassCastException, which this method does not catch.
                    realUrl = (String) urlArray.get(0);
                    if (object.has("SUBTITLE")) {
                        JSONArray subTitleArray = object.getJSONArray("SUBTITLE");
                        subtitle = (String) subTitleArray.get(0);
                    }
                }

                // create VideoModel
                List<VideoModel> modelList;
                VideoModel model = new VideoModel();

                modelList = new ArrayList<VideoModel>();

                model.rawUrl = currentUrl;
                // Resolution, extension and a null picture URL are fixed values here, not read
                // from the payload.
                model.resolution = "720p";
                model.picUrl = null;
                if (!TextUtils.isEmpty(header)) {
                    model.header = header;
                }
                if (!TextUtils.isEmpty(subtitle)) {
                    model.subtitle = subtitle;
                }
                model.name = host;
                model.extension = "mp4";
                model.realUrl = realUrl;

                modelList.add(model);
                // The previous playList is replaced, not merged, so the cast button sends only
                // this one model.
                playList = modelList;

                // stop after get url.
                if (!AppUtils.containsAnyResource(host, R.array.loop_parse_website)) {
                    handler.removeMessages(9);
                }
                // sendParseMessage tests currentUrl for arg2, so arg2 can differ from the HOST
                // check above.
                sendParseMessage(true);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error(TAG, e.toString());
            }
        }
    }

    /**
     * according to type to return projection
     *
     * @param type 1:image 2:video 3:audio
     * @return projection
     */
    private String[] getProjection(int type) {
        String[] projection = new String[2];
        switch (type) {
            case REQ_PICK_IMAGE:                    // image
                projection[0] = MediaStore.Images.Media._ID;
                projection[1] = MediaStore.Images.Media.DATA;
                break;
            case REQ_PICK_VIDEO:                    // video
                projection[0] = MediaStore.Video.Media._ID;
                projection[1] = MediaStore.Video.Media.DATA;
                break;
            case REQ_PICK_AUDIO:                    // audio
                projection[0] = MediaStore.Audio.Media._ID;
                projection[1] = MediaStore.Audio.Media.DATA;
                break;
            // An unknown type leaves both entries null, and queryMediaId then builds its selection
            // from a null column name.
            default:
                Logger.error(TAG, "getProjection failed! type=" + type);
                break;
        }
        return projection;
    }

    /**
     * Needs READ_EXTERNAL_STORAGE on API 23 and above. When it is not yet granted, only the
     * request (code 4) is made, so the user must tap the tile again after granting. On lower API
     * levels this method starts nothing.
     */
    private void pickMedia(int type) {

        String permissions[] = {"android.permission.READ_EXTERNAL_STORAGE"};

        // >= 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE");
            if (check != PackageManager.PERMISSION_GRANTED) {
                // request premission
                ActivityCompat.requestPermissions(getActivity(), permissions, 4);
            } else {
                Uri data = getContentUri(type);
                Intent intent = new Intent(Intent.ACTION_PICK, data);
                String mimeType = getMimeType(type);
                intent.setType(mimeType);
                // The request code is the media type, which onActivityResult relies on to choose
                // the MediaStore table.
                this.startActivityForResult(intent, type);
            }
        }
    }

    /**
     * Controls the search icon, favorite icon and WebView together. Hiding also clears queued
     * what-9 messages and sends a failed-parse message. Because it touches the views, it can only
     * be called after initViews has found them.
     */
    private void setToolbarVisibility(int visible) {
        if (visible == View.GONE && handler != null) {          // clear parse handler
            handler.removeMessages(9);
            sendParseMessage(false);
        }
        searchIcon.setVisibility(visible);
        favIcon.setVisibility(visible);
        webView.setVisibility(visible);
    }

    /**
     * Loads the URL under one of two fixed user-agent strings, chosen per URL by the
     * R.array.fake_pc_website list.
     */
    private void openUrl(String url) {

        // Anything whose trimmed length is 5 or less is ignored; for example " a.io " trims to 5
        // characters and loads nothing.
        if (url != null && url.trim().length() > 5) {
            // URLs matching the list get a desktop browser user agent and the rest a mobile one.
            // The setting stays on the WebView, so in-page navigation keeps the agent chosen for
            // the URL opened from the grid.
            if (AppUtils.containsAnyResource(url, R.array.fake_pc_website)) {
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64)"
                        + " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");
            } else {
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N)"
                        + " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.119 Mobile Safari/537.36");
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Binds every view and listener, then loads the grid. The toolbar is hidden at start, and the
     * pref xml_suc, when false or unset, makes the list load with isInit true.
     */
    private void initViews(View view) {
        favoriteStore = AppConfig.getInstance(getActivity());
        editText = view.findViewById(R.id.frame_web_edit);                    // top edit text;
        gridView = view.findViewById(R.id.frame_web_grid);
        webView = view.findViewById(R.id.frame_web_webview);
        castButton = view.findViewById(R.id.icon_float_cast);
        searchIcon = view.findViewById(R.id.frame_web_icon_search);
        favIcon = view.findViewById(R.id.frame_web_icon_fav);
        homeIcon = view.findViewById(R.id.frame_web_icon_home);
        progressBar = view.findViewById(R.id.frame_web_progress);
        listProgress = view.findViewById(R.id.web_list_progress);
        statusButton = view.findViewById(R.id.video_status_btn);
        bottomLayout = view.findViewById(R.id.layout_bottom);

        // update progress bar and time duration
        progressSeek = view.findViewById(R.id.bottom_seek_progress);
        currentTime = view.findViewById(R.id.current);
        totalTime = view.findViewById(R.id.total);
        progressSeek.setOnSeekBarChangeListener(this);

        // set click listener
        statusButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        favIcon.setOnClickListener(this);
        castButton.setOnClickListener(this);
        setToolbarVisibility(View.GONE);

        // The loaded string becomes pendingVideoUrl, the script argument for runParseScript, until
        // setVideoUrl replaces it.
        pendingVideoUrl = AppUtils.loadDecryptedJs().trim();
        loadWebsites(!(Boolean) AppUtils.getPref("xml_suc", false), true);

        adapter = new WebItemAdapter(getActivity());
        gridView.setAdapter(adapter);

        // add item click event
        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            // open web url
            selectedUrl = websiteItems.get(position).url;
            showingHome = false;
            if (TextUtils.isEmpty(selectedUrl)) {
                Toast.makeText(getActivity(), R.string.not_find_website, Toast.LENGTH_SHORT).show();
                return;
            }
            int selected;
                // The fixed names set in loadWebsites ("Image", "Video", "Quick-Link") and
                // "M3U-STB" map to local actions; any other value is treated as a web address.
                switch (selectedUrl) {
                    case "Image":
                        selected = 0;
                        break;
                    case "Video":
                        selected = 1;
                        break;
                    case "M3U-STB":
                        selected = 2;
                        break;
                    case "Quick-Link":
                        selected = 3;
                        break;
                    default:
                        selected = -1;
                        break;
                }

                switch (selected) {
                    case 0:                               // image select
                        pickMedia(REQ_PICK_IMAGE);
                        break;
                    case 1:
                        pickMedia(REQ_PICK_VIDEO);
                        break;
                    case 2:
                        // The IPTV editor opens only once MyApplication holds a token; otherwise a
                        // hint asks the user to select a box.
                        if (MyApplication.getInstance().getToken() == null) {
                            Toast.makeText(this.getActivity(), this.getString(R.string.hint_select_the_box), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AppUtils.startComponent(getActivity(), getActivity().getPackageName(),
                                IptvEditActivity.class.getName());
                        break;
                    case 3:
                        SendVideoLinkDialogFragment dialog = new SendVideoLinkDialogFragment();
                        // Links entered in the dialog go straight to sendPlayList and bypass
                        // playList.
                        dialog.setListener(list -> sendPlayList(list));
                        dialog.show(getFragmentManager(), "");
                        break;
                    default:
                        // For a web page the grid is hidden before openUrl, so a URL that openUrl
                        // rejects leaves an empty WebView on screen.
                        gridView.setVisibility(View.GONE);
                        setToolbarVisibility(View.VISIBLE);
                        openUrl(selectedUrl);
                        atHome = false;
                        break;
                }
            }
        );

        // Only user-added entries can be deleted; returning true consumes the long press in every
        // case, so no item click follows.
        gridView.setOnItemLongClickListener((parent, itemView, position, id) -> {
            // if deletable, remove
            Favorite favorite = websiteItems.get(position);
            if (favorite.userAdd) {
                pendingDeleteIndex = position;
                showDeleteDialog();
            }
            return true;
        });

    }

    /**
     * The dialog cannot be dismissed by back or by touching outside, so it ends only through
     * Cancel or OK.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.website_del_dialog_title));
        builder.setMessage(getString(R.string.website_del_dialog_content));
        builder.setNegativeButton(getString(R.string.device_add_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.device_add_ok), (dialog, which) -> {
            // The entry is removed from the grid model by position, and from the store by name, so
            // every stored favorite with that name is affected as removeFavorite decides.
            Favorite favorite = websiteItems.get(pendingDeleteIndex);
            websiteItems.remove(pendingDeleteIndex);
            favoriteStore.removeFavorite(favorite.name);
            adapter.notifyDataSetChanged();
        });
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Every cast from this screen, whether a parsed list, a quick link or a local file, goes
     * through this one "play" packet.
     */
    private void sendPlayList(List<PlayData> playList) {
        SendPacketModel packetModel = new SendPacketModel();
        packetModel.setComKey("play");
        packetModel.setPlayDataList(playList);
        SendPacketService.start(getActivity(), packetModel);
    }

    /**
     * ListLoadCallback holds this fragment, so extractor results are routed back to it.
     */
    private void initWebClient() {
        this.parseCallback = new ListLoadCallback(this);
    }

    // tell the handler whether a video was parsed and whether this site is parsed in a loop
    void sendParseMessage(boolean success) {

        // Message what 8 carries arg1 1 for a successful parse and 0 otherwise, and arg2 1 when
        // currentUrl matches R.array.loop_parse_website; a null currentUrl gives arg2 0.
        Message message = new Message();
        message.what = 8;

        if (success) {
            message.arg1 = 1;
        } else {
            message.arg1 = 0;
        }
        // website config
        if (currentUrl != null && AppUtils.containsAnyResource(currentUrl, R.array.loop_parse_website)) {
            message.arg2 = 1;
        } else {
            message.arg2 = 0;
        }

        // Without a handler the message is dropped and nobody learns of the result.
        if (null != handler) {
            handler.sendMessage(message);
        }
    }

    /**
     * The MIME filter for the picker intent; it returns null for an unknown type.
     */
    private String getMimeType(int type) {
        String contentType = null;
        switch (type) {
            case REQ_PICK_IMAGE:                    // image
                contentType = "image/*";
                break;
            case REQ_PICK_VIDEO:                    // video
                contentType = "video/*";
                break;
            case REQ_PICK_AUDIO:                    // audio
                contentType = "audio/*";
                break;
            default:
                Logger.error(TAG, "getContentTypeStr failed! type=" + type);
                break;
        }

        return contentType;
    }

    /**
     * Builds a single-item list whose URL points to this device's IP on port 18085, with the type
     * and MediaStore id as arguments; the id also serves as the display name.
     */
    private void castFile(int type, String mediaId) {
        PlayData data = new PlayData();
        data.mType = type;
        data.mName = mediaId;
        data.mUrl = AppUtils.buildUrl(AppUtils.getLocalIp(getActivity()), 18085,
                data.mType, mediaId);

        List<PlayData> playList = new ArrayList<PlayData>();
        playList.add(data);
        sendPlayList(playList);
    }

    public void setBottomVisibility(int visible) {
        if (hidden) {
            bottomLayout.setVisibility(visible);
        } else {
            bottomLayout.setVisibility(visible);
        }
    }

    /**
     * MediaStore content URI for the type; used both for the picker intent and for the id lookup,
     * so both refer to the same table.
     */
    private Uri getContentUri(int type) {
        Uri contentUri = null;
        switch (type) {
            case REQ_PICK_IMAGE:                    // image
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case REQ_PICK_VIDEO:                    // video
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case REQ_PICK_AUDIO:                    // audio
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                Logger.error(TAG, "getContentUri failed! type=" + type);
                break;
        }
        return contentUri;
    }

    /**
     * Last duration from the player, kept so onStopTrackingTouch can turn a bar percentage back
     * into a time.
     */
    private long duration;

    /**
     * Updates both labels and the 0-100 bar. When either value is 0 or less, the position label
     * shows 0 and the bar resets, which avoids dividing by zero.
     */
    public void updatePlaybackState(PlayerStatus playerState) {
        duration = playerState.getDuration();
        long current = playerState.getPosition();
        totalTime.setText(AppUtils.formatDuration(duration));
        if (current <= 0 || duration <= 0) {
            currentTime.setText(AppUtils.formatDuration(0));
            progressSeek.setProgress(0);
        } else {
            currentTime.setText(AppUtils.formatDuration(current));
            // Multiplying before dividing keeps precision: current 30000 and duration 120000 give
            // 3000000 / 120000 = 25.
            int progress = (int) (current * 100 / duration);
            progressSeek.setProgress(progress);
        }
    }

    /**
     * Returns true when the back press was handled here. One page past the blank home entry, back
     * returns to the grid; otherwise WebView history is used; with no history left but a page
     * still shown, the grid returns; only at the grid is false returned.
     */
    public boolean handleBack(KeyEvent event) {
        WebBackForwardList list = webView.copyBackForwardList();
        // Index 0 is the oldest history entry; it can be null when the history is empty, which the
        // check covers.
        WebHistoryItem item = list.getItemAtIndex(0);
        // first page after the blank home page: go back to the website grid
        if (item != null && item.getOriginalUrl() != null && item.getOriginalUrl().equals(BASE64_CONSTANT)
                && list.getCurrentIndex() == 1) {
            gridView.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL("", "",
                    "text/html", "utf-8", null);
            showingHome = true;
            setToolbarVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            atHome = true;
            return true;
        } else {
            // Going back within the WebView keeps the grid hidden.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else if (!atHome) {
                gridView.setVisibility(View.VISIBLE);
                webView.loadDataWithBaseURL("", "",
                        "text/html", "utf-8", null);
                showingHome = true;
                setToolbarVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                atHome = true;
                return true;
            }
        }
        // false lets the host activity apply its own back behaviour.
        return false;
    }

    /**
     * castButton is null until initViews has run, so calls made before the view exists are
     * ignored.
     */
    @SuppressLint("RestrictedApi")
    public void setCastButtonVisible(boolean visible) {
        if (castButton != null) {
            if (visible) {
                castButton.setVisibility(View.VISIBLE);
            } else {
                castButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * apply default webSetting
     *
     * @param webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        // Enables JavaScript, DOM storage, caching and zoom for the browsing WebView. The bridge
        // name parse_video_url must match the window.parse_video_url object used by the injected
        // script in runParseScript.
        webView.resumeTimers();                                               // resume paused JavaScript
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();

        webView.buildLayer();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);                                  // enable JavaScript
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);

        settings.setBlockNetworkImage(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // auto adjust size
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setLoadWithOverviewMode(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSavePassword(true);                                       // save password
        settings.setSaveFormData(true);                                       // save form data;
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);          // high first render;

        settings.supportMultipleWindows();
        settings.setNeedInitialFocus(true);                                  // focus web new page

        settings.setJavaScriptCanOpenWindowsAutomatically(true); //JS open window
        settings.setLoadsImagesAutomatically(true);                          // load image auto
        settings.setDefaultTextEncodingName("utf-8");                        // encode
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        webView.requestFocusFromTouch();
        // Each call adds a new bridge object, so this should run once per WebView.
        webView.addJavascriptInterface(new VideoUrlBridge(), "parse_video_url");
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new PageLoadWebViewClient(this));
    }

    /**
     * Values under 100 show the bar at that value, for example 40; 100 or more hide it.
     */
    public void setLoadProgress(int newProgress) {                           // set load progress
        if (newProgress < 100) {
            progressBar.setVisibility(View.VISIBLE); // set visible
            progressBar.setProgress(newProgress);
        } else {                                                           // load to 100%
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * set the argument passed to parseIVIVideoUrl by {@link #runParseScript()}.
     */
    public void setVideoUrl(String url) {
        this.pendingVideoUrl = url;
    }

    /**
     * Reads the DATA column of the picked URI's first row; a null cursor or an empty result throws
     * inside the try and gives null.
     */
    private String getPathFromIntent(Intent intent) {
        String path = null;
        Cursor cursor = null;
        try {
            Uri uri = intent.getData();                                            // get data
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor =
                    getActivity().getContentResolver().query(uri, proj, null, null, null);
            // The column name from the images table is used for any media type; the DATA column
            // shares that name across the MediaStore tables.
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // query complete
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /***
     * look up the media id of the file at the given path
     *
     * @param type
     * @param path
     * @return
     */
    private String queryMediaId(int type, String path) {
        // Finds the row whose DATA column equals the file path in the table for this type and
        // returns its _ID as a string. For type 2 the projection is Video _ID and DATA, and the
        // selection compares DATA.
        String mediaId = null;
        Uri contentUri = getContentUri(type);
        String[] projection = getProjection(type);
        Cursor cursor = null;
        try {
            String selection = projection[1] + "=?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = path;
            cursor =
                    getActivity().getContentResolver().query(contentUri,
                            projection, selection, selectionArgs, null);
            int columnIndex = cursor.getColumnIndex(projection[0]);
            cursor.moveToFirst();
            // With no matching row moveToFirst fails and getString throws; the catch then returns
            // null, and onActivityResult sends nothing.
            mediaId = cursor.getString(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaId;
    }

    // load the website list
    public void loadWebsites(boolean isInit, boolean openList) {
        // Rebuilds the grid asynchronously from WebListTask results. The spinner shows only when
        // openList is true and is hidden when the result arrives.
        if (openList) {
            listProgress.setVisibility(View.VISIBLE);
        }
        WebListTask task = new WebListTask(getActivity(), "", isInit);
        task.setOnFinishListener(data -> {
            // Every finish rebuilds from scratch, so overlapping calls do not duplicate entries as
            // long as their callbacks run one at a time.
            if (null != websiteItems) {
                websiteItems.clear();
            }
            StringBuilder sb = new StringBuilder();
            // A null or empty result still leaves the fixed tiles and stored favorites in the
            // grid.
            if (null != data && data.getModels().size() > 0) {
                for (WebModel model : data.getModels()) {
                    Favorite item = new Favorite();
                    item.name = model.getTitle();
                    item.iconType = AppUtils.getResourceId(model.getIcon(), "mipmap", R.mipmap.web_favorite);
                    item.url = model.getUrl();
                    item.userAdd = false;
                    sb.append(item.url);
                    sb.append(",");
                    websiteItems.add(item);
                }
            }

            Favorite image = new Favorite();
            image.name = "Image";
            image.iconType = AppUtils.getResourceId("web_image", "mipmap", R.mipmap.web_favorite);
            image.url = "Image";
            image.userAdd = false;

            Favorite video = new Favorite();
            video.name = "Video";
            video.iconType = AppUtils.getResourceId("web_video", "mipmap", R.mipmap.web_favorite);
            video.url = "Video";
            video.userAdd = false;

            Favorite item = new Favorite();
            item.name = "Quick-Link";
            item.iconType = AppUtils.getResourceId("web_quick_link", "mipmap", R.mipmap.web_favorite);
            item.url = "Quick-Link";
            item.userAdd = false;
            // The fixed tiles come right after the server entries in this order: Quick-Link,
            // Image, Video. Their url values are the names the click handler switches on.
            websiteItems.add(item);
            websiteItems.add(image);
            websiteItems.add(video);

            // Stored favorites come last, so their positions shift whenever the server list
            // changes length.
            List<Favorite> favorites = favoriteStore.getFavorites();
            websiteItems.addAll(favorites);
            // INVISIBLE, not GONE, keeps the spinner's space in the layout.
            if (listProgress.getVisibility() == View.VISIBLE) {
                listProgress.setVisibility(View.INVISIBLE);
            }
            if (websiteItems != null && websiteItems.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        });

        task.execute();
    }

    /**
     * Adapter over the outer websiteItems list, read live, so notifyDataSetChanged must follow
     * every change to that list.
     */
    public class WebItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public WebItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return websiteItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            return position < 0 || position >= websiteItems.size() ?
                    null : websiteItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // item view is null
            if (convertView == null) {
                // New views are inflated only when none can be recycled, and the holder stored in
                // the tag saves repeated findViewById calls.
                convertView = inflater.inflate(R.layout.grid_item, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.web_item_icon);
                holder.name = convertView.findViewById(R.id.web_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // user favorite item
            if (websiteItems.get(position).userAdd) {
                // User-added entries always show the generic favorite icon; the others load the
                // resource id stored in iconType.
                Glide.with(getActivity()).load(R.mipmap.web_favorite).into(holder.icon);
                holder.name.setSelected(true);

            } else {
                Glide.with(getActivity()).load(
                        websiteItems.get(position).iconType).into(holder.icon);
            }
            holder.name.setText(websiteItems.get(position).name);

            return convertView;
        }

        /**
         * Holds the two child views of one grid cell.
         */
        class ViewHolder {
            ImageView icon = null;
            TextView name = null;
        }
    }

    /**
     * Saves M3U8 playlist text to app-private storage off the UI thread and builds a one-item list
     * whose URL points at this device on port 18085 with TYPE_M3U8.
     */
    public class M3u8ParseTask extends AsyncTask<JSONObject, String, ArrayList<VideoModel>> {

        @Override
        protected ArrayList<VideoModel> doInBackground(JSONObject... params) {

            ArrayList<VideoModel> returnVideoList = new ArrayList<VideoModel>();
            try {
                // The playlist text is the first entry of URL, not the M3U8 key; a missing HEADER
                // or URL key ends in the catch.
                JSONObject object = params[0];

                String header = object.getString("HEADER");
                JSONArray array = object.getJSONArray("URL");
                String m3u8Text = (String) array.get(0);

                // openFileOutput accepts only a bare name with no path separator, which this
                // relative file name satisfies.
                File file = new File("local_m3u8.m3u8");
                FileOutputStream outPutStream = MyApplication.getAppContext().openFileOutput(file.getPath(), Context.MODE_PRIVATE);
                ByteArrayInputStream inPutStream = new ByteArrayInputStream(m3u8Text.getBytes());

                // The buffer is the size of the whole text, so one read copies everything; the
                // loop ends when read returns -1, or at once for empty text, where read returns 0.
                byte[] buffer = new byte[m3u8Text.getBytes().length];
                int len = inPutStream.read(buffer);
                while (len > 0) {
                    outPutStream.write(buffer, 0, len);
                    len = inPutStream.read(buffer);
                }
                inPutStream.close();
                outPutStream.close();

                // The name is fixed, unlike parseVideoJson, which names the model after HOST.
                VideoModel model = new VideoModel();
                model.rawUrl = currentUrl;
                model.resolution = "720p";
                model.picUrl = null;
                if (null != header && !"".equals(header)) {
                    model.header = header;
                }
                model.name = "MeeCast";
                model.extension = "mp4";
                // The path argument is file.getAbsolutePath() of the relative File above.
                model.realUrl = AppUtils.buildUrl(AppUtils.getLocalIp(
                        getActivity()), 18085, PlayData.TYPE_M3U8, file.getAbsolutePath());
                returnVideoList.add(model);

            } catch (Exception exp) {
                exp.printStackTrace();
                // reported as no result: onPostExecute keeps the playlist
                returnVideoList = null;
            }

            return returnVideoList;
        }

        /**
         * Runs on the UI thread, so playList is replaced there before the success message is sent.
         */
        @Override
        protected void onPostExecute(ArrayList<VideoModel> videoModelArrayList) {
            if (videoModelArrayList != null) {
                playList = videoModelArrayList;
                sendParseMessage(true);
            }
        }
    }

    /**
     * Works only when parseWebView exists and currentUrl matches R.array.load_js_contains. It sets
     * window.mycookie to the current time in milliseconds, calls the bridge with pendingVideoUrl
     * as the argument, then posts what 9 after 2000 ms.
     */
    public void runParseScript() {
        if (parseWebView != null && AppUtils.containsAnyResource(currentUrl, R.array.load_js_contains)) {
            long mycookie = System.currentTimeMillis();
            parseWebView.loadUrl("javascript:" + "window.mycookie=" + mycookie);
            // pendingVideoUrl is inserted as raw code, so its value is evaluated as JavaScript;
            // the bridge then gets the resulting value as a string.
            parseWebView.loadUrl("javascript:window.parse_video_url.parseIVIVideoUrl(" + pendingVideoUrl + ")");
            // parse again after 2 seconds.
            handler.sendEmptyMessageDelayed(9, 2000);
        }
    }
}
