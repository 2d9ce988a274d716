/*
 * Feedback calls successd after the POST answers, and failed when either request reports an error.
 */
package com.velreren.plugin.qimo.filelogger;

public interface ISendFeedbackCallback {
    public void successd();
    public void failed();
}
