/*
 * Result holder with a success flag, a message and a list of WebModel entries. Only the list can
 * be read back here, and it is stored and returned by reference.
 */
package com.dralerex.meecast.client;

import java.util.List;

public class WebResponseModel {
    private boolean isSuccessful;

    private String message;

    private List<WebModel> models;

    public void setSuccessful(boolean successful) {
        isSuccessful = successful;
    }

    @Override
    public String toString() {
        return "WebResponseModel{" +
                "isSuccessful=" + isSuccessful +
                ", message='" + message + '\'' +
                ", models=" + models +
                '}';
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<WebModel> getModels() {
        return models;
    }

    public void setModels(List<WebModel> models) {
        this.models = models;
    }
}
