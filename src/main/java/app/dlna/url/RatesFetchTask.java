/*
 * Job that clears the fetcher's icon flag, then requests rates with no retry flag and no source
 * URL, so tm uses the current time.
 */
package app.dlna.url;

import hessian.Qimo;

class RatesFetchTask implements Runnable {
    final CastRequestProcessor owner;
    final Qimo qimo;

    RatesFetchTask(CastRequestProcessor owner, Qimo qimo) {
        this.owner = owner;
        this.qimo = qimo;
    }

    @Override
    public void run() {
        owner.dashRequest.setFromIcon(false);
        owner.dashRequest.getDlnaVideoRates(qimo, false, "");
    }
}
