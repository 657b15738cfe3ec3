/*
 * Mutable entry holding a title, url, icon, customer id and serial number; compareTo orders
 * entries by serial number.
 */
package com.dralerex.meecast.client;

public class WebModel implements Comparable<WebModel> {
    private String title;

    private String url;

    private String icon;

    private String customerId;

    /**
     * Kept as a String even though it drives ordering, which affects how compareTo ranks values.
     */
    private String serialNum;

    public String getCustomerId() {
        return customerId;
    }

    public String getIcon() {
        return icon;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "WebModel{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", customerId='" + customerId + '\'' +
                ", serialNum=" + serialNum +
                '}';
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int compareTo(WebModel o) {
        // Compares serial numbers as strings, so the order is lexicographic, e.g. "10" sorts
        // before "9". A null serialNum on either side throws NullPointerException.
        return this.serialNum.compareTo(o.serialNum);
    }
}
