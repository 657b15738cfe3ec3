/*
 * Mutable record of one box: name, ip, connection flag, type, order, svn version, an eight-byte
 * id, model and custom id. Setters store values directly except setBoxId, which copies into a
 * fixed array. The two static code arrays split type values into two groups.
 */
package com.dralerex.meecast.client;

import java.util.Arrays;

public class TVBox {
    // name
    private String boxName = null;
    // ip address
    private String boxIp = null;

    // connected
    private Boolean connected = false;

    // type
    private int type = 0;
    // order
    private int order = 0;
    // svn version
    private int svnVer = 0;
    // box id
    private byte[] boxId = new byte[8];
    // box model
    private String model = null;
    //customID
    private String customId;

    /**
     * Type codes 1-3 and 4-7 form two groups, and the default type 0 is in neither. Both arrays
     * are public and final, but any caller can still change their elements.
     */
    public static final int[] DVB_TYPE_CODES = new int[]{1, 2, 3};

    public static final int[] STB_TYPE_CODES = new int[]{4, 5, 6, 7};

    public TVBox() {
    }

    /**
     * Autoboxes into the Boolean field, which starts as false.
     */
    public void setConnected(boolean isConnected) {
        this.connected = isConnected;
    }

    public String getBoxIp() {
        return boxIp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getCustomId() {
        return customId;
    }

    @Override
    public String toString() {
        return "TVBox{" +
                "mBoxName='" + boxName + '\'' +
                ", mBoxIp='" + boxIp + '\'' +
                ", mConnected=" + connected +
                ", mType=" + type +
                ", mOrder=" + order +
                ", mSvnVer=" + svnVer +
                ", mId=" + Arrays.toString(boxId) +
                ", mModel='" + model + '\'' +
                ", mCustomId='" + customId + '\'' +
                '}';
    }

    public void setBoxName(String name) {
        this.boxName = name;
    }

    public void setBoxIp(String ip) {
        this.boxIp = ip;
    }

    public String getBoxName() {
        return boxName;
    }

    public int getType() {
        return type;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSvnVer(int ver) {
        this.svnVer = ver;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Copies element by element into the existing eight-byte array, but only when id is exactly
     * eight bytes long. A null id or any other length leaves the old id untouched with no error,
     * e.g. a six-byte id is ignored.
     */
    public void setBoxId(byte[] id) {
        if (id != null && id.length == 8) {
            for (int i = 0; i < 8; i++) {
                boxId[i] = id[i];
            }
        }
    }

    /**
     * Returns the internal array itself, so a caller that writes to it changes this box's id.
     */
    public byte[] getBoxId() {
        return boxId;
    }
}
