/*
 * Thin static wrappers over the default EventBus: subscribers registered here receive events
 * posted here until they unregister.
 */
package com.dralerex.meecast.common;

public class BusHelper {

    public static void register(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
