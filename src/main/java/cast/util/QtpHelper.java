/*
 * Wraps a native HTTP client: it loads the client's shared libraries, starts and stops a shared
 * client instance, and runs probe requests whose timing data is formatted into display text.
 * sendQtpRequest fetches a playback address and records its network info as play info. It then
 * takes the first body line containing "http" and fetches it through getTsInfo, which records
 * download info. Each result is held in a static string that the getters return; it stays empty
 * until a request has produced response info.
 */
package cast.util;

import android.content.Context;
import android.text.TextUtils;

import com.mcto.qtp.QtpClient;
import com.mcto.qtp.QtpRequest;
import com.mcto.qtp.Response;
import com.mcto.qtp.ResponseInfo;
import com.velreren.baselib.utils.device.DeviceUtil;
import com.velreren.plugin.qimo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//QTP工具类
public class QtpHelper {

    private static final String TAG = "v";

    /**
     * Set only by startQtp, and read by stopQtp.
     */
    private static QtpClient qtpClient;

    /**
     * The last formatted info for the play address and for the download address; each is replaced
     * on every request that returns response info.
     */
    private static String  playNetWorkInfo="";
    private static String  downloadNetWorkInfo="";
    //加载qtp库
    public static boolean loadQtpLibrary(Context context){
        //加载PATH_QTP
        List<String> soNameList = new ArrayList<>();
        soNameList.add("PATH_QTP");
        soNameList.add("PATH_GNUSTL");
        // If either path from DlnaUtils is empty, both fall back to the app's native library
        // directory, so the two libraries always load from the same source.
        Map<String,String> mapSo = DlnaUtils.getEffectiveLibPaths(soNameList);
        String mQtpPath = mapSo.get("PATH_QTP");
        String mQtpGnustlPath = mapSo.get("PATH_GNUSTL");
        if(TextUtils.isEmpty(mQtpPath) || TextUtils.isEmpty(mQtpGnustlPath)) {
            mQtpPath = context.getApplicationInfo().nativeLibraryDir + "/libqtpclient.so";
            mQtpGnustlPath = context.getApplicationInfo().nativeLibraryDir + "/libc++_shared.so";

        }
        DlnaLog.logDebug(TAG," loadQtpLibrary qtpPath is : ",mQtpPath, " gnustlPath is : ",mQtpGnustlPath);
        try{
            // The C++ runtime library is loaded first, so it is already present when the client
            // library loads.
            System.load(mQtpGnustlPath);
            System.load(mQtpPath);
            DlnaLog.logError(TAG," loadQtpLibrary qtp so lib load success");
            return true;
        }catch(UnsatisfiedLinkError e){
            DlnaLog.logThrowable(TAG,e);
            return false;
        }

    }

    /**
     * Fetches the segment URL found by sendQtpRequest and stores its timing as download info
     * (playAddr false). Every path closes the response. The error code and the HTTP status only
     * change what is logged, since the info is saved in all three branches.
     */
    private static void getTsInfo(Context context,String url){
        QtpRequest qtpRequest = new QtpRequest(false, false);
        // These are the same settings sendQtpRequest uses: module 7000, 3000 ms connect, 11000 ms
        // read and 12000 ms total timeout, with redirects followed.
        qtpRequest.requestConf().moduleID(7000)
                .connectTimeOutMs(3000)
                .readtimeOutMs(11000)
                .timeOutMs(12000)
                .timeOutSwitch(1)
                .autoRedirect(1)
                .qtpSwitch(1);
        qtpRequest.request()
                .url(url)
                .header("User-Agent", DeviceUtil.getUserAgentInfo())
        ;
        qtpRequest.execute();
        Response response = qtpRequest.getResponse();
        long errorCode = qtpRequest.getQtpErrorCode();
        String errorMsg = qtpRequest.getQtpErrorMsg();
        // The client error code is checked before the HTTP status. In either case the info is
        // saved with that code, so an HTTP failure shows code 0.
        if(errorCode != 0l){
            DlnaLog.logError(TAG, " getTsInfo failed , code is : ",errorCode," errMsg ",errorMsg);
            saveNetWorkInfo(context,response.getResponseInfo(),false,errorCode);
            response.close();
            return;
        }
        if(!response.isSuccess()){
            DlnaLog.logError(TAG, " getTsInfo failed , http code is : ",response.getHttpCode());
            saveNetWorkInfo(context,response.getResponseInfo(),false,errorCode);
            response.close();
            return;
        }
        saveNetWorkInfo(context,response.getResponseInfo(),false,errorCode);
        response.close();
    }

    //开启qtp
    public static void startQtp(){
        // The pool keeps 5 connections alive with a keep-alive time of 60, holds up to 20
        // connections, and allows 100 requests in total and 3 per host.
        QtpClient qtpClient = QtpClient.getInstance();
        qtpClient.keepAlivePoolSize(5)
                .keepAliveTime(60)
                .maxPoolSize(20)
                .maxRequests(100)
                .maxRequestsPerHost(3);
        qtpClient.start();
        DlnaLog.logError(TAG," startQtp qtp start success ,version is : ",QtpClient.version());
        QtpHelper.qtpClient = qtpClient;

    }

