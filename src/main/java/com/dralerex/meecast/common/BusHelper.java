package com.dralerex.meecast.common;

public class BusHelper {

    /**
     * Static shortcuts that register, unregister and post through the event bus.
     */
    public static void register(Object subscriber) {
        org.greenrobot.eventbus.e_2.a().a(subscriber);
    }

    public static void unregister(Object subscriber) {
        org.greenrobot.eventbus.e_2.a().b(subscriber);
    }

    public static void post(Object event) {
        org.greenrobot.eventbus.e_2.a().c(event);
    }
}
