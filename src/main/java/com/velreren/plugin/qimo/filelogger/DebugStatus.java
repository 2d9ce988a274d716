/*
 * Integer codes for the debug log's states: 0 to 2 cover printing, 3 to 5 an upload attempt, and
 * 100 and 101 mark no network or no permission.
 */
package com.velreren.plugin.qimo.filelogger;

public class DebugStatus {
    public static final int STATE_START_PRINT   = 0;
    public static final int STATE_PRINTING      = 1;
    public static final int STATE_STOPPED       = 2;
    public static final int STATE_UPLOAD_START  = 3;
    public static final int STATE_UPLOAD_SUCCESS = 4;
    public static final int STATE_UPLOAD_FAILED     = 5;
    
    public static final int STATE_NONETWORK = 100;
    public static final int STATE_NOPERMISSION = 101;

}
