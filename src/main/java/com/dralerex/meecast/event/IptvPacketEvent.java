/*
 * Holds the values for one IPTV packet: an action code, stbMaxSize and stbCurrentSize, maxNameSize
 * and maxUrlSize, and a list of IptvModel entries. Setters store values as given with no checks,
 * and every int field stays 0 until it is set.
 */
package com.dralerex.meecast.event;

import com.dralerex.meecast.client.IptvModel;

import java.util.List;

public class IptvPacketEvent {
    private int action;

    private int stbMaxSize;

    private int stbCurrentSize;

    private int maxNameSize;

    private int maxUrlSize;

    /**
     * The list is kept by reference, so changes made through the caller's list show up in
     * getModels and toString.
     */
    private List<IptvModel> models;

    public int getAction() {
        return action;
    }

    public int getMaxNameSize() {
        return maxNameSize;
    }

    public int getMaxUrlSize() {
        return maxUrlSize;
    }

    public void setStbCurrentSize(int stbCurrentSize) {
        this.stbCurrentSize = stbCurrentSize;
    }

    public int getStbMaxSize() {
        return stbMaxSize;
    }

    @Override
    public String toString() {
        // Prints null for models when no list has been set.
        return "IptvPacketEvent{" +
                "action=" + action +
                ", stbMaxSize=" + stbMaxSize +
                ", stbCurrentSize=" + stbCurrentSize +
                ", maxNameSize=" + maxNameSize +
                ", maxUrlSize=" + maxUrlSize +
                ", models=" + models +
                '}';
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setMaxNameSize(int maxNameSize) {
        this.maxNameSize = maxNameSize;
    }

    public void setMaxUrlSize(int maxUrlSize) {
        this.maxUrlSize = maxUrlSize;
    }

    public List<IptvModel> getModels() {
        return models;
    }

    public void setStbMaxSize(int stbMaxSize) {
        this.stbMaxSize = stbMaxSize;
    }

    public void setModels(List<IptvModel> models) {
        this.models = models;
    }
}
