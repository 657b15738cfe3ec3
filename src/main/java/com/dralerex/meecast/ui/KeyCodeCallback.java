package com.dralerex.meecast.ui;

/**
 * Callback carrying a single remote key code.
 */
public interface KeyCodeCallback {

    void onKeyCode(int keyCode);

}
