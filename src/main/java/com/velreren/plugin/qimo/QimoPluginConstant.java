/*
 * Holds the plugin's package name for shared use.
 */
package com.velreren.plugin.qimo;

public class QimoPluginConstant {
    public static final String QIMO_PLUGIN_PACKAGE_NAME = "com.velreren.plugin.qimo";
}
