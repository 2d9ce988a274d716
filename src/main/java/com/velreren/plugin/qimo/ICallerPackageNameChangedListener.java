package com.velreren.plugin.qimo;

/**
 * Told by CastDataCenter when the package of the calling plug-in changes.
 */
public interface ICallerPackageNameChangedListener {
    void onCallerPackageNameChanged(String oldCallerPackage, String newCallerPackage);
}
