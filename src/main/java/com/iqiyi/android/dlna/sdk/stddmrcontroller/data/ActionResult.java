package com.iqiyi.android.dlna.sdk.stddmrcontroller.data;

/**
 * Outcome of one DMR action: error code 0 means success, and the result string carries the value
 * the device returned or an error text. The result string is never null.
 */
public class ActionResult {
    public static final ActionResult SUCCESS = new ActionResult(0, "");

    private final int mErrorCode;
    private final String mResultString;

    public ActionResult(int errorCode, String resultString) {
        mErrorCode = errorCode;
        mResultString = resultString == null ? "" : resultString;
    }

    public static ActionResult buildInvalidArgumentValuesResult(String msg) {
        return new ActionResult(10008, "Invalid argument values: " + msg);
    }

    public boolean isSuccessful() {
        return mErrorCode == 0;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getResultString() {
        return mResultString;
    }

    @Override
    public String toString() {
        return mErrorCode + "/" + mResultString;
    }
}
