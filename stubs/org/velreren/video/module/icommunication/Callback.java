// Stand-in for the host app's asynchronous module reply.
package org.velreren.video.module.icommunication;

public abstract class Callback<V> {
    public abstract void onSuccess(V result);

    public abstract void onFail(Object error);
}
