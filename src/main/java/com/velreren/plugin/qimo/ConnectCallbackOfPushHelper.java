/*
 * Handles the result of a device connection made for the push helper. On success it shows a
 * confirmation toast, asks the activity to push a fixed aid and tvid, and closes the activity; on
 * failure it shows a failure toast through the application context.
 */
package com.velreren.plugin.qimo;

import android.content.Context;
import android.widget.Toast;

import org.teldetix.video.qimo.callbackresult.QimoActionBaseResult;
import org.teldetix.video.qimo.listener.IQimoResultListener;
import org.velreren.basecore.widget.ToastUtils;

class ConnectCallbackOfPushHelper implements IQimoResultListener {
    private static final String TAG = "Qimo.ConnectCallbackOfPushHelper";

    QimoActivity mActivity;

    public ConnectCallbackOfPushHelper(QimoActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onQimoResult(QimoActionBaseResult qimoResult) {
        // A null result counts as a failure.
        boolean ok = qimoResult == null ? false : qimoResult.isSuccess();
        DebugLog.i(TAG, "onResult # " + ok);
        if (ok) {
            String aid = "540794800";
            String tvid = "540794800";
            if (mActivity != null) {
                ToastUtils.defaultToast(mActivity, R.string.helper_action_toast_ok, Toast.LENGTH_LONG);
                mActivity.toHostCallPlayerAndPush(aid, tvid, "");
                // The activity closes only after the push request has been handed to the host.
                mActivity.finish();
            }
        } else {
            Context context = mActivity.getApplicationContext();
            ToastUtils.defaultToast(context, context.getString(R.string.helper_action_toast_failed),
                    Toast.LENGTH_LONG);
        }
    }
}
