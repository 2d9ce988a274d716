/*
 * Hosts the qimo settings screen. onCreate binds QimoService through the application context and
 * inflates the layout. The connection callback stores the service and adds the first fragment only
 * once the binder arrives. Fragments reach the service through getService and send host pingbacks
 * through the toHost helpers, which share one map-building path. onClickTvController swaps in the
 * device list and keeps the previous fragment on the back stack.
 */
package com.velreren.plugin.qimo;

import cast.util.DlnaLog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;

import com.velreren.plugin.qimo.pingback.QimoPingbackManager;

import java.util.HashMap;

/**
 * Shows the qimo_settings layout and keeps QimoService bound from onCreate to onDestroy.
 */
public class QimoActivity extends Activity implements FragmentPushVideo.IOnTvControllerClickListener {
	private static final String TAG = "Qimo.Activity";
	private QimoService mService;

	// Bound like QimoControllerActivity does; mService stays null until connected.
	private final ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((QimoService.QimoBinder) service).getService();
			// Skips adding when a fragment already fills the container, e.g. after a reconnect or
			// when the system restored fragments on recreation, so two FragmentPushVideo instances
			// never stack up.
			if (getFragmentManager().findFragmentById(R.id.qimo_settings) == null) {
				// commitAllowingStateLoss lets this run even if the connection arrives after
				// onSaveInstanceState, when a plain commit would throw.
				getFragmentManager().beginTransaction().add(R.id.qimo_settings, new FragmentPushVideo()).commitAllowingStateLoss();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	public void onClickTvController() {
		// addToBackStack(null) lets Back pop the device list and return to the fragment it
		// replaced.
		getFragmentManager().beginTransaction().replace(R.id.qimo_settings, new FragmentQimoDevices()).addToBackStack(null).commit();
	}

	/**
	 * Returns null before onServiceConnected and after onServiceDisconnected, so callers must
	 * check.
	 */
	public QimoService getService() {
		return mService;
	}

	public void toHostCallPlayerAndPush(String albumId, String tvId, String collectionId) {
		QimoPluginToHost.pushVideo(albumId, tvId, collectionId);
	}

	public void toHostPingbackControllerSuccessful(int psdetp) {
		toHostPingback("controller_success", "psdetp", psdetp);
	}

	public void toHostPingbackControllerFailed(int psdetp) {
		toHostPingback("controller_failed", "psdetp", psdetp);
	}

	public void toHostPingbackManualAddDongleFailed(String rseat) {
		// The one-argument form passes a null key, so the map holds only rseat and t.
		toHostPingback(rseat, null, 0);
	}

	public void toHostPingbackManualAddDongleFailed(String rseat, int errorCode) {
		toHostPingback(rseat, "ec", errorCode);
	}

	// Same route and keys as FragmentPushVideo.sendPingback (id 4348), plus the optional value.
	private void toHostPingback(String rseat, String key, int value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("rseat", rseat);
		map.put("t", "20");
		if (key != null) {
			map.put(key, String.valueOf(value));
		}
		QimoPingbackManager.deliverPingback(4348, map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        DlnaLog.logDebug(TAG, "onCreate #");
		// Bound with the application context; onDestroy must unbind through that same context with
		// the same mConn.
		getApplicationContext().bindService(new Intent(getApplicationContext(), QimoService.class), mConn, BIND_AUTO_CREATE);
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
		getApplicationContext().unbindService(mConn);
		DlnaLog.logDebug(TAG, "onDestroy #");
	}
}
