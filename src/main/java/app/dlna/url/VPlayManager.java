/*
 * Singleton that looks up album and episode data through the player library's vplay request and
 * converts it into a Qimo for casting. requestVPlayData checks the ids, builds the request and
 * leaves the result to VPlayCallback, which calls back into constructQimo on success. The manager
 * creates its vplay helper once and reuses it for every request.
 */
package app.dlna.url;

import android.text.TextUtils;

import com.iqiyi.video.qyplayersdk.model.PlayerAlbumInfo;
import com.iqiyi.video.qyplayersdk.model.PlayerVideoInfo;
import com.iqiyi.video.qyplayersdk.vplay.VPlayHelper;
import com.iqiyi.video.qyplayersdk.vplay.VPlayParam;

import app.dlna.cast.listener.DashListener;

import app.vip.VipPassportAdapter;

import cast.util.DlnaLog;

import hessian.Qimo;

import org.velreren.context.QyContext;

public class VPlayManager {

    static final String TAG = "o";

    private final VPlayHelper vPlayHelper = new VPlayHelper(1);

    public static VPlayManager getInstance() {
        return InstanceHolder.instance;
    }


    public void requestVPlayData(String sourceId, String tvId, int resolution, DashListener listener) {
        // Either id alone is enough. Only when both are empty does it fail at once with "200037"
        // and send no request.
        if (TextUtils.isEmpty(tvId) && TextUtils.isEmpty(sourceId)) {
            DlnaLog.logError(TAG, " requestVPlayData # tvid && aid is null ");
            listener.onFailed("200037");
            return;
        }
        // contentType "1,2,3" and the passport adapter go into every request. The tv id may be
        // empty here when an album id is given.
        VPlayParam param = new VPlayParam.Builder()
                .albumId(sourceId)
                .tvId(tvId)
                .contentType("1,2,3")
                .needCommonParam(true)
                .passportAdapter(VipPassportAdapter.getInstance())
                .build();
        vPlayHelper.requestVPlay(QyContext.getAppContext(), param, new VPlayCallback(this, listener, resolution));
    }

    final Qimo constructQimo(PlayerAlbumInfo playerAlbumInfo, PlayerVideoInfo playerVideoInfo, int resolution) {
        if (playerAlbumInfo == null || playerVideoInfo == null) {
            DlnaLog.logError(TAG, " constructQimo playerVideoInfo || playerAlbumInfo is null");
            return null;
        }
        String sourceId = playerAlbumInfo.getId();
        String tvId = playerVideoInfo.getId();
        String plistId = playerAlbumInfo.getPlistId();
        int cid = playerAlbumInfo.getCid();
        int ctype = playerAlbumInfo.getCtype();
        long pc = playerAlbumInfo.getPc();
        // boss is "1" when the album's pc is positive, else "0"; for example, a pc of 0 gives "0".
        String boss = "0";
        if (pc > 0)
            boss = "1";
        String title = playerVideoInfo.getTitle();


        Qimo qimo = new Qimo.Builder(sourceId, tvId).videoName(title).pListId(plistId).build();
        qimo.setBoss(boss);
        // ctype and cid are stored as strings. UrlFetchTask later compares ctype with "3" to
        // choose the live path.
        qimo.setCtype(ctype + ""); // c type
        qimo.setChannel_id(cid + ""); // cid
        qimo.setBegTimeStamp(System.currentTimeMillis());
        qimo.setResolution(resolution);
        qimo.setLocalPath("");
        DlnaLog.logDebug(TAG, " constructQimo video data is : ", qimo.toString());
        return qimo;
    }

    private static final class InstanceHolder {
        private static final VPlayManager instance = new VPlayManager();

    }
}
