package app.dlna.cast.listener;

import hessian.Qimo;

/**
 * Result of a VPlay ("dash") request: the completed video, or an error code.
 */
public interface DashListener {
    void onSuccess(Qimo video);

    void onFailed(String errorCode);
}
