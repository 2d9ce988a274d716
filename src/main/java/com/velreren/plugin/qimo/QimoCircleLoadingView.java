package com.velreren.plugin.qimo;

import android.content.Context;
import android.util.AttributeSet;

import org.velreren.basecore.widget.CircleLoadingView;

/**
 * The plug-in's loading spinner (layout qimo_devices), drawn by the host's circle loading view.
 */
public class QimoCircleLoadingView extends CircleLoadingView {
    public QimoCircleLoadingView(Context context) {
        super(context);
    }

    public QimoCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
