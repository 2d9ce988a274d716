/*
 * FileLogger calls result from its handler thread when the logging state changes.
 */
package com.velreren.plugin.qimo.filelogger;

public interface IUpdateDebugStateCallback {
    public void result();
}
