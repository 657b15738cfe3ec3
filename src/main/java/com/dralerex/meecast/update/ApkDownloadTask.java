/*
 * Downloads an apk over HTTP into a local file on an AsyncTask background thread, then checks the
 * file's MD5 against an expected value and reports the outcome to a DownloadListener as integer
 * codes. Callers set the URL, path, expected MD5, start offset and listener, then call start(),
 * which runs doInBackground once. An attempt either starts fresh, checking free space and
 * pre-sizing the file, or resumes from offset with an HTTP Range request. Up to three attempts are
 * made, and offset advances with every written block, so a retry after a failed read asks only for
 * the missing bytes. The copy loop and the MD5 loop both read the cancelled flag through a shared
 * lock.
 */
package com.dralerex.meecast.update;

import android.content.Context;
import android.os.AsyncTask;

import com.dralerex.meecast.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class ApkDownloadTask extends AsyncTask {
    private Context context = null;
    private DownloadListener listener = null;
    private String apkPath = null; // local path the apk is saved to
    private String downloadUrl = null; // apk file url in server
    /**
     * Byte position where writing starts; it grows as blocks are written and is reset to 0 after
     * an MD5 mismatch.
     */
    private long offset = 0;
    private boolean cancelled = false;
    private String expectedMd5 = null;
    /**
     * Zero-length array used only as the monitor guarding cancelled, which start() writes on the
     * caller's thread and the loops read on the background thread.
     */
    private byte[] lock = new byte[0];

    public ApkDownloadTask(Context context) {
        this.context = context;
    }

    public void setStartOffset(long offset) {
        this.offset = offset;
    }

    public void setExpectedMd5(String md5) {
        this.expectedMd5 = md5;
    }

    public void setApkPath(String path) {
        this.apkPath = path;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Counts failed attempts, meaning exceptions and non-200 fresh responses; the free-space
        // check breaks out without counting, so status 2 is not sent after status 4.
        int try_times = 0;
        RandomAccessFile outputFile = null;
        HttpURLConnection urlConn = null;
        while (try_times < 3 && !isTaskCancelled()) {
            try {
                URL url = new URL(downloadUrl);
                urlConn = (HttpURLConnection) url.openConnection();
                // The connect timeout grows with each attempt: 3000, 5000 and 7000 ms for tries 0,
                // 1 and 2, while the read timeout stays at 3000 ms.
                urlConn.setConnectTimeout(3 * 1000 + (try_times * 1000 * 2));
                urlConn.setRequestMethod("GET");
                urlConn.setReadTimeout(3 * 1000);
                if (offset > 0) {
                    // resuming: ask for the rest of the file, which is written from offset on
                    urlConn.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                // Only a fresh download checks the response code; the resume path reads whatever
                // body the server sends.
                if (offset == 0) {
                    int code = urlConn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        long download_file_length = urlConn.getContentLength();
                        File root_dir = new File("/data");
                        long free_space = root_dir.getFreeSpace();
                        // Needs more than the content length plus 30 MiB (31,457,280 bytes) free
                        // on /data, e.g. a 20,000,000-byte apk needs over 51,457,280 free bytes.
                        if (free_space <= download_file_length + 30 * 1024 * 1024) {
                            Logger.error("DownloadOTAPackageTask", "No enough space. stop download");
                            Logger.error("DownloadOTAPackageTask", "FreeSpace=" + root_dir.getFreeSpace());
                            Logger.error("DownloadOTAPackageTask", "DownloadFilePath=" + apkPath);
                            Logger.error("DownloadOTAPackageTask", "Download File Size =" + download_file_length);
                            if (listener != null) {
                                // 4: not enough free space
                                listener.onStatusChanged(4);
                            }
                            break;
                        } else {
                            outputFile = new RandomAccessFile(apkPath, "rwd");
                            // Pre-sizes the file to the full length, which also truncates a longer
                            // leftover file from an earlier run.
                            outputFile.setLength(download_file_length);
                            Logger.debug("DownloadOTAPackageTask", "First download " + downloadUrl);
                            Logger.debug("DownloadOTAPackageTask", "File length=" + download_file_length);
                        }
                    } else {
                        Logger.error("DownloadOTAPackageTask", "First download " + downloadUrl);
                        Logger.error("DownloadOTAPackageTask", "HttpURLConnection Response Code =" + code);
                        Logger.error("DownloadOTAPackageTask", "Retry try_times=" + try_times);
                        // continue still runs the finally block, which disconnects before the next
                        // attempt with its longer connect timeout.
                        try_times++;
                        continue;
                    }
                }
                InputStream in = urlConn.getInputStream();
                // On the resume path the file is opened without resizing, so the bytes before
                // offset from the earlier partial download are kept.
                if (outputFile == null) {
                    outputFile = new RandomAccessFile(apkPath, "rwd");
                }

                // Fresh writes start at byte 0; resumed writes continue where the earlier run
                // stopped.
                outputFile.seek(offset);
                byte[] buffer = new byte[10 * 1024];
                int byteCount = 0;
                while ((byteCount = in.read(buffer)) != -1 && !isTaskCancelled()) {
                    outputFile.write(buffer, 0, byteCount);
                    // Advancing offset per block is what lets a retry after an exception send a
                    // Range request from the last written byte.
                    offset += byteCount;
                }
                Logger.debug("DownloadOTAPackageTask", "Download finished");
                outputFile.close();
                in.close();
                String md5 = computeMd5(apkPath);
                // A null digest or a null expected value counts as a mismatch, because
                // equalsIgnoreCase(null) is false; ignoring case lets upper-case hex from the
                // server match.
                boolean wasDownloadSuccess = md5 != null && md5.equalsIgnoreCase(expectedMd5);
                if (listener != null) {
                    Logger.debug("DownloadOTAPackageTask", "=============================================");
                    Logger.debug("DownloadOTAPackageTask", "download finshed!!!!");
                    Logger.debug("DownloadOTAPackageTask", "=============================================");
                    // 1: finished, 8: md5 mismatch
                    listener.onStatusChanged(wasDownloadSuccess ? 1 : 8);
                }

                if (!wasDownloadSuccess) {
                    offset = 0;
                }
                // Returns after the first complete read whatever the MD5 result, so a mismatch is
                // reported as 8 and not retried in this run.
                return null;
            } catch (MalformedURLException e) {
                try_times++;
                e.printStackTrace();
            } catch (Exception e) {
                try_times++;
                e.printStackTrace();
            } finally {
                if (urlConn != null) {
                    urlConn.disconnect();
                }
                if (outputFile != null) {
                    try {
                        outputFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Nulling the handle makes the next attempt open the file again instead of
                    // reusing a closed one.
                    outputFile = null;
                }
            }
        }
        // Status 2 is sent only after three counted failures and only if the task was not
        // cancelled.
        if (try_times >= 3) {
            if (listener != null && !isTaskCancelled()) {
                // 2: download failed
                listener.onStatusChanged(2);
            }
        }

        return null;
    }

    private boolean isTaskCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * An AsyncTask can be executed only once (a second execute throws IllegalStateException), so
     * every download needs a new instance, as AutoUpdateService.startDownload creates.
     */
    public void start() {
        synchronized (lock) {
            this.cancelled = false;
        }
        execute("start");
    }

    /**
     * Hashes the file in 10 KiB blocks and returns lower-case hex, or null on any exception; if
     * cancelled mid-read, the digest covers only the bytes read so far.
     */
    public String computeMd5(String apkPath) {
        StringBuffer buffer = new StringBuffer();
        try {
            FileInputStream in = new FileInputStream(new File(apkPath));
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[10 * 1024];
            int byteCount;
            while ((byteCount = in.read(bytes)) != -1 && !isTaskCancelled()) {
                digest.update(bytes, 0, byteCount);
            }
            in.close();
            byte[] digests = digest.digest();
            for (int i = 0; i < digests.length && !isTaskCancelled(); i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, e.g.
                // byte 0x0a gives 266, "10a", then "0a", so every byte yields exactly two
                // characters.
                buffer.append(Integer.toString((digests[i] & 0xff) + 0x100, 16).substring(1));
            }

            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
