package com.velreren.plugin.qimo;

import cast.util.DlnaLog;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Shows the qimo_settings layout. The lifecycle overrides below only log and defer to the
 * superclass.
 */
public class QimoActivity extends Activity {
	private static final String TAG = "Qimo.Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        DlnaLog.logDebug(TAG, "onCreate #");
		// ADJUST_PAN pans the window to keep the focused input visible when the soft keyboard
		// opens, instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.qimo_settings);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		DlnaLog.logDebug(TAG, "onStart #");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DlnaLog.logDebug(TAG, "onSaveInstanceState #");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
        DlnaLog.logDebug(TAG, "onStop #");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DlnaLog.logDebug(TAG, "onDestroy #");
	}
}
