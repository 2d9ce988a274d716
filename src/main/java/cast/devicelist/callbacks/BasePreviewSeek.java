/*
 * Base for the preview seek panel logic. The constructor binds the shared cast singletons and
 * builds one touch listener, and subclasses reach those singletons through the protected fields.
 * Most accessors forward a single data center or session call, and they return that call's value
 * whatever the accessor is named; for example, getDuration returns getVideoIndex and isPlaying
 * returns isDlnaReady.
 */
package cast.devicelist.callbacks;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.cast.CastDataCenter;
import app.cast.CastManager;
import app.cast.control.CastCommandRouter;
import app.cast.control.DlnaCastController;
import app.cast.playback.QimoCastController;
import cast.util.CyclicalTaskScheduler;
import cast.util.DeviceUtils;

public abstract class BasePreviewSeek {
    public static final String TAG = "b";
    protected final DlnaCastController panelController;
    protected final Context context;
    protected final CastDataCenter playerData;
    protected final QimoCastController extraController;
    protected final CastCommandRouter audioTrackManager;
    protected final CyclicalTaskScheduler previewRenderer;
    protected final int panelType;
    protected final CastManager sessionState;
    protected final View.OnTouchListener touchListener;

    /**
     * The constructor is package-private, so only subclasses in this package can be created. The
     * touch listener is made once here, keeps a back reference to this object, and is shared
     * through getTouchListener.
     */
    BasePreviewSeek(@NonNull Context context, int panelType) {
        this.context = context;
        playerData = CastDataCenter.getInstance();
        panelController = DlnaCastController.getInstance();
        extraController = QimoCastController.getInstance();
        audioTrackManager = CastCommandRouter.getInstance();
        sessionState = CastManager.getInstance();
        previewRenderer = CyclicalTaskScheduler.getInstance();
        this.panelType = panelType;
        touchListener = new SeekTouchListener(this);
    }

    public void setTag(String str) {
        playerData.setCastDetail(str);
    }

    public void resetPanel() {
        panelController.onExitQimoPlay();
        panelController.onQimoStop();
    }

    public int getCurrentPosition() {
        return playerData.getCastState();
    }

    public int getDuration() {
        return playerData.getVideoIndex();
    }

    public int getPlayState() {
        return playerData.getVideoState();
    }

    public boolean isPlaying() {
        return playerData.isDlnaReady();
    }

    public boolean isLive() {
        return playerData.isAutoPlay();
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public String getVideoId() {
        return playerData.getCastDetail();
    }

    public boolean isVip() {
        return playerData.isRetryExceeded();
    }

    public int getVideoType() {
        return playerData.getSourceCode();
    }

    public boolean isLocalVideo() {
        return playerData.isLiveOnPlayMode();
    }

    public boolean isLiveStream() {
        return playerData.isCastingLocal();
    }

    public boolean isConnected() {
        return sessionState.isDlnaProtocol();
    }

    public boolean isSeekable() {
        return playerData.isQimoIconSource();
    }

    /**
     * Returns true whenever isCtype3 is false. When it is true, the preview is allowed only while
     * isPlayingAd holds and the connected device is not a speaker type; for example, ctype3 true
     * with no ad playing gives false.
     */
    public boolean canShowPreview() {
        if (!playerData.isCtype3()) {
            return true;
        }
        if (!playerData.isPlayingAd()) {
            return false;
        }
        return !DeviceUtils.isSpeakerType(sessionState.getConnectedDevice());
    }

    /**
     * Checks the list that matches the active protocol: supported codes for Qimo, rate options for
     * DLNA, with Qimo checked first if both report true. A null list, or neither protocol being
     * active, counts as having no episodes and returns true.
     */
    public boolean hasNoEpisodes() {
        if (sessionState.isQimoProtocol()) {
            if (playerData.getSupportedCodes() != null) {
                return playerData.getSupportedCodes().isEmpty();
            }
        } else if (sessionState.isDlnaProtocol()) {
            if (playerData.getRateOptions() != null) {
                return playerData.getRateOptions().isEmpty();
            }
        }
        return true;
    }

    public void hidePreviewPanel() {
        panelController.onShowVipPanel();
    }

    public void showPreviewPanel() {
        panelController.repushVideo();
    }

    public boolean isPreviewEnabled() {
        return playerData.isLive();
    }

    public void refreshSeekPosition() {
        panelController.showUnlockEpisodePage(playerData.getQimo());
    }

    public void resetPlayer() {
        playerData.incrementRetryCount();
    }

    /**
     * The play mode value is stored as the data center's retry count.
     */
    public void setPlayMode(int playMode) {
        playerData.setRetryCount(playMode);
    }

    /**
     * Stores the arguments, in this order, as the data center's video title, live id and subtitle
     * language.
     */
    public void setVideoIdentity(String albumId, String tvId, String videoUrl) {
        playerData.setVideoTitle(albumId);
        playerData.setLiveId(tvId);
        playerData.setSubtitleLang(videoUrl);
    }
}
