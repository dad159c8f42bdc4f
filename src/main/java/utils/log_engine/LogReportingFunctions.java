package utils.log_engine;

import android.content.Context;

/**
 * All the functions in this class will be exposed for outside classes user to use.
 */
public class LogReportingFunctions
{
    /**
     * Application Pages Identification
     */
    private static final String logType_PageView = "PAGE_VIEW";
    private static final String logType_ButtonClick = "BUTTON_CLICK";
    private static final String logType_BannerClick = "BANNER_CLICK";

    /**
     * HTTP Requests Transaction Identification
     */
    private static final String logType_HttpStart = "HTTP_START";
    private static final String logType_HttpSuccess = "HTTP_SUCCESS";
    private static final String logType_HttpFailed = "HTTP_FAILED";

    //Debug Logs
    private static final String TAG = "LOG_ENGINE ";


    /*      1. Application Pages Identification:  */
    /**
     * adds PAGE_VIEW log to file.
     *
     * @param pageViewName  Name of the View/Page currently viewing
     */
    public static void PAGE_VIEW(Context context, String TID, String pageViewName){
        if (LogUtils.extraLogsNeed) {
            if (LogReportingEngine.logReportingEngineInstance != null) {
                // Page views are recorded only while LogUtils.extraLogsNeed is on. If the engine
                // instance has not been created yet, the event is dropped and only a console line
                // is printed.
                LogReportingEngine.logReportingEngineInstance.addLogBasicValues(context, TID, logType_PageView, pageViewName, LogUtils.KEY_NON_HTTP, "2")
                        .saveLog(context);
            } else{
                System.out.println(TAG + "INSTANCE NULL!!!");
            }
        }
    }



    /*      2. Button Click Actions:  */
    /**
     * adds "BUTTON_CLICK" log to file.
     *
     * @param buttonName  Name of the button clicked
     */
    public static void BUTTON_CLICK_ACTION(Context context, String TID, String buttonName){
        // Only names containing an underscore are recorded; any other click is silently ignored.
        // Unlike the page and HTTP logs, this is not gated by extraLogsNeed.
        if (buttonName.contains("_")) {
            if (LogReportingEngine.logReportingEngineInstance != null) {
                LogReportingEngine.logReportingEngineInstance.addLogBasicValues(context, TID, logType_ButtonClick, buttonName, LogUtils.KEY_NON_HTTP, "2")
                        .saveLog(context);
            }else{
                System.out.println(TAG + "INSTANCE NULL!!!");
            }
        }
    }

    /**
     * adds "BANNER_CLICK" log to file.
    */
    public static void BANNER_CLICK_ACTION(Context context, String TID, String bannerId, String screenName, String bannerCategory
            ,String bannerAction, String bannerSource,String bannerKey, String bannerRegion,String bannerUrl, String bannerName){
        // Banner clicks are always recorded, whatever extraLogsNeed is set to. The banner id
        // serves both as the main log value and as the "BT" custom value.
        if (LogReportingEngine.logReportingEngineInstance != null) {
            LogReportingEngine.logReportingEngineInstance.addLogBasicValues(context, TID, logType_BannerClick, bannerId, LogUtils.KEY_NON_HTTP, "2")
                    .addLogCustomValue("BT",bannerId).addLogCustomValue("BC",bannerCategory).addLogCustomValue("BA",bannerAction).addLogCustomValue("BS",bannerSource)
                    .addLogCustomValue("BK",bannerKey).addLogCustomValue("BR",bannerRegion).addLogCustomValue("BU",bannerUrl).addLogCustomValue("BN",bannerName).saveLog(context);
        }else{
            System.out.println(TAG + "INSTANCE NULL!!!");
        }
    }


    /*      HTTP START Request Identification:  */
    /**
     * adds "HTTP_START" log to file.
     * @param requestName    Name of the function or TAG of the server call
     */
    public static void HTTP_START(Context context, String TID, String requestName){
        if (LogUtils.extraLogsNeed) {
            if (LogReportingEngine.logReportingEngineInstance != null) {
                // The engine is told a server request has started before the HTTP_START entry is
                // saved. With extraLogsNeed off, neither step happens.
                LogReportingEngine.logReportingEngineInstance.startedToRequestServer();
                LogReportingEngine.logReportingEngineInstance.addLogBasicValues(context, TID, logType_HttpStart, requestName, LogUtils.KEY_NON_HTTP, "2")
                        .saveLog(context);
            }else{
                System.out.println(TAG + "INSTANCE NULL!!!");
            }
        }
    }


    /*      HTTP Requests Transaction Identification:  */
    /**
     * adds HTTP_SUCCESS log to file.
     *
     * @param requestName  Name of the server call
     */
    public static void HTTP_SUCCESS(Context context, String TID, String requestName){
        if (LogUtils.extraLogsNeed) {
            if (LogReportingEngine.logReportingEngineInstance != null) {
                // Success entries pass null in the last slot, where failure entries pass the error
                // code.
                LogReportingEngine.logReportingEngineInstance.addLogBasicValues(context, TID, logType_HttpSuccess, requestName, LogUtils.KEY_HTTP_SUCCESS, null)
                        .saveLog(context);
            }else{
                System.out.println(TAG + "INSTANCE NULL!!!");
            }
        }
    }

    /**
     * adds HTTP_FAILED log to file.
     *
     * @param errorCode  Error Code of the HTTP Connection
     */
    public static void HTTP_FAILED(Context context, String TID, String requestName, String errorCode){
        if (LogUtils.extraLogsNeed) {
            if (LogReportingEngine.logReportingEngineInstance != null) {
                // The request name is the main log value, and the error code goes in the last slot.
                LogReportingEngine.logReportingEngineInstance.addLogBasicValues(context, TID, logType_HttpFailed, requestName, LogUtils.KEY_HTTP_FAILURE, errorCode)
                        .saveLog(context);
            } else {
                System.out.println(TAG + "INSTANCE NULL!!!");
            }
        }
    }


}
