/*
 * Singleton that runs HTTP downloads on one shared OkHttp client and delivers their results to a
 * single listener. download stores the listener and enqueues a DownloadCallback, which posts
 * messages to DownloadHandler, which in turn calls the listener. The handler is built with the
 * instance, so the first getInstance call must come from a thread with a Looper.
 */
package com.dralerex.meecast.common;

import android.annotation.SuppressLint;
import android.os.Handler;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;

/**
 * HTTP文件下载管理
 */
public class DownloadManager {

    /**
     * 实例
     */
    private static volatile DownloadManager instance;
    /**
     * 消息处理器
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new DownloadHandler(this);
    /**
     * 请求客户端
     */
    private final OkHttpClient client;
    /**
     * 回调监听
     */
    DownloadListener listener;

    private DownloadManager() {
        client = new OkHttpClient().newBuilder().build();
    }

    /**
     * 清除
     */
    public void release() {
        if (handler != null) {
            // 释放掉handler
            handler.removeCallbacksAndMessages(null);
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * 实例信息
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 下载
     */
    public void download(String url, String path, DownloadListener listener) {
        // Only one listener is kept: a new download replaces it, and later messages from an
        // earlier download reach the new one.
        this.listener = listener;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        client.newCall(request).enqueue(new DownloadCallback(this, url));
    }

    /**
     * 下载回调通知
     */
    public interface DownloadListener {
        /**
         * 请求失败
         */
        void onFailure();

        /**
         * 进度回调
         */
        void onProgress(int progress);

        /**
         * 成功回调
         */
        void onSuccess(File file);
    }

}
