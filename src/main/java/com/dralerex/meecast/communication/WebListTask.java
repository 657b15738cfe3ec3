/*
 * Builds the customer's website list on a background thread and hands it to a listener. When
 * fetchOnline is set, it downloads the XML list over HTTP into the app's private files, making up
 * to three attempts, and then always reads the stored file back. Reading keeps only the website
 * items whose customer id contains one of the comma-separated tags from preferences, and sorts
 * them by numeric serial. The retry counter and success flag are shared by the download and read
 * paths, and their final state goes into the response passed to onFinish.
 */
package com.dralerex.meecast.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.client.WebModel;
import com.dralerex.meecast.client.WebResponseModel;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.Logger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class WebListTask extends AsyncTask<String, String, WebResponseModel> {

    private static final String TAG = "WebListNetworkTask";
    /**
     * Counts failed download attempts across the mutually recursive fetchWebList and loadLocalList
     * calls; reaching 3 stops both from downloading again.
     */
    private int retryCount;
    private OnFinishListener listener;
    /**
     * Result of the latest download attempt only; a list read from an older file can still arrive
     * with this false.
     */
    private boolean success;
    private boolean fetchOnline;

    public WebListTask(Context context, String serverIP, boolean fetchOnline) {
        this.fetchOnline = fetchOnline;
    }

    private List<WebModel> fetchWebList() {
        try {
            String filePath = AppUtils.getFileName("http://www.videohub.example/apk/website/web_list.xml");
            File xmlFile = new File(filePath);
            // Only a 200 response writes the file and leaves the loop; any other status counts as
            // one failed attempt.
            while (retryCount < 3) {
                HttpGet request = new HttpGet("http://www.videohub.example/apk/website/web_list.xml");
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                ConnManagerParams.setTimeout(httpParams, 1000L);
                HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
                HttpConnectionParams.setSoTimeout(httpParams, 3000);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

                HttpResponse httpResponse = httpClient.execute(request);
                int code = httpResponse.getStatusLine().getStatusCode();
                if (code == 200) {
                    // Passes just the file name, so the download lands in getFilesDir(), which is
                    // exactly where loadLocalList looks for it.
                    FileOutputStream fos = MyApplication.getAppContext().openFileOutput(xmlFile.getPath(), Context.MODE_PRIVATE);
                    InputStream inputStream = null;
                    try {
                        inputStream = httpResponse.getEntity().getContent();
                        int len = -1;
                        byte[] buf = new byte[1024 * 10];
                        len = inputStream.read(buf);
                        while (len > 0) {
                            fos.write(buf, 0, len);
                            len = inputStream.read(buf);
                        }
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        fos.close();
                    }
                    success = true;
                    break;
                }
                retryCount++;
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, e.toString());
            success = false;
            retryCount++;
        }
        // The list is always read from disk, so a file saved by an earlier successful download
        // still serves when every attempt fails.
        return loadLocalList();
    }

    private List<WebModel> loadLocalList() {
        List<WebModel> models= new ArrayList<>();
        FileInputStream fis;
        String filePath = MyApplication.getAppContext().getFilesDir() + File.separator + AppUtils.getFileName("http://www.videohub.example/apk/website/web_list.xml");
        File file = new File(filePath);

        try {
            if (file.exists() && file.isFile()) {
                List<String> tagList = loadCustomTags();
                if (tagList != null) {
                    Logger.debug(TAG, tagList.toString());
                }
                // Without any tags the result is empty even when the file exists.
                if ((tagList != null) && (tagList.size() > 0)) {
                    fis = new FileInputStream(file);
                    models.addAll(parseList(fis, tagList));
                    fis.close();
                }
            } else {
                // Trace with no file and no network: each pass through fetchWebList raises
                // retryCount, then returns here. Once it reaches 3, this branch is skipped and an
                // empty list is returned, which ends the recursion.
                if (retryCount < 3) {
                    models = fetchWebList();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return models;
    }

    @Override
    protected WebResponseModel doInBackground(String... params) {
        List<WebModel> models;

        if (fetchOnline && (retryCount < 3)) {
            models = fetchWebList();
        } else {
            models = loadLocalList();
        }

        WebResponseModel responseModel = new WebResponseModel();
        // On the offline path nothing sets success, so it stays false unless an earlier download
        // on this instance succeeded.
        responseModel.setSuccessful(success);
        responseModel.setMessage("");
        responseModel.setModels(models);
        return responseModel;
    }

    @Override
    protected void onPostExecute(WebResponseModel responseModel) {
        if (listener != null) {
            listener.onFinish(responseModel);
            retryCount = 0;
        } else {
            // Thrown on the main thread, so setOnFinishListener must be called before the task is
            // executed.
            throw new NullPointerException("OnFinishListener could not be null");
        }
    }

    /**
     * 根据输入流生成网站列表数据模型类
     *
     * @param inStream 网站列表的输入流
     * @param tags     客户标签
     * @return 由网站列表项对象构成的网站列表
     */
    private List<WebModel> parseList(InputStream inStream, List<String> tags) {
        List<WebModel> webModels = new ArrayList<>();
        // A model that matches several tags is added once per tag, and the set keeps it only once.
        Set<WebModel> modelSet = new HashSet<>();
        SAXReader reader;
        reader = new SAXReader();
        org.dom4j.Document doc;
        Element website;

        try {
            doc = reader.read(inStream);
            Element root = doc.getRootElement();

            website = root.element("website");
            if (website == null) return webModels;

            List<Element> items;

            items = website.elements();
            int item_sz = items.size();

            for (int i = 0; i < item_sz; i++) {
                WebModel webModel = new WebModel();

                Element elem = items.get(i);

                List<Element> data_items = elem.elements();
                // The first five child elements must be, in order: serial, title, url, icon and
                // customer id. An item with fewer children throws IndexOutOfBoundsException, which
                // is not caught here. All spaces and newlines are stripped from each value,
                // including those inside titles.
                webModel.setSerialNum(data_items.get(0).getStringValue()
                        .replace("\n", "").replace(" ", ""));
                webModel.setTitle(data_items.get(1).getStringValue()
                        .replace("\n", "").replace(" ", ""));

                webModel.setUrl(data_items.get(2).getStringValue()
                        .replace("\n", "").replace(" ", ""));

                webModel.setIcon(data_items.get(3).getStringValue()
                        .replace("\n", "").replace(" ", ""));

                webModel.setCustomerId(data_items.get(4).getStringValue()
                        .replace("\n", "").replace(" ", ""));

                int tags_size = tags.size();

                for (int k = 0; k < tags_size; k++) {
                    String temp_customer = tags.get(k).trim();
                    // This is a substring test: tag "ab" matches customer id "xabc". An empty tag,
                    // such as the middle entry of "a,,b", matches every id.
                    if (webModel.getCustomerId().trim()
                            .contains(temp_customer)) {
                        modelSet.add(webModel);
                    }
                }
            }
            // The set has no defined order, so the sort below is what fixes the final order.
            webModels = new ArrayList<>(modelSet);
            Collections.sort(webModels, new NumericOrderComparator(this));
        } catch (DocumentException e) {
            e.printStackTrace();
            Logger.debug(TAG, e.toString());
        }

        return webModels;
    }

    public interface OnFinishListener {
        void onFinish(WebResponseModel responseModel);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    private List<String> loadCustomTags() {
        StringBuilder tags = null;
        String text = (String) AppUtils.getPref(
                "customTags", "");
        if (!TextUtils.isEmpty(text)) {
            tags = new StringBuilder(text);
        }

        if ((tags != null) && (tags.length() > 0)) {
            // String.split drops trailing empty entries: "a,b," gives [a, b]. The returned list is
            // fixed-size.
            return Arrays.asList(tags.toString().split(","));
        }
        // Null, not an empty list, when the preference is missing or empty; callers check for
        // both.
        return null;
    }
}
