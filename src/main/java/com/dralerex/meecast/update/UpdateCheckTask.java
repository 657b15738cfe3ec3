/*
 * Fetches the update description XML from AppConfig.getUpdateXmlUrl() on an AsyncTask background
 * thread, saves it as update.xml in the app's private files directory and parses it with dom4j
 * into an UpdateInfo. A parsed result goes to the listener as the UpdateInfo's JSON text with
 * success true; when a listener is set, every other outcome ends in one call with success false
 * and no text. Up to three attempts are made. A non-200 status or any exception uses one up, but
 * once a 200 response has been saved, a failed parse ends the loop without another request.
 */
package com.dralerex.meecast.update;

import android.content.Context;
import android.os.AsyncTask;

import com.dralerex.meecast.common.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import app.config.AppConfig;

public class UpdateCheckTask extends AsyncTask {
    private Context context = null;
    private UpdateCheckListener listener = null;
    private File updateXmlFile = null;

    public UpdateCheckTask(Context context, UpdateCheckListener listener) {
        this.context = context;
        this.listener = listener;
        // openFileOutput resolves this name inside getFilesDir(), the same file parseUpdateXml
        // reads.
        updateXmlFile = new File("update.xml");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        int try_times = 0;
        while (try_times < 3) {
            try {
                org.apache.http.client.methods.HttpGet request = new org.apache.http.client.methods.HttpGet(AppConfig.getUpdateXmlUrl());
                org.apache.http.params.BasicHttpParams httpParams = new org.apache.http.params.BasicHttpParams();
                org.apache.http.params.HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
                org.apache.http.params.HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                // Waits at most 1000 ms for a pooled connection, 6000 ms to connect and 3000 ms
                // between bytes read.
                org.apache.http.conn.params.ConnManagerParams.setTimeout(httpParams, 1000L);
                org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000);
                org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, 3 * 1000);
                // A new DefaultHttpClient is built on each attempt, so no connection is reused
                // across retries.
                HttpResponse response = new org.apache.http.impl.client.DefaultHttpClient(httpParams).execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] bt = new byte[10 * 1024];
                    int size;

                    //if exists already, delete
                    if (updateXmlFile.isFile() && updateXmlFile.exists()) {
                        updateXmlFile.delete();
                    }
                    //download update file
                    FileOutputStream out = context.openFileOutput(updateXmlFile.getPath(), Context.MODE_PRIVATE);
                    InputStream in = null;
                    try {
                        in = response.getEntity().getContent();
                        size = in.read(bt);
                        while (size > 0) {
                            out.write(bt, 0, size);
                            size = in.read(bt);
                        }
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        out.close();
                    }
                    // Parsing runs only after both streams are closed, so it sees the complete
                    // file.
                    boolean parseSuccessed = parseUpdateXml();
                    if (parseSuccessed) {
                        return null;
                    }
                    // A saved but unparsable file is not fetched again: the break leads straight
                    // to the failure report.
                    break;
                }
                // A non-200 status counts as a failed attempt, with no delay before the next one.
                try_times++;
            } catch (Exception e) {
                try_times++;
                e.printStackTrace();
            }
        }

        if (listener != null) {
            listener.onCheckResult(0, false, null);
        }

        return null;
    }

    /**
     * parse update.xml
     *
     * @return true if the parsed result was handed to the listener
     */
    private boolean parseUpdateXml() {
        final UpdateInfo info = new UpdateInfo();
        File updateFile = new File(context.getFilesDir() + File.separator + "update.xml");
        if (!updateFile.exists() || !updateFile.isFile()) {
            return false;
        }

        SAXReader reader = new SAXReader();
        // do not resolve external entities of the downloaded file
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity or DTD reference resolves to an empty source, so parsing
                // never loads other files or URLs named in the document.
                return new InputSource(new StringReader(""));
            }
        });

        boolean parseSuccessed = false;
        try {
            Document doc = reader.read(updateFile);
            Element root = doc.getRootElement();
            // Only direct children of the root are read, and the root's own name is not checked,
            // e.g. a root holding <VerCode>13</VerCode> sets verCode to 13.
            List<Element> versions = root.elements();

            if (versions != null && versions.size() > 0) {
                for (Element version : versions) {
                    // Unknown element names are skipped, and a repeated name keeps its last value.
                    switch (version.getName()) {
                        case "VerName":
                            info.setVerName(version.getText());
                            break;
                        case "VerCode":
                            // A non-numeric VerCode throws NumberFormatException, caught below, so
                            // the whole parse returns false.
                            info.setVerCode(Integer.parseInt(version.getText()));
                            break;
                        case "Message":
                            info.setMessage(version.getText());
                            break;
                        case "URL":
                            info.setUrl(version.getText());
                            break;
                        case "MD5":
                            info.setMd5(version.getText());
                            break;
                        case "SilentUpgrade":
                            // parseBoolean gives true only for "true" in any letter case; "1" or
                            // "yes" give false.
                            info.setSilentUpgrade(Boolean.parseBoolean(version.getText()));
                            break;
                        case "Force":
                            info.setForce(Boolean.parseBoolean(version.getText()));
                            break;
                    }
                }
            } else {
                Logger.error("OnlineUpgradeCheckTask", "update.xml has error!");
            }

            // An empty root also reaches here, handing over an UpdateInfo with default values,
            // verCode 0.
            if (listener != null) {
                listener.onCheckResult(0, true, info.toString());
                parseSuccessed = true;
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return parseSuccessed;
    }
}
