/*
 * Callback contract for URL fetches: it receives either a ready video or an error message.
 */
package app.dlna.url;

import hessian.Qimo;

public abstract class RateCallback {
    public abstract void onVideoReady(Qimo qimo);
    public abstract void onError(String msg);
}
