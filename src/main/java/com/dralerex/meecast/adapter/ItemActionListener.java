/*
 * Receives row taps and long presses with position, item, flag and holder.
 */
package com.dralerex.meecast.adapter;

public interface ItemActionListener<T, F> {

    void onItemClick(int pos, T t, int flag, F f);

    void onItemLongClick(int pos, T t, int flag, F f);
}
