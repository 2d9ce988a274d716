// Stand-in for the host app's null-object module: answers nothing, ignores what it is sent.
package org.velreren.video.module.icommunication;

public class EmptyCommunication<T> extends BaseCommunication<T> {
    @Override
    public <V> V getDataFromModule(T bean) {
        return null;
    }

    @Override
    public <V> void sendDataToModule(T bean, Callback<V> callback) {
    }
}
