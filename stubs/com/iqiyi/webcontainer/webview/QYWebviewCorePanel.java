// Stand-in for the host web container's embeddable panel: an Android WebView with a progress bar.
package com.iqiyi.webcontainer.webview;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;

public class QYWebviewCorePanel extends FrameLayout {
    private final WebView mWebView;
    private final ProgressBar mProgress;
    private boolean mHideProgress;

    public QYWebviewCorePanel(Activity activity) {
        super(activity);
        mWebView = new WebView(activity);
        mProgress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgress.setProgress(progress);
                mProgress.setVisibility(mHideProgress || progress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mProgress, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setWebViewConfiguration(CommonWebViewConfiguration conf) {
        if (conf.themeTransparent) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        mWebView.getSettings().setJavaScriptEnabled(conf.addJs);
        mHideProgress = conf.hideProgressBar;
        if (mHideProgress) {
            mProgress.setVisibility(View.GONE);
        }
    }

    public WebView getWebview() {
        return mWebView;
    }

    public String getCurrentUrl() {
        return mWebView.getUrl();
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void destroy() {
        removeView(mWebView);
        mWebView.destroy();
    }
}
