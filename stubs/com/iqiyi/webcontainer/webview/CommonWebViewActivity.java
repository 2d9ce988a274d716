// Stand-in for the host web container's web page screen: shows the "url" extra in a QYWebviewCorePanel.
package com.iqiyi.webcontainer.webview;

import android.app.Activity;
import android.os.Bundle;

public class CommonWebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    private QYWebviewCorePanel mPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        mPanel = new QYWebviewCorePanel(this);
        setContentView(mPanel);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            mPanel.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPanel.getWebview().canGoBack()) {
            mPanel.getWebview().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mPanel.destroy();
        super.onDestroy();
    }
}
