// Stand-in for the host app's base of events carried on its global event bus.
package org.velreren.video.module.message.exbean;

public class BaseEventBusMessageEvent<T> {
}
