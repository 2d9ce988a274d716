// Stand-in for the host app's process-local event bus over greenrobot EventBus.
package org.velreren.basecore.eventbus;

import org.greenrobot.eventbus.EventBus;

public class MessageEventBusManager {
    private static final MessageEventBusManager INSTANCE = new MessageEventBusManager();
    private final EventBus bus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    public static MessageEventBusManager getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