    public static void stopQtp(){
        qtpClient.stop();
    }

    /**
     * An empty or null url returns at once and leaves the stored info unchanged.
     */
    public static void sendQtpRequest(Context context,String url){
        if(TextUtils.isEmpty(url)){
            DlnaLog.logError(TAG," sendQtpRequest url is : null");
            return;
        }
        DlnaLog.logError(TAG," sendQtpRequest url is : ", url);
        QtpRequest qtpRequest = new QtpRequest(false, false);
        qtpRequest.requestConf().moduleID(7000)
                .connectTimeOutMs(3000)
                .readtimeOutMs(11000)
                .timeOutMs(12000)
                .timeOutSwitch(1)
                .autoRedirect(1)
                .qtpSwitch(1);
        qtpRequest.request()
                .url(url)
                .header("User-Agent", DeviceUtil.getUserAgentInfo())
                ;
        qtpRequest.execute();
        Response response = qtpRequest.getResponse();
        long errorCode = qtpRequest.getQtpErrorCode();
        String errorMsg = qtpRequest.getQtpErrorMsg();
        if(errorCode != 0l){
            DlnaLog.logError(TAG, " sendQtpRequest failed , code is : ",errorCode," errMsg ",errorMsg);
            saveNetWorkInfo(context,response.getResponseInfo(),true,errorCode);
            response.close();
            return;
        }
        if(!response.isSuccess()){
            DlnaLog.logError(TAG, " sendQtpRequest failed , http code is : ",response.getHttpCode());
            saveNetWorkInfo(context,response.getResponseInfo(),true,errorCode);
            response.close();
            return;
        }
        saveNetWorkInfo(context,response.getResponseInfo(),true,errorCode);
        // Only the success path parses the body and follows the segment URL, and it does so before
        // this response is closed.
        String tsUrl = parseTsUrl(response.getBodyString());
        if(!TextUtils.isEmpty(tsUrl)){
            getTsInfo(context,tsUrl);
        }
        response.close();
    }

    /**
     * Formats to three decimal places; for example, 0.1234 becomes "0.123".
     */
    private static DecimalFormat timeFormat = new DecimalFormat("0.000");
    public static String getDownloadNetWorkInfo() {
        return downloadNetWorkInfo;
    }

    /**
     * Returns the first line that contains "http" anywhere in it, or an empty string if there is
     * none. For example, a body whose first two lines are tags and whose third line starts with
     * http yields that third line.
     */
    private static String parseTsUrl(String info){
        if(TextUtils.isEmpty(info)){
            DlnaLog.logError(TAG," getTsUrl info is null ");
            return "";
        }
        String[] strings = info.split("\n");
        for(int i = 0;i< strings.length;i ++){
            if(strings[i].contains("http")){
                DlnaLog.logError(TAG," getTsUrl info is : ",strings[i]);
                return strings[i];
            }
        }
        return "";
    }

    private static void saveNetWorkInfo(Context context,ResponseInfo responseInfo,Boolean playAddr,long errorCode){
        // Without response info nothing is stored, so the previous info for that address remains.
        if(responseInfo==null){
            return;

        }
        StringBuffer netWorkInfo = new StringBuffer();
         // Times are shown in seconds with three decimals. avgDownloadSpeed is divided by 1024.0
         // and labeled KB/s, so 51200 becomes "50.000".
         netWorkInfo.append(playAddr?context.getResources().getString(R.string.dlanmodule_device_panel_qtp_info_play_addr_check_tip) :context.getResources().getString(R.string.dlanmodule_device_panel_qtp_info_download_addr_check_tip))
                .append(context.getResources().getString(R.string.dlanmodule_device_panel_qtp_info_server_ip)).append(responseInfo.serverIP()).append("\n")
                .append(context.getResources().getString(R.string.dlanmodule_device_panel_qtp_info_resolve_time)).append(timeFormat.format(responseInfo.resolveTime())).append("s\n")
                .append(context.getResources().getString(R.string.dlanmodule_device_panel_qtp_info_connect_time)).append(timeFormat.format(responseInfo.connectTime())).append("s\n")
                .append(context.getResources().getString(R.string.dlanmodule_device_panel_qtp_info_response_time)).append(timeFormat.format(responseInfo.startTransTime())).append("s\n")
                .append(context.getResources().getString(R.string.dlanmodule_device_panel_qtp_info_avg_download_speed)).append(timeFormat.format(responseInfo.avgDownloadSpeed()/1024.0)).append("KB/s\n")
                .append(context.getResources().getString(R.string.dlanmodule_device_panel_qtp_info_error_code)).append(errorCode).append("\n")
        ;
        DlnaLog.logError(TAG," getNetWorkInfo info is : ", netWorkInfo.toString());
        // playAddr chooses which of the two static strings is replaced.
        if(playAddr){
            playNetWorkInfo = netWorkInfo.toString();
        }else {
            downloadNetWorkInfo = netWorkInfo.toString();
        }

    }

    public static String getPlayNetWorkInfo() {
        return playNetWorkInfo;
    }
}
