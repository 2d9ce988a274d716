/*
 * Callback reporting the outcome of a permission authorization request.
 */
package com.velreren.plugin.qimo.filelogger;

public interface IPermissionAuthorizeCallback {
    void authorized();
    void notAuthorized();
}
