// Stand-in for the host app's module endpoint base: one process here, so host-process calls go to the module itself.
package org.velreren.video.module.icommunication;

public abstract class BaseCommunication<T> implements ICommunication<T> {
    @Override
    public <V> V getDataFromHostProcessModule(T bean) {
        return getDataFromModule(bean);
    }

    @Override
    public void sendDataToModule(T bean) {
        sendDataToModule(bean, null);
    }

    @Override
    public void sendDataToHostProcessModule(T bean) {
        sendDataToModule(bean);
    }
}
