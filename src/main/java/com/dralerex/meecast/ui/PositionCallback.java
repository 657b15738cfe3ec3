package com.dralerex.meecast.ui;

/**
 * Callback carrying a single int position.
 */
public interface PositionCallback {

    void onPosition(int position);

}
