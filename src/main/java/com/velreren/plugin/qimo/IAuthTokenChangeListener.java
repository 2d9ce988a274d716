package com.velreren.plugin.qimo;

/**
 * this interface represent the listener for setting AuthToken
 * 
 */
public interface IAuthTokenChangeListener {
    /**
     * Called with the plugin id when a free token is granted to it.
     */
    void onAuthTokenChange(String pluginid);
}
