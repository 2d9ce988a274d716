// Stand-in for the host app's QimoActionOfflineQueryResult: offline-cache query result.
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;

public class QimoActionOfflineQueryResult extends QimoActionBaseResult {
    public static final Creator<QimoActionOfflineQueryResult> CREATOR = new Creator<QimoActionOfflineQueryResult>() {
        public QimoActionOfflineQueryResult createFromParcel(Parcel in) {
            return new QimoActionOfflineQueryResult(in);
        }

        public QimoActionOfflineQueryResult[] newArray(int size) {
            return new QimoActionOfflineQueryResult[size];
        }
    };

    private final int cacheState;
    private final int cacheRemain;
    private final int cachePercent;

    public QimoActionOfflineQueryResult(boolean ok, int cacheState, int cacheRemain, int cachePercent) {
        super(ok);
        this.cacheState = cacheState;
        this.cacheRemain = cacheRemain;
        this.cachePercent = cachePercent;
    }

    QimoActionOfflineQueryResult(Parcel in) {
        super(in);
        cacheState = in.readInt();
        cacheRemain = in.readInt();
        cachePercent = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(cacheState);
        dest.writeInt(cacheRemain);
        dest.writeInt(cachePercent);
    }
}
