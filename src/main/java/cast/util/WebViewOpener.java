/*
 * Opens an in-app web page from a Bundle of options. The URL's timestamp placeholder is filled in,
 * the other keys are read with defaults and passed into a WebViewConfiguration builder, and the
 * page is launched through CommonWebViewHelper, either as an independent activity or in the normal
 * web container.
 */
package cast.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.iqiyi.webcontainer.model.WebEntranceCons;
import com.iqiyi.webcontainer.utils.CommonWebViewHelper;
import com.velreren.baselib.utils.StringUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;
import org.velreren.context.back.BackPopLayerManager;
import org.velreren.context.back.BackPopupInfo;

public class WebViewOpener {
    public WebViewOpener() {
    }

    /**
     * Puts url and title under the keys that openWebViewWithBundle reads.
     */
    public static void openWebView(@NonNull Context context, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        openWebViewWithBundle(context, bundle);
    }

    public static void openWebViewWithBundle(@NonNull Context context, @NonNull Bundle bundle) {
        String url = bundle.getString("url");
        // An empty or null url throws in debug builds and otherwise returns without opening
        // anything.
        if (TextUtils.isEmpty(url)) {
            if (DebugLog.isDebug()) {
                throw new RuntimeException("url is empty!");
            }

        } else {
            // The placeholder becomes the current time in milliseconds.
            if (url.contains("[CUPID_CLTIME]")) {
                url = url.replace("[CUPID_CLTIME]", StringUtils.toStr(System.currentTimeMillis(), ""));
            }

            String title = bundle.getString("title");
            String appName = bundle.getString("app_name");
            String packageName = bundle.getString("package_name");
            boolean isShowShare = bundle.getBoolean("show_share", true);
            boolean isShowTitle = bundle.getBoolean("show_title", true);
            String playSource = bundle.getString("play_source");
            String adTunnel = bundle.getString("ad_tunnel");
            String apkDownloadUrl = bundle.getString("apk_download_url");
            String appIconUrl = bundle.getString("app_icon_url");
            // Boolean options are turned into 1 or 0 for the builder; is_ad and forbidScheme
            // default to off.
            int isAd = bundle.getBoolean("is_ad", false) ? 1 : 0;
            String adExtrasInfo = bundle.getString("ad_extras_info");
            int forbidScheme = bundle.getBoolean("forbidScheme", false) ? 1 : 0;
            boolean showDownloadButton = bundle.getBoolean("show_download_button", true);
            int orderChargeType = bundle.getInt("order_charge_type", 0);
            // Orientation is forced only for ads.
            boolean orientation = false;
            if (isAd == 1) {
                orientation = true;
            }

            BackPopupInfo backPopupInfo = BackPopLayerManager.getInstance().getBackPopupInfo();
            // The page is independent only if the URL contains neither listed domain and no back
            // popup is due to show; a URL on another host with no popup info opens independently.
            boolean isStartIndependentActivity = !url.contains("iqiyi.com") && !url.contains("pps.tv") && (backPopupInfo == null || !backPopupInfo.shouldShow()) ? true : false;
            int cupidOrderItemType = bundle.getInt("order_item_type", 0);
            DlnaLog.logInfo("CastWebviewUtil", "openWebview: [url]:", url, ", [appName]: ", appName, ", packageName: ", packageName, " , [apkDownloadUrl]: ", apkDownloadUrl, " , [isAd]: ", isAd, " , [appIconUrl]: ", appIconUrl, " , [isShowShare]: ", isShowShare, " , [isStartIndependentActivity]: ", isStartIndependentActivity, " , [title]: ", title, " , [cupidOrderItemType]: ", cupidOrderItemType, ", [adExtrasInfo]: ", adExtrasInfo, " , [forceOrientation]: ", orientation, ", [showDownloadButton]: ", showDownloadButton, " , [orderChargeType]: " + orderChargeType);
            title = StringUtils.isEmpty(title) ? "" : title;
            // Order item type 2 with a charge type other than 1 replaces the title with a single
            // space; charge type 1 keeps the title.
            title = cupidOrderItemType == 2 && 1 != orderChargeType ? " " : title;
            WebViewConfiguration.Builder builder = (new WebViewConfiguration.Builder()).setTitle(title).setTitleBarVisibility(isShowTitle ? 0 : 8).setHaveMoreOperationView(isShowShare).setDisableAutoAddParams(true).setADAppName(appName).setPackageName(packageName).setADAppIconUrl(appIconUrl).setLoadUrl(url).setPlaySource(playSource).setADMonitorExtra(StringUtils.isEmpty(adTunnel) ? "" : adTunnel).setServerId("webivew").setIsCatchJSError(false).setDownloadUrl(apkDownloadUrl).setShowBottomBtn(showDownloadButton).setIsCommercia(isAd).setOrientation(orientation).setForbidScheme(forbidScheme);
            // Order item type 2 also gets a close button, whatever the charge type.
            if (cupidOrderItemType == 2) {
                builder = builder.setShowCloseBtn(true);
            }

            // When the extras are empty, the builder's setter is not called.
            if (!StringUtils.isEmpty(adExtrasInfo)) {
                builder = builder.setAdExtrasInfo(adExtrasInfo);
            }

            builder.setEntrancesClass(WebViewOpener.class.getName() + ",CastWebviewUtil").setFirstEntrance(WebEntranceCons.FIRST_ENTRANCE_QYAPP).setSecondEntrance(WebEntranceCons.SECOND_ENTRANCE_BASELINE);
            WebViewConfiguration config = builder.build();
            // The flag from the domain and popup check picks which helper call starts the page.
            if (isStartIndependentActivity) {
                CommonWebViewHelper.getInstance().InvokeCommonWebViewNewActivityWithIndependent(context, config);
            } else {
                CommonWebViewHelper.getInstance().explicitInvokeCommonWebViewNewActivity(context, config);
            }

        }
    }
}
