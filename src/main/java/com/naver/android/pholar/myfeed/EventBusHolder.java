/*
 * Holds one process-wide EventBus, built when getInstance first loads InstanceHolder; FeedAdapter
 * registers on it to receive its click events.
 */
package com.naver.android.pholar.myfeed;

public class EventBusHolder {

    private de.greenrobot.event.EventBus bus;

    private static class InstanceHolder {
        private static final EventBusHolder instance = new EventBusHolder();
    }

    public static EventBusHolder getInstance() {
        return InstanceHolder.instance;
    }

    private EventBusHolder() {
        bus = new de.greenrobot.event.EventBus();
    }

    public de.greenrobot.event.EventBus getBus() {
        return bus;
    }
}
