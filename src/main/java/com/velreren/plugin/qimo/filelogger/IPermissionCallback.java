/*
 * Callback for a permission request's result and for a never-ask-again choice.
 */
package com.velreren.plugin.qimo.filelogger;

public interface IPermissionCallback {
    void onRequestPermissionsResult(String name, boolean granted);
    void onNeverAskAgainChecked();
}
