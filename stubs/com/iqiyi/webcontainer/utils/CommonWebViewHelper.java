// Stand-in for the host web container's launcher: opens the configured URL in CommonWebViewActivity.
package com.iqiyi.webcontainer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.webcontainer.webview.CommonWebViewActivity;

import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;

public class CommonWebViewHelper {
    private static final CommonWebViewHelper INSTANCE = new CommonWebViewHelper();

    public static CommonWebViewHelper getInstance() {
        return INSTANCE;
    }

    /** In its own task. */
    public void InvokeCommonWebViewNewActivityWithIndependent(Context context, WebViewConfiguration config) {
        open(context, config, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    public void explicitInvokeCommonWebViewNewActivity(Context context, WebViewConfiguration config) {
        open(context, config, context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void open(Context context, WebViewConfiguration config, int flags) {
        Intent intent = new Intent(context, CommonWebViewActivity.class).addFlags(flags)
                .putExtra(CommonWebViewActivity.EXTRA_URL, config.getLoadUrl()).putExtra(CommonWebViewActivity.EXTRA_TITLE, config.getTitle());
        context.startActivity(intent);
    }
}
