/*
 * Receives an asynchronous OkHttp download, writes the body into an app-private file and reports
 * to the manager's handler through Message codes: 0 for failure, 1 for progress with a percent,
 * and 2 for completion with the File. It runs on an OkHttp worker thread, so every result travels
 * as a message. Reading, writing and closing all happen in onResponse, and any exception there,
 * including a non-success status, produces code 0.
 */
package com.dralerex.meecast.common;

import android.content.Context;
import android.os.Message;

import com.dralerex.meecast.MyApplication;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载处理器
 */
class DownloadCallback implements Callback {

    /**
     * 管理器
     */
    final DownloadManager manager;
    /**
     * 内容地址
     */
    final String url;

    DownloadCallback(DownloadManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // 失败了，也要通知下去
        Message message = Message.obtain();
        message.what = 0;
        // Code 0 is handled by DownloadHandler on its own thread. The listener is never called
        // directly from here.
        manager.handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response response) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            if (!response.isSuccessful()) {
                // an error page is not the file: report the failure, as the catch below does
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            long sum = 0;
            // The file is named after the last path segment of the url and saved in app-private
            // storage. openFileOutput rejects a name containing a path separator, and that
            // exception lands in the catch as a failure.
            File file = new File(AppUtils.getFileName(url));
            fos = MyApplication.getAppContext().openFileOutput(file.getPath(), Context.MODE_PRIVATE);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Percent of bytes received so far, for example 1024 of 4096 gives 25, and 0 while
                // the length is unknown (-1). One progress message is sent for each read of up to
                // 2048 bytes.
                int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                // 下载中
                Message message = Message.obtain();
                message.what = 1;
                message.obj = progress;
                manager.handler.sendMessage(message);
            }
            fos.flush();
            // 下载完成
            Message message = Message.obtain();
            message.what = 2;
            // The File carries only the bare name, not the full path of the private file.
            message.obj = file;
            manager.handler.sendMessage(message);
        } catch (Exception e) {
            Logger.error("===========", e.toString());
            // 失败了，也要通知下去
            Message message = Message.obtain();
            message.what = 0;
            manager.handler.sendMessage(message);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
