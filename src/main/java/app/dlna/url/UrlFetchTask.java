/*
 * Job that routes a URL lookup by content type. A ctype of "3" goes to the live provider; anything
 * else, including a null ctype, goes to the shared DLNA URL fetcher after its live and cache flags
 * are turned off. The notify flag is the caller's fromDlna value.
 */
package app.dlna.url;

import hessian.Qimo;

class UrlFetchTask implements Runnable {
    final CastRequestProcessor owner;
    final Qimo qimo;
    final RateCallback callback;
    final boolean notifyFlag;

    UrlFetchTask(CastRequestProcessor owner, Qimo qimo, RateCallback callback, boolean notifyFlag) {
        this.owner = owner;
        this.qimo = qimo;
        this.callback = callback;
        this.notifyFlag = notifyFlag;
    }

    @Override
    public void run() {
        if (!"3".equals(qimo.getCtype())) {
            //点播
            owner.urlProcessor.setLive(false);
            owner.urlProcessor.setUseCache(false);
            String fromPingback = "";
            owner.urlProcessor.getDlnaVideoUrl(qimo, callback, false, fromPingback, notifyFlag);
        } else {
            //直播
            owner.dataCenter.getLiveVideoUrl(qimo, callback);
        }
    }
}
