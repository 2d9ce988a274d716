/*
 * A LinearLayoutManager for the device list that adds nothing of its own; it passes orientation
 * and the reverse flag straight to its superclass.
 */
package qimo.qiyi.cast.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout of the device list.
 */
class DevicesListLayoutManager extends LinearLayoutManager {
    DevicesListLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
