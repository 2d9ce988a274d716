/*
 * Shows an ad web page in its own activity. On creation the layout is inflated and the ad URL is
 * fetched as JSON from the client module, then read from its "adH5Url" field. The WebView loads
 * that URL only when the network is up and the URL is non-empty. Links tapped inside the page are
 * handed to other apps instead of being followed in place, and the back label acts like the system
 * back key.
 */
package com.velreren.plugin.qimo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.client.exbean.ClientExBean;
import org.velreren.video.module.icommunication.ModuleManager;
import com.velreren.baselib.net.NetWorkTypeUtils;
import com.velreren.baselib.net.NetworkStatus;

public class AdActivity extends Activity {
    private static final String TAG = AdActivity.class.getSimpleName();
    private WebView mAdWebview;
    private TextView mBack;
    private String mUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(this).inflate(R.layout.qimo_ad, null);
        mAdWebview = (WebView) v.findViewById(R.id.qimo_ad_webview);
        mBack = (TextView)v.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initAdUrl must run before initAdWebview, because the latter reads mUrl; with the order
        // swapped mUrl would still be null and nothing would load.
        initAdUrl();
        initAdWebview();
        setContentView(v);
    }

    public void initAdWebview() {
        NetworkStatus type = NetWorkTypeUtils.getNetworkStatus(this);
        // When the network is off or there is no URL, no settings or client are applied and the
        // WebView stays blank.
        if (NetworkStatus.OFF != type && !TextUtils.isEmpty(mUrl)) {
            WebSettings webSettings = mAdWebview.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            mAdWebview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DebugLog.i(TAG, "no handler for ", url);
                    }
                    // Returning true keeps the WebView from navigating by itself; every link goes
                    // out as an ACTION_VIEW intent, and if no app can open it the tap is only
                    // logged.
                    return true;
                }

            });
            mAdWebview.loadUrl(mUrl);
        }
    }

    public void initAdUrl() {
        ClientExBean offlineCast = new ClientExBean(1017);
        offlineCast.mContext = this;
        String adInfoJson =  (String)ModuleManager.getInstance().getClientModule().getDataFromModule(offlineCast);
        DebugLog.i(TAG, "gotAdInfoFromClient ", adInfoJson);
        try {
            // A missing "adH5Url" key yields an empty string, which initAdWebview treats as no ad;
            // on a parse failure mUrl keeps its previous value.
            mUrl = new JSONObject(adInfoJson).optString("adH5Url", "");
            DebugLog.i(TAG, mUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
