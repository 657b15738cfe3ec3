/*
 * Process-wide singleton that holds the app's shared flags (hotspot, running, paused) and a
 * timestamp, read and written through plain getters and setters. Only creation is synchronized,
 * and the fields are not volatile, so a value set on one thread is not guaranteed to be seen at
 * once on another.
 */
package com.dralerex.meecast.common;

public class AppState {

    /**
     * 实例
     */
    static volatile AppState instance;

    /**
     * 是否接入热点
     */
    private boolean hotspot;

    /**
     * 是否处于连接状态
     */
    private boolean running;

    /**
     * 是否暂停状态
     */
    private boolean paused;


    /**
     * 热点开启时间
     */
    private long timestamp;

    /**
     * 获取实例
     */
    public static AppState getInstance() {
        if (instance == null) {
            synchronized (AppState.class) {
                // The second null check under the lock stops two threads that both saw null from
                // creating two instances, and volatile makes the finished object visible to them.
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }

    /**
     * 是否有设备接入上来
     */
    public void setHotspot(boolean value) {
        this.hotspot = value;
    }

    /**
     * 设置暂停状态
     */
    public void setPaused(boolean value) {
        this.paused = value;
    }

    public boolean getHotspot() {
        return hotspot;
    }

    /**
     * 获取连接时间
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 获取启动状态
     */
    public boolean getRunning() {
        return running;
    }

    /**
     * 设置运行状态
     */
    public void setState(boolean value) {
        // 运行状态与暂停状态同时设置
        this.running = value;
        this.paused = value;
    }

    /**
     * 设置运行状态
     */
    public void setRunning(boolean value) {
        this.running = value;
    }

    /**
     * 设置时间戳
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
