/*
 * Mutable record describing one device: address, display name, order, svn and type numbers, a raw
 * id byte array, a show flag, model and customer id. Setters store values as given and getters
 * return them unchanged.
 */
package com.dralerex.meecast.client;

import java.util.Arrays;

public class DeviceModel {
    private String ip;
    private String name;
    /**
     * These three numeric fields are boxed Integers, so they read null until set, and unboxing an
     * unset one into an int throws NullPointerException.
     */
    private Integer orderId;
    private Integer svnId;
    private Integer type;
    /**
     * The array is kept by reference: setBoxId stores the caller's array and getBoxId hands back
     * that same array, so writes through either side change this object.
     */
    private byte[] boxId;
    private boolean show;
    private String boxModel;
    private String customerId;

    public void setBoxModel(String boxModel) {
        this.boxModel = boxModel;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public Integer getSvnId() {
        return svnId;
    }

    public Integer getType() {
        return type;
    }

    public boolean isShow() {
        return show;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the id bytes as signed values, e.g. [1, -2], instead of the
        // array's identity hash.
        return "DeviceModel{" +
                "ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                ", boxModel='" + boxModel + '\'' +
                ", customerId='" + customerId + '\'' +
                ", orderId=" + orderId +
                ", type=" + type +
                ", svnId=" + svnId +
                ", boxId=" + Arrays.toString(boxId) +
                ", isShow=" + show +
                '}';
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getBoxModel() {
        return boxModel;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getBoxId() {
        return boxId;
    }

    public void setSvnId(Integer svnId) {
        this.svnId = svnId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setBoxId(byte[] boxId) {
        this.boxId = boxId;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
