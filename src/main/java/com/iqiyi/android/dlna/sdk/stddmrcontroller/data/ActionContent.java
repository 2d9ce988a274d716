/*
 * Pairs the action to post with its argument table; both references are stored as given, so later
 * changes to the passed table show through getArgumentValues.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller.data;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION_ARGUMENT;

import java.util.Hashtable;

/**
 * One UPnP action request: which action, and the values of its arguments.
 */
public class ActionContent {
    private final ACTION mAction;
    private final Hashtable<ACTION_ARGUMENT, String> mArgumentValues;

    public ActionContent(ACTION action, Hashtable<ACTION_ARGUMENT, String> argumentValues) {
        mAction = action;
        mArgumentValues = argumentValues;
    }

    public ACTION getAction() {
        return mAction;
    }

    public Hashtable<ACTION_ARGUMENT, String> getArgumentValues() {
        return mArgumentValues;
    }
}
