package com.velreren.plugin.qimo;
import cast.util.DlnaLog;
import android.app.Service;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.teldetix.video.qimo.businessdata.QimoVideoListItem;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.json.JSONObject;

public class QimoService extends Service {

    private QimoThread mThread;

    private class ParamCmdFling {
        float x;
        float y;
    }

    private class ParamCmdScroll {
        float x;
        float y;
    }

    private class ParamGetPosition {
        IQimoResultListener callbackHost = null;
    }

    private class ParamSeekAccurate {
        IQimoResultListener callbackHost = null;
        int timestamp;
    }

    private class ParamSetVolume {
        IQimoResultListener callbackHost = null;
        int volume;
    }

    private class ParamVideoList {
        IQimoResultListener callbackHost = null;
        List<QimoVideoListItem> l;
    }

    private class ParamCmdPush {
        String localVideoPath;
        IQimoResultListener callbackHost = null;
        String albumId, tvId, channelId, collectionId, programId;
        String boss, ctype, key, auth;
        int passCopyright, v;
        long timestamp;
        String session, platform, ce, ve;
        long seekTime;
        int res, audioTrack;
        String title; // title of the video.
        int viewId;
        String rpage, block, rseat;
        int viewPlayModel;
        @Override
        public String toString() {
            // session and callbackHost are not printed.
            return "albumId=" + albumId + ", tvId=" + tvId +
                    ", seekTime=" + seekTime + ", res=" + res +
                    ", title=" + title + ", collectionId=" + collectionId + ", channelId=" + channelId +
                    ", programId=" + programId + ", boss=" + boss + ", ctype=" + ctype +
                    ", key=" + key + ", auth=" + auth + ", passCopyright=" + passCopyright +
                    ", v=" + v + ", timestamp=" + timestamp + ", platform=" + platform +
                    ", audioTrack=" + audioTrack + ", viewId=" + viewId + ", viewPlayModel=" + viewPlayModel +
                    ", rpage=" + rpage + ", block=" + block + ", rseat=" + rseat + ", ce=" +
                    ce + ", ve=" + ve + ", localVideoPath=" + localVideoPath;
        }
    }

    private class ParamCmdSeek {
        boolean forward;
        float value;
    }

    private class ParamCmdVolume {
        boolean up;
    }

    private class ParamMsg {
        IQimoResultListener callback = null;
        String value;
    }

    private class ParamChangeResolution {
        IQimoResultListener callback = null;
        String resolution;
    }

    private class ParamCmdConnect {
        IQimoResultListener callbackPlugin = null;
        IQimoResultListener callbackHost = null;
        String uuid;
    }

    private class ParamSkip {
        IQimoResultListener callback = null;
        boolean skip;
    }

    private class ParamRename {
        IQimoResultListener callback = null;
        String newName;
    }

    public class QimoBinder extends Binder {
        public QimoService getService() {
            // This logs whether the worker thread exists and is alive each time the service is
            // fetched.
            DlnaLog.logErrorMessage("Qimo.Service", "getService " + QimoService.this.toString() + "# is mThreadRunning? " + (mThread != null && mThread.isAlive()));
            return QimoService.this;
        }
    }

    private class QimoHandler extends Handler {

        // 3 right: x > 0,  y ~ 0
        // 2 left:
        // 1 up:
        // 0 down:
        private byte getDirection(float x, float y) {
            byte direction;
            // Squared components compare magnitudes without sign, so the longer axis wins. For
            // example, x=-3, y=2 gives 9 > 4 and then 2 (left). A tie such as x=2, y=-2 falls to
            // the vertical branch.
            if (x * x > y * y) {
                if (x > 0) {
                    direction = 3;
                } else {
                    direction = 2;
                }
            } else {
                // A zero vector and any y <= 0 on this branch give 0.
                if (y > 0) {
                    direction = 1;
                } else {
                    direction = 0;
                }
            }
            return direction;
        }
    }

    private class QimoThread extends HandlerThread {
        public QimoThread(String name) {
            super(name);
        }
    }

    class JsonResponseParser {
        private static final String TAG = "Qimo.JsonResponseParser";

        private Boolean mResult = null;
        private String mSession = "";
        private Integer mErrCode = 0;
        private String mErrDesc = "";

        public JsonResponseParser(String result) {
            // Fields keep their defaults when "value" is absent or parsing fails part way, so
            // errcode 0 alone does not mean success.
            try {
                JSONObject json = new JSONObject(result);
                if (!json.has("value")) {
                    return;
                }
                json = json.getJSONObject("value");
                // mResult stays null when "result" is missing. That keeps "no answer" distinct
                // from an explicit false.
                if (json.has("result")) {
                    mResult = json.getBoolean("result");
                }
                // optString and optInt fall back to "" and 0 for absent keys, so these fields
                // never become null.
                mSession = json.optString("session");
                mErrCode = json.optInt("errcode");
                mErrDesc = json.optString("msg");
            } catch (Exception e) {
                DlnaLog.logException(TAG, "exception occurs : ", e);
            } finally {
                // This runs on every path, including the early return and the exception.
                DlnaLog.logWarning(TAG, "result=" + mResult, ", mErrCode=" + mErrCode, ", mErrDesc=", mErrDesc, ", session=", mSession, ", raw=", result);
            }
        }

        public int getErrorCode() {
            return mErrCode;
        }

        public String getErrorDesc() {
            return mErrDesc;
        }

        public boolean hasResult() {
            return mResult != null;
        }

        public boolean hasSession() {
            return !TextUtils.isEmpty(mSession);
        }

        /**
         * An empty session matches only an empty current session. A null held in currentSession
         * never matches. currentSession itself must not be null.
         */
        public boolean inSession(AtomicReference<String> currentSession) {
            return mSession != null && mSession.equals(currentSession.get());
        }

        public boolean isResultFalse() {
            return mResult != null && !mResult;
        }

        public boolean isSuccess() {
            // The null check must come first, since unboxing a null Boolean would throw.
            return mResult != null && mResult == true;
        }
    }
}
