/*
 * Singleton that queues cast URL and rate lookups as background jobs. Each public method wraps the
 * video in a Runnable task and posts it through JobManagerUtils. The task then reads this
 * instance's fetcher fields, so results arrive through the RateCallback or the shared data stores
 * rather than as return values.
 */
package app.dlna.url;

import androidx.annotation.NonNull;

import hessian.Qimo;

import org.velreren.basecore.jobquequ.JobManagerUtils;

import cast.util.DlnaLog;

public class CastRequestProcessor {
    private static final String TAG = "l";

    final LiveUrlProvider dataCenter = LiveUrlProvider.getInstance();
    final DlnaUrlFetcher urlProcessor = new DlnaUrlFetcher();
    final DlnaRateFetcher dashRequest = new DlnaRateFetcher();

    private CastRequestProcessor() {
    }

    public static CastRequestProcessor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class defers building the singleton until getInstance first runs, and class
     * initialization makes that happen only once.
     */
    private static class InstanceHolder {
        static CastRequestProcessor instance = new CastRequestProcessor();
    }


    /**
     * 更新播放地址
     */
    public void getUrlAndUpdateDataCenter(@NonNull Qimo videos, boolean fromDlna, RateCallback rateCallback) {
        DlnaLog.logDebug(TAG, " getUrlOfVideoAndUpdateDataCenter # ,video is : ", videos);
        JobManagerUtils.post(new UrlFetchTask(this, videos, rateCallback, fromDlna),
                502,
                0L, "", "CastRequestProcessor.getUrlOfVideoAndUpdateDataCenter");
    }

    /**
     * 更新rate地址
     */
    public void getRatesAndUpdateDataCenter(@NonNull Qimo videos) {
        JobManagerUtils.post(new RatesFetchTask(this, videos),
                502,
                0L, "", "CastRequestProcessor.getRatesOfVideoAndUpdateDataCenter");
    }
}
