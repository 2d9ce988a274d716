/*
 * Turns touches and keys on a remote-control panel into commands for the connected device through
 * QimoService. The activity binds the service in onStart and drops it in onStop; until
 * onServiceConnected fills mService, hasConnectedDevice reports false and command paths are
 * skipped. The touch area's listener classifies each gesture itself: horizontal drags seek, steep
 * vertical drags change volume, and on finger-up the distance and speed choose between scroll and
 * fly, while the GestureDetector adds taps, long presses and flings. The flags haveSendJump,
 * haveSendFling and isSeeking are shared between the listener and onFling so that the finger-up
 * logic and onFling do not both send for the same gesture.
 */
package com.velreren.plugin.qimo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class QimoControllerActivity extends Activity implements GestureDetector.OnGestureListener {

	RelativeLayout controllerBack;
	RelativeLayout controllerMenu;
	ImageView controllerTouchArea;
	ImageView controllerBackText;
	ImageView controllerMenuText;

	/**
	 * Null until onServiceConnected and again after onStop or a service disconnect; uses are
	 * guarded by a null check or by hasConnectedDevice.
	 */
	private QimoService mService;
	/**
	 * The update receiver is registered only once the service connects, so onStop checks this
	 * before unregistering it.
	 */
	private boolean mIsRegistered = false;
	public static final String ACTION_INTENT_SHUTDOWN_CONTROLLER = "com.velreren.video.controller.shutdown";
	
	float d_limitInch;
	DisplayMetrics dm;
	private GestureDetector mGestureDetector;
	/**
	 * Pixel length of 60% of the screen width; finger-up and fling moves at least this long are
	 * handled as very long swipes.
	 */
	private float fingWidth;
	private static final String TAG = "Qimo.ControlPanel";
	
	private static boolean isplayer= false;

	/**
	 * Speed in pixels per second, since velocity is computed per 1000 ms; average speeds are
	 * compared against this plus 1000, that is 2000.
	 */
	private static int ONFLING_SPEED_THRESHHOLD = 1000;
	private VelocityTracker mVelocityTracker;
	private MyGestureUtils.Screen screen;
    /**
     * Speed samples of the current gesture, one per move event plus one at finger-up; cleared on
     * each ACTION_DOWN.
     */
    private ArrayList<Integer> velocitys;
	TextView mUITitle;

	/**
	 * Refreshes the title when the device state changes; registered only while the service is
	 * bound.
	 */
	private BroadcastReceiver mReceiverForQimo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	DebugLog.i(TAG, "onReceive # ");
        	setTitle();
        }
    };
    
	/**
	 * The update receiver is registered only after the binder arrives, so setTitle always reads
	 * the device from a live service.
	 */
	private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {        	
        	DebugLog.i(TAG, "onServiceDisconnected # ");
        	mService = null;
        }

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.i(TAG, "onServiceConnected # ");		
	        mService = ((QimoService.QimoBinder) service).getService();
	        registerReceiver(mReceiverForQimo, new IntentFilter("org.velreren.video.QIMO_UPDATED"));
	        mIsRegistered = true;
	        setTitle();
		}
    };

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qimo_controller);

		View disconnectAndClose = findViewById(R.id.disconnectAndClose);
		disconnectAndClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disconnects only when a device is connected, then closes the panel either way.
				if (QimoControllerActivity.this.mService != null) {
					boolean b = mService.hasConnectedDevice();
					if (b) {
						DebugLog.i(TAG, "onClick # disconnectAndClose ...");
						QimoControllerActivity.this.mService.disconnect();
					}
				}
				finish();
			}
		});
		mUITitle  = (TextView) findViewById(R.id.title);
		DebugLog.i(TAG, "onCreate # disconnectAndClose=" + disconnectAndClose +
				", mUITitle=" + mUITitle);

		dm = new DisplayMetrics();
		WindowManager vida = (WindowManager) QimoControllerActivity.this.getSystemService(QimoControllerActivity.WINDOW_SERVICE);
		vida.getDefaultDisplay().getMetrics(dm);
		screen = MyGestureUtils.getScreenInch(QimoControllerActivity.this);
		// Threshold in pixels for long swipes and flings. For example, widthInch 2.5 at xdpi 304.8
		// gives 2.5 * 304.8 * 0.6 = 457.2.
		fingWidth = (float) (screen.widthInch * dm.xdpi * 0.6);

		// The shutdown action lets other components close this panel; this receiver lives from
		// onCreate to onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_INTENT_SHUTDOWN_CONTROLLER);
		registerReceiver(broadcastReceiver, filter);
		
		controllerBackText = (ImageView) QimoControllerActivity.this.findViewById(R.id.controllerBackText);
		controllerMenuText = (ImageView) QimoControllerActivity.this.findViewById(R.id.controllerMenuText);

		velocitys = new ArrayList<Integer>();
		controllerBack = (RelativeLayout) QimoControllerActivity.this.findViewById(R.id.controllerBack);
		controllerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A long press still delivers a click on release because onLongClick returns
				// false; this flag swallows that click so showing the home screen is not followed
				// by a back command.
				if (backInLongClick) {
					backInLongClick = false;
				} else {
					if (hasConnectedDevice()) {
						mService.goBack();
					}
				}
			}
		});
		
		controllerBack.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				backInLongClick = true;
				if (hasConnectedDevice()) {
					mService.actionShowHomeScreen();
				}
				return false;
			}
		});
		
		// Returns false so the view's own press and click handling still runs; it only mirrors the
		// pressed state onto the label image, and during a move that state follows isPressed,
		// which clears once the finger slides off the view.
		controllerBack.setOnTouchListener(new RelativeLayout.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (v.isPressed() == true) {
						controllerBackText.setSelected(true);
					} else {
						controllerBackText.setSelected(false);
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					controllerBackText.setSelected(true);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					controllerBackText.setSelected(false);
				}

				return false;
			}

		});

		controllerMenu = (RelativeLayout) QimoControllerActivity.this.findViewById(R.id.controllerMenu);
		controllerMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasConnectedDevice()) {
					mService.callMenu();
				}
			}
		});
		
		// Same label highlighting as the back button, applied to the menu label.
		controllerMenu.setOnTouchListener(new RelativeLayout.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (v.isPressed() == true) {
						controllerMenuText.setSelected(true);
					} else {
						controllerMenuText.setSelected(false);
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					controllerMenuText.setSelected(true);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					controllerMenuText.setSelected(false);
				}

				return false;
			}
		});

		// Instantiate the gesture detector with this activity
		// as its GestureDetector.OnGestureListener
		mGestureDetector = new GestureDetector(this, this);
		// Set a double tap listener that ignores all
		// double tap events.
		mGestureDetector
				.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return false;
					}
				});

		controllerTouchArea = (ImageView) QimoControllerActivity.this
				.findViewById(R.id.touchArea);
		controllerTouchArea.setOnTouchListener(new View.OnTouchListener() {
			// Per-listener state kept across events: lastX/lastY anchor the seek distance test,
			// lastSeekX/lastSeekY anchor each seek or volume step, and lastFlingX/lastFlingY hold
			// the gesture start used at finger-up.
			float lastX = 0;
			float lastY = 0;
			float lastSeekX = 0;
			float lastSeekY = 0;
			float lastFlingX = 0;
			float lastFlingY = 0;
			float click_abs;
			int touchSlop;
			int touchSlopSquare;
			long lastSeekTime = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The tracker is created once and reused until onDestroy;
				// computeCurrentVelocity(1000) gives pixels per second for each event.
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
				mVelocityTracker.computeCurrentVelocity(1000);

				// A new gesture resets the per-gesture flags and speed samples; horLimited and
				// verLimited are reset at finger-up instead.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastX = event.getX();
					lastY = event.getY();
					lastSeekX = event.getX();
					lastSeekY = event.getY();
					lastFlingX = event.getX();
					lastFlingY = event.getY();
					d_limitInch = screen.widthInch / 15;
					isplayer = false;
					haveSendJump = false;
					haveSendFling = false;
					isSeeking = false;
					velocitys.clear();
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Recomputed here when the value from onCreate is not positive.
					if (fingWidth <= 0) {
						fingWidth = (float) (screen.widthInch * dm.xdpi * 0.6);
					}

					float scrollX = event.getX() - lastFlingX;  //used to judge short distance x
					float scrollY = event.getY() - lastFlingY;
					float x = event.getX() - lastFlingX;  //used to caculate click_abs
					float y = event.getY() - lastFlingY;
					float velocityX = mVelocityTracker.getXVelocity();
					float velocityY = mVelocityTracker.getYVelocity();

					// 40% of the screen width in inches, compared with the move converted by xdpi:
					// with width 2.5 in, 400 px at 304.8 dpi is about 1.31 in, beyond the 1.0 in
					// limit.
					float x_limitInch = (float) (screen.widthInch * 0.4);
					float x_abs = Math.abs(x);
					float x_absInch = x_abs / dm.xdpi;
					
					int velocity = (int) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

					/*--------------------------------- for click ---------------------------------*/
			        click_abs = (x*x + y*y)/2;
			        // click_abs, half the squared move, is compared with the squared touch slop:
			        // with slop 16 (256), a move of 20 by 10 px gives (400+100)/2 = 250, which
			        // counts as a tap and sends no scroll.
			        touchSlop = ViewConfiguration.get(QimoControllerActivity.this).getScaledTouchSlop();
			        touchSlopSquare = touchSlop * touchSlop;
					/*-------------------------------- end for click ------------------------------*/


					velocitys.add(velocity);
					// Integer average of the gesture's speed samples; for example 300, 900 and
					// 1500 give 2700 / 3 = 900.
					velocityCount = velocitys.size();
					velocitySum = 0;
					averageVelocity = 0;
					for(int i=0;i<velocityCount;i++) {
						velocitySum += Integer.parseInt(velocitys.get(i).toString());
					}
					if(velocityCount!=0) {
						averageVelocity = velocitySum/velocityCount;
					}
					
					// Because && binds tighter than ||, this means speed at least 500 px/s and a
					// horizontal move between 0 and fingWidth either way. A quick short swipe
					// under 1000 px/s within 40% of the width sends one scroll unless it was a
					// tap; otherwise a swipe beyond 40% whose average speed is under 2000 scrolls,
					// and a seeking gesture sends its one pending scroll.
					if (velocity >= 500 && scrollX < fingWidth && scrollX > 0
							|| velocity >= 500 && scrollX > (-fingWidth)
							&& scrollX < 0) {
						if (velocity < ONFLING_SPEED_THRESHHOLD
							&& x_absInch <= x_limitInch
						    && isSeeking == false) {//短距离快速滑动	
							if (!(click_abs < touchSlopSquare) && !haveSendJump) {
								if (hasConnectedDevice()) {
									mService.actionScroll(scrollX, scrollY);
								}
								haveSendJump = true;
							}
						} else if (!(x_absInch > x_limitInch)
								|| averageVelocity < ONFLING_SPEED_THRESHHOLD + 1000) {
							if (x_absInch > x_limitInch  //长距离慢速滑动
									&& averageVelocity < ONFLING_SPEED_THRESHHOLD + 1000
									&& isSeeking == false) {		
								if (hasConnectedDevice()) {
									mService.actionScroll(scrollX, scrollY);
								}
								haveSendJump = true;
							} else if (isSeeking == true && haveSendJump == false) {
								if (hasConnectedDevice()) {
									mService.actionScroll(scrollX, scrollY);
								}	
								haveSendJump = true;
							}
						}
					} else if (scrollX < fingWidth && scrollX > 20
								|| scrollX > (-fingWidth) && scrollX < -20) {// 短距离滑动
							
							if (isSeeking == true && haveSendJump == false) {
								if (hasConnectedDevice()) {
									mService.actionScroll(scrollX, scrollY);
								}
								haveSendJump = true;
							}
					} else if (scrollX >= fingWidth || scrollX <= (-fingWidth)) {// 超长距离滑动
						haveSendFling = true;
						if (hasConnectedDevice()) {
							mService.actionFly(scrollX, scrollY);
						}
					}

					mVelocityTracker.clear();

					lastX = event.getX();
					lastY = event.getY();
					lastSeekX = event.getX();
					lastFlingX = event.getX();
					lastFlingY = event.getY();

					// Both direction locks reopen so the next gesture may seek or change volume.
					horLimited = true;
					verLimited = true;
					isplayer = false;
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A local copy recomputed from the screen size shadows the field during move
					// handling.
					float fingWidth = (float) (screen.widthInch * dm.xdpi * 0.6);

					float scrollX = event.getX() - lastX;

					float velocityX = mVelocityTracker.getXVelocity();
					float velocityY = mVelocityTracker.getYVelocity();

					int velocity = (int) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

					velocitys.add(velocity);

					float scrollSeekX = event.getX() - lastSeekX;
					float scrollSeekY = event.getY() - lastSeekY;

					float xAbs = Math.abs(scrollSeekX);
					float yAbs = Math.abs(scrollSeekY);
					float yAbsInch = yAbs / dm.ydpi;
					// Vertical steps need heightInch/15: on a 4.5 in tall screen that is 0.3 in,
					// about 96 px at 320 ydpi.
					float y_limitInch = screen.heightInch / 15;

					// Horizontal-dominant movement clears verLimited, so the rest of the gesture
					// cannot change volume. A seek step needs speed under 500 px/s, 100 ms since
					// the last step and 10 px to fingWidth from lastX; its size is scrollSeekX *
					// 1000 with the sign as direction, so 30 px right becomes actionSeek(30000,
					// true).
					if (xAbs > yAbs && horLimited && !isplayer) {
						verLimited = false;
						if (velocity < 500 && event.getEventTime() - lastSeekTime >= 100
								&& 
								(scrollX > 10
										&& scrollX < fingWidth 
										||
										scrollX < -10 && scrollX > (-fingWidth)
										&& horLimited)) {
							if (scrollSeekX > 0 && horLimited) {
								if (hasConnectedDevice()) {
									mService.actionSeek(scrollSeekX * 1000, true);
								}
							} else if (scrollSeekX < 0 && horLimited) {
								if (hasConnectedDevice()) {
									mService.actionSeek(scrollSeekX * 1000, false);
								}
							}
							// Seeks at least 100 ms apart limit seek commands to about ten per
							// second of dragging.
							lastSeekTime = event.getEventTime();
							d_limitInch = screen.widthInch / 10;
							// Re-anchoring at the current point makes each step measure only the
							// movement since the previous step.
							lastX = event.getX();
							lastY = event.getY();
							lastSeekX = event.getX();
							lastSeekY = event.getY();
							isSeeking = true;
						}

					} else if (isplayer == false && yAbsInch >= y_limitInch
							&& verLimited == true) {
						// Vertical movement past the limit clears horLimited, locking out seeking
						// until finger-up.
						horLimited = false;
						// Math.atan of |dy|/|dx| is the angle from horizontal in radians; when dx
						// is 0 the ratio is infinite and atan gives pi/2. Only angles above DEGREE
						// act: downward (positive Y) lowers volume, upward raises it, and
						// re-anchoring lets a long drag send several steps.
						double sinValue = Math.abs(scrollSeekY)
								/ Math.abs(scrollSeekX);
						double tg = Math.atan(sinValue);
						if (tg > DEGREE) {
							if (scrollSeekY > 0) {
								horLimited = false;
								if (hasConnectedDevice()) {
									mService.actionVolume(false);
								}
								lastSeekX = event.getX();
								lastSeekY = event.getY();
							} else if (scrollSeekY < 0) {
								horLimited = false;
								if (hasConnectedDevice()) {
									mService.actionVolume(true);
								}
								lastSeekX = event.getX();
								lastSeekY = event.getY();
							}
						}
					}
				}
				
				// The detector sees each event after the handling above, which makes haveSendFling
				// and haveSendJump set at finger-up visible to onFling.
				return mGestureDetector.onTouchEvent(event);
			}

		});
		
		controllerTouchArea.setFocusable(true);
		controllerTouchArea.setClickable(true);
		controllerTouchArea.setLongClickable(true);
	}

	// about 40 degrees, in radians
	private static final double DEGREE = 0.6981317400932312;

    @Override
    protected void onStart() {
    	super.onStart();
    	DebugLog.i(TAG, "onStart #");
    	setTitle();
    	// Cleared before binding so commands are ignored until onServiceConnected supplies the
    	// service.
    	mService = null;
    	Context app = getApplicationContext();
    	Intent service = new Intent(app, QimoService.class);
    	// Bound through the application context, matched by the unbind in onStop.
    	app.bindService(service, mConn, BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	DebugLog.i(TAG, "onStop #");
    	if (mIsRegistered) {
    		unregisterReceiver(mReceiverForQimo);
    		mIsRegistered = false;	
    	}
    	getApplicationContext().unbindService(mConn);
    	mService = null;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the tracker is recycled here because the touch
		// listener reuses it for every gesture.
		unregisterReceiver(broadcastReceiver);
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes the panel; volume keys are consumed even without a service, so the phone's
		// own volume does not change while the panel is in front.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mService != null) {
				DebugLog.i(TAG, "onKeyDown # Volumn down");
				mService.actionVolume(false);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mService != null) {
				DebugLog.i(TAG, "onKeyDown # Volumn up");
				mService.actionVolume(true);
			}
			return true;
		} 

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives the shutdown action registered in onCreate and closes the panel.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the detector go on to report taps, long presses and flings.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (hasConnectedDevice()) {
			mService.actionClick();
		}
		return true;
	}

	boolean backInLongClick = false;
	/**
	 * Working values of the finger-up average, kept as fields.
	 */
	int velocityCount = 0;
	int velocitySum = 0;
	int averageVelocity = 0;
	
	/**
	 * haveSendFling marks a fly sent at finger-up, haveSendJump a scroll sent for the gesture,
	 * isSeeking that a seek step fired; horLimited and verLimited lock a gesture to seek or volume
	 * once one direction wins.
	 */
	private boolean haveSendFling = false;
	private boolean isSeeking = false;
	private boolean  haveSendJump=false;
	private boolean horLimited = true;
	private boolean verLimited = true;
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (hasConnectedDevice()) {
			mService.actionLongPress();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (fingWidth <= 0) {
			fingWidth = (float) (screen.widthInch * dm.xdpi * 0.6);
		}

		// A fly already sent at finger-up only consumes the flag.
		if (haveSendFling) {
			haveSendFling = false;
		} else {
			// e1 is the down event and e2 the finger-up: moving left by fingWidth or more sends
			// actionFly, moving right that far sends actionScroll, and anything shorter scrolls
			// once unless a scroll already went out.
			if ((e1.getX() - e2.getX()) >= fingWidth&&!haveSendJump) {// <-
				float fx = e2.getX() - e1.getX();
				float fy = e2.getY() - e1.getY();
				if (hasConnectedDevice()) {
					mService.actionFly(fx, fy);
				}
			} else if ((e1.getX() - e2.getX()) <= (-fingWidth)&&!haveSendJump) {// ->
				float fx = e2.getX() - e1.getX();
				float fy = e2.getY() - e1.getY();
				if (hasConnectedDevice()) {
					mService.actionScroll(fx, fy);
				}
			}else{
				if(!haveSendJump ){
					float fx = e2.getX() - e1.getX();
					float fy = e2.getY() - e1.getY();
					if (hasConnectedDevice()) {
						mService.actionScroll(fx, fy);
						haveSendJump = true;
					}
				}	
			}
			// Clearing these ends the gesture's shared state, since onFling runs after the
			// finger-up handling.
			isSeeking = false;
			haveSendJump=false;
		}
		return false;
	}

	/**
	 * A device counts as connected only when the service reports a non-empty UUID.
	 */
	private boolean hasConnectedDevice() {
		if (mService != null) {
			String udn = mService.getConnectedDeviceUUID();
			if (!TextUtils.isEmpty(udn)) {
				DebugLog.i(TAG, "hasConnectedDevice # true");
				return true;
			}
		}
		DebugLog.i(TAG, "hasConnectedDevice # false");
		return false;
	}

	/**
	 * Shows the panel title with the device name in quotes, or the no-device title when there is
	 * no service or device; called on start, on connect and on each update broadcast.
	 */
	private void setTitle() {
		String title;
		QimoDevicesDescInPlugin dev = null;
		if (mService != null) {
			dev = mService.getConnectedDevice();
			DebugLog.i(TAG, "setTitle # dev=" + ((dev == null) ? "" : dev.toShortString()));
			if (dev != null) {
				title = getResources().getString(R.string.panel_title) +
						"“" + dev.name + "”";
				mUITitle.setText(title);	
				return;
			}	
		}
		title = getResources().getString(R.string.panel_title_without_device);
		mUITitle.setText(title);
	}
}
