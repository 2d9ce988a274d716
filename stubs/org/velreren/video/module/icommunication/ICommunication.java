// Stand-in for the host app's module endpoint interface.
package org.velreren.video.module.icommunication;

public interface ICommunication<T> {
    <V> V getDataFromModule(T bean);

    <V> V getDataFromHostProcessModule(T bean);

    void sendDataToModule(T bean);

    <V> void sendDataToModule(T bean, Callback<V> callback);

    void sendDataToHostProcessModule(T bean);
}
