/*
 * Turns drags and taps on a drawn hint panel into cast controls. A horizontal drag moves the shown
 * playback time through FakeTimeManager, a vertical drag feeds TouchProcessor for volume, and a
 * quick second tap toggles play/pause through DlnaCastController. onTouchEvent classifies each
 * gesture once the finger passes the touch slop. It then routes every later move to
 * updateTargetPosition or TouchProcessor until an up or cancel resets the state. Down and move
 * events are handled only while CastDataCenter reports video state 1 or 2, and onDraw paints
 * arrows and hint text whose visibility follows the setters' flags.
 */
package qimo.qiyi.cast.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.velreren.plugin.qimo.R;

import org.velreren.context.QyContext;

import app.cast.control.DlnaCastController;
import app.cast.control.TouchProcessor;
import app.cast.playback.FakeTimeManager;
import app.cast.state.TouchAction;
import app.cast.CastDataCenter;
import app.cast.CastManager;
import cast.pingback.CastPingback;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;
import cast.util.DrawUtils;

/**
 * 悬浮框下面的触摸面板, 左右滑动改变时间, 上下滑动用于更改音量.
 *
 */
public class TouchPanelInPlugin extends View {
    static final String TAG = "TouchPanelInPlugin";

    /**
     * showHorizontalHints and canDoPlayPause change what onDraw paints. canDoPlayPause also blocks
     * the double tap, and volumeCanChange blocks volume drag steps.
     */
    private boolean showHorizontalHints = true;
    private boolean canDoPlayPause = true;
    private boolean volumeCanChange = true;

    /**
     * Gesture kind for the current touch. It stays ACTION_NONE until the drag passes touchSlop and
     * is reset on every down, up and cancel.
     */
    private TouchAction touchAction = TouchAction.ACTION_NONE;

    /**
     * The lastRaw fields hold the previous handled event's screen position, for per-move deltas.
     * The downRaw fields hold where the finger went down, for slop detection and the volume
     * pingback direction.
     */
    private float lastRawX = 0f;
    private float lastRawY = 0f;
    private float downRawX = 0f;
    private float downRawY = 0f;

    /**
     * pressInterval is the time in ms between the last two down events, or -1 once a drag rules
     * out a double tap. lastPressTime is the previous down time; it is zeroed after a double tap
     * so a third tap cannot chain.
     */
    private long pressInterval = -1;
    private long lastPressTime = 0;


    private final TouchProcessor volumeController = TouchProcessor.getInstance();
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private final FakeTimeManager progressController = FakeTimeManager.getInstance();
    /**
     * Minimum travel in pixels before a touch counts as a drag rather than a tap.
     */
    private final float touchSlop = ViewConfiguration.get(QyContext.getAppContext()).getScaledTouchSlop();

    /**
     * Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas, so the
     * scaled arrows stay smooth.
     */
    private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final TextPaint hintPaint;

    private final int leftHintOffset;
    private final int topMargin;
    private final int sideHintMargin;
    private final int centerHintMargin;

    private final String leftHint;
    private final String rightHint;
    private final String upHint;
    private final String downHint;

    private final String centerUpHint;
    private final String centerDownHint;

    private final Bitmap leftArrow;
    private final Bitmap rightArrow;
    private final Bitmap upArrow;
    private final Bitmap downArrow;

    public TouchPanelInPlugin(Context context) {
        this(context, null);
    }

    public TouchPanelInPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPanelInPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = getResources();

        hintPaint = new TextPaint();
        hintPaint.setTextSize(DrawUtils.dipToPx(14));
        hintPaint.setColor(resources.getColor(R.color.dlanmodule_touch_panel_hint_color));
        // Alpha is set after the colour, so it overrides any alpha the colour resource carried and
        // leaves hint text at 60 of 255.
        hintPaint.setAlpha(60);
        hintPaint.setTypeface(Typeface.DEFAULT_BOLD);

        leftHintOffset = DrawUtils.dipToPx(12);
        topMargin = DrawUtils.dipToPx(20);
        sideHintMargin = DrawUtils.dipToPx(41);
        centerHintMargin = DrawUtils.dipToPx(54);

        leftHint = resources.getString(R.string.dlanmodule_touch_panel_hint_text_left);
        rightHint = resources.getString(R.string.dlanmodule_touch_panel_hint_text_right);
        upHint = resources.getString(R.string.dlanmodule_touch_panel_hint_text_up);
        downHint = resources.getString(R.string.dlanmodule_touch_panel_hint_text_down);
        centerUpHint = resources.getString(R.string.dlanmodule_touch_panel_hint_text_center_up);
        centerDownHint = resources.getString(R.string.dlanmodule_touch_panel_hint_text_center_down);
        // scaleBitmap takes height before width. The left and right arrows therefore end up 54dp
        // tall and 41dp wide, while the up and down arrows below are 41dp tall and 54dp wide.
        leftArrow = scaleBitmap(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.dlanmodule_touch_panel_hint_left_arrow
                ),
                DrawUtils.dipToPx(54),
                DrawUtils.dipToPx(41)
        );
        rightArrow = scaleBitmap(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.dlanmodule_touch_panel_hint_right_arrow
                ),
                DrawUtils.dipToPx(54),
                DrawUtils.dipToPx(41)
        );
        upArrow = scaleBitmap(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.dlanmodule_touch_panel_hint_up_arrow
                ),
                DrawUtils.dipToPx(41),
                DrawUtils.dipToPx(54)
        );
        downArrow = scaleBitmap(
                BitmapFactory.decodeResource(
                        resources,
                        R.drawable.dlanmodule_touch_panel_hint_down_arrow
                ),
                DrawUtils.dipToPx(41),
                DrawUtils.dipToPx(54)
        );
    }

    /**
     * Maps horizontal speed in px/s to the interval passed to TouchProcessor during a seek. Up to
     * 90 gives 395, up to 200 gives 195, and anything faster gives 95, so faster drags get shorter
     * intervals. The sign of the velocity is ignored.
     */
    private long computeVibrateInterval(float velocity) {
            velocity = Math.abs(velocity);
            if (velocity <= 90) {
                return 395;
            } else if (velocity <= 200) {
                return 195;
            } else {
                return 95;
            }
    }

    /**
     * Seek multiplier from drag speed: twice the speed divided by the view width, clamped to
     * 0.9..1.5. With a width of 1000 px, 600 px/s gives 1.2, 200 px/s gives 0.4 raised to 0.9, and
     * 1000 px/s gives 2 capped at 1.5.
     */
    private float getVelocityRatio(float velocity) {
        float ret = 2 * Math.abs(velocity) / (getWidth());
        if (ret > 1.5f)
            ret = 1.5f;
        else if (ret < 0.9f)
            ret = 0.9f;
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        /**处理手势,左右滑动改变进度，上下滑动改变音量，双击暂停
         */

        if (ev == null) {
            DlnaLog.logWarning(TAG, "onTouchEvent # got null event!");
            return true;
        }

        // Up, cancel and other events are always processed, so a gesture can end in any video
        // state. Down and move pass only while the video state is 1 or 2; otherwise the event is
        // logged and the lastRaw fields stay unchanged.
        int action = ev.getAction();
        int videoState = CastDataCenter.getInstance().getVideoState();
        // 只有按下和移动事件受播放状态限制
        if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
                || videoState == 1 ||
                videoState == 2) {

            // pressInterval is measured on every down. For example, taps going down 300 ms apart
            // give 300, which the up branch later treats as a double tap.
            if (action == MotionEvent.ACTION_DOWN) {
                pressInterval = System.currentTimeMillis() - lastPressTime;
                lastPressTime = System.currentTimeMillis();
            }

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    velocityTracker.addMovement(ev);
                    // While the gesture is undecided, it is classified by the larger travel from
                    // the down point once either axis exceeds touchSlop, and a tie goes to
                    // position. The classifying move itself applies no delta, because it breaks
                    // before the delta code.
                    if (touchAction == TouchAction.ACTION_NONE){
                        float moveX = Math.abs(ev.getRawX() - downRawX);
                        float moveY = Math.abs(ev.getRawY() - downRawY);
                        if (moveX > touchSlop || moveY > touchSlop){
                            pressInterval = -1; // 不是双击, 就一定不是
                            if (moveY > moveX){
                                touchAction = TouchAction.CHANGE_VOLUME;
                            }else {
                                touchAction = TouchAction.CHANGE_POSITION;
                            }
                        }
                        break;
                    }else {
                        pressInterval = -1; // 不是双击, 就一定不是
                    }

                    // Deltas are relative to the previous handled event, not the down point, so
                    // each move applies only its own increment.
                    float deltaX = ev.getRawX() - lastRawX;
                    float deltaY = ev.getRawY() - lastRawY;
                    switch (touchAction){
                        case CHANGE_POSITION:
                            if (deltaX != 0)
                                updateTargetPosition(action, deltaX);
                            else
                                DlnaLog.logWarning(TAG, " onTouchEvent # Zero volue got:deltaX!");
                            break;
                        case CHANGE_VOLUME:
                            if (!volumeCanChange) break;
                            if (deltaY != 0) {
                                // Raw Y grows downward, so a negative deltaY means the finger
                                // moved up, and the last flag tells TouchProcessor that direction.
                                // The delta is truncated to an int, so sub-pixel moves send 0.
                                volumeController.updateProcessor(action, touchAction, (int)deltaY, getHeight() / 100, 95, deltaY < 0);
                            } else {
                                DlnaLog.logWarning(TAG, " onTouchEvent # Zero volue got:deltaY!");
                            }
                            break;
                        default:
                            DlnaLog.logWarning(TAG, " onTouchEvent # action is ", touchAction, " ignore!");
                            break;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchAction = TouchAction.ACTION_NONE;
                    // Only the down position and gesture kind are reset here; pressInterval was
                    // already set above. The tracker is cleared so old velocity does not leak into
                    // this gesture.
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    velocityTracker.clear(); // reset
                    break;
                case MotionEvent.ACTION_CANCEL: // 手指移除屏幕抬起事件
                case MotionEvent.ACTION_UP:  // 手指离开屏幕抬起事件
                    velocityTracker.addMovement(ev);
                    // Unlike the move branch, the final position step runs even when the last
                    // delta is zero, so TouchProcessor always sees the up or cancel action for a
                    // seek.
                    if (touchAction == TouchAction.CHANGE_POSITION){
                        updateTargetPosition(action, ev.getRawX() - lastRawX);
                    }else if (touchAction == TouchAction.CHANGE_VOLUME){
                        if (volumeCanChange) {
                            float deltaVY = ev.getRawY() - lastRawY;
                            // The ending volume call carries a 0 delta and very large limit
                            // values. The pingback direction instead uses total travel from the
                            // down point, so it can differ from the last-step direction passed
                            // here.
                            volumeController.updateProcessor(action, touchAction, 0, Integer.MAX_VALUE / 2, Long.MAX_VALUE / 2, deltaVY < 0);
                            CastPingback.sendClickPingback("main_panel", "cast_blank_panel", ev.getRawY() - downRawY < 0 ?
                                    "vol_up_long" : "vol_down_long");
                        }
                    }else{
                        // A tap with no drag is a double tap only when the previous down was 1 to
                        // 450 ms earlier. A first tap gets a huge interval, because lastPressTime
                        // starts at 0 or holds an older time.
                        if (pressInterval > 0 && pressInterval <= 450){
                            DlnaLog.logDebug(TAG, " onTouchEvent # double click: mPressInterval:", pressInterval, " do!");

                            pressInterval = -1;
                            // Zeroing lastPressTime makes the next down's interval huge, so three
                            // fast taps toggle only once.
                            lastPressTime = 0;
                            if(videoState == 1 || videoState == 2) {
                                //只有PLAYING和PAUSE状态可以Pause和Resume
                                if (canDoPlayPause) {
                                    // The statistic is sent before performPlayPause so it reports
                                    // the state being left: pause from state 1, resume from state
                                    // 2.
                                    sendPlayPauseStat();
                                    DlnaCastController.getInstance().performPlayPause(new PlayPauseResultListener(this));
                                }
                            } else {
                                DlnaLog.logDebug(TAG, " onTouchEvent # double click: mPressInterval:", pressInterval, " videoState is: ", videoState, " ,ignore!");
                            }
                        }else
                            DlnaLog.logDebug(TAG, " onTouchEvent # double click: mPressInterval:", pressInterval, " ignore!");

                    }
                    velocityTracker.clear(); // reset
                    touchAction = TouchAction.ACTION_NONE;
                    break;
                default:
                    DlnaLog.logWarning(TAG, " onTouchEvent # eventType is ", action, " ignore!");
            }

            // Recorded after the switch so the next event's deltas measure from this one; this is
            // skipped for ignored events.
            lastRawX = ev.getRawX();
            lastRawY = ev.getRawY();
        }else{
            DlnaLog.logWarning(TAG, "onTouchEvent # videoState is: ", videoState, " ,ignore!");
        }

        return true; // 必须return true, 否则事件抛出去后不再响应后续事件
    }

    private void sendPlayPauseStat() {
        int videoState = CastDataCenter.getInstance().getVideoState();
        if (videoState == 1) {
            CastPingback.sendClickPingback("main_panel", "cast_blank_panel", "cast_f_pause");
        } else if (videoState == 2) {
            CastPingback.sendClickPingback("main_panel", "cast_blank_panel", "cast_f_resume");
        }
    }

    /**
     * Converts a horizontal step into a new shown time: speed scales the step, and the full view
     * width maps to a quarter of the duration. With a duration of 3,600,000 ms and a width of 1000
     * px, a 10 px step at 600 px/s gives weight 1.2 and disX 12, so 12 × 900 = 10,800 ms forward.
     */
    private void updateTargetPosition(int action, float deltaX){
        if(!isSeekable())return;
        // An argument of 1000 makes the velocity pixels per second, which the ratio and interval
        // thresholds assume.
        velocityTracker.computeCurrentVelocity(1000);//计算每秒多少像素
        float velocityX = velocityTracker.getXVelocity();
        float weight = getVelocityRatio(velocityX);
        long vibrateInterval = computeVibrateInterval(velocityX);
        int disX = (int) (weight * deltaX);
        int total_time = progressController.getShowDuration();
        int total_disX = getWidth();
        // 整个宽度对应总时长的四分之一
        int deltaTime = (int) ((total_time / 4.0f / total_disX) * (disX));

        int oldTime = progressController.getShowTime();
        int currentTime = oldTime + deltaTime;
        // The result is clamped at 0 below. The upper clamp applies only when a positive duration
        // is known, so with a duration of 0 the time is left unclamped above.
        if(currentTime < 0)
            currentTime = 0;
        else if (currentTime > total_time && total_time > 0)
            currentTime = total_time;

        DlnaLog.logDebug(TAG, " updateTargetPosition # disX=",
                disX,
                ",deltaMs=",
                deltaTime,
                ",targetMs=",
                currentTime,
                ",totalMs=",
                total_time,
                ",currentMs=",
                oldTime,
                ",deltaX=",
                deltaX,
                ",velocityRatio=",
                weight,
                ",xVelocity=",
                velocityX,
                ",vibrateInterval=",
                vibrateInterval
        );
        // The shown time is updated before TouchProcessor is told. TouchProcessor gets the clamped
        // target and a direction flag that is true for a rightward step.
        progressController.updateFakeTimeAndProtect(currentTime);
        volumeController.updateProcessor(action, touchAction, currentTime, Integer.MAX_VALUE / 2, vibrateInterval, deltaX > 0);
    }

    /**
     * Seeking is allowed unless the game-live plugin is active. Even then, it is allowed for a
     * dongle-type connected device with subtitles on.
     */
    public boolean isSeekable()
    {
        if (!CastDataCenter.getInstance().isGameLivePlugin() || (DeviceUtils.isDongleType(CastManager.getInstance().getConnectedDevice()) && CastDataCenter.getInstance().isSubtitleOn()))
            return true;

        return false;
    }

    @Override
    protected void onDraw(Canvas g) {
        g.setDrawFilter(drawFilter);
        // The background is drawn by hand before the hints so they paint on top of it.
        getBackground().draw(g);
        // Integer division happens before the float conversion, so the centres are whole pixels: a
        // width of 301 gives 150.
        final float centerX = getWidth() / 2;
        final float centerY = getHeight() / 2;
        // Side hints: the arrows sit leftHintOffset in from each edge and the text sideHintMargin
        // in, both vertically centred.
        if (showHorizontalHints) {
            DrawUtils.drawBitmapAligned(g, leftArrow, leftHintOffset, centerY, Gravity.LEFT | Gravity.CENTER_VERTICAL, null);
            DrawUtils.drawTextAligned(g, leftHint, sideHintMargin, centerY, Gravity.LEFT | Gravity.CENTER_VERTICAL, hintPaint);
            DrawUtils.drawBitmapAligned(g, rightArrow, getWidth() - leftHintOffset, centerY, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null);
            DrawUtils.drawTextAligned(g, rightHint, getWidth() - sideHintMargin, centerY, Gravity.RIGHT | Gravity.CENTER_VERTICAL, hintPaint);
        }

        // The up and down arrows sit topMargin from the top and bottom edges, with their labels
        // centerHintMargin in; these are always drawn.
        DrawUtils.drawBitmapAligned(g, upArrow, centerX, topMargin, Gravity.CENTER_HORIZONTAL | Gravity.TOP, null);
        DrawUtils.drawTextAligned(g, upHint, centerX, centerHintMargin, Gravity.CENTER_HORIZONTAL | Gravity.TOP, hintPaint);
        DrawUtils.drawBitmapAligned(g, downArrow, centerX, getHeight() - topMargin, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, null);
        DrawUtils.drawTextAligned(g, downHint, centerX, getHeight() - centerHintMargin, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, hintPaint);

        // 中间的提示文字, 仅在可以暂停/继续时显示
        if(canDoPlayPause){
            // The two centre lines straddle the vertical centre: one ends at it and the other
            // starts at it.
            DrawUtils.drawTextAligned(g, centerUpHint, centerX, centerY, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, hintPaint);
            DrawUtils.drawTextAligned(g, centerDownHint, centerX, centerY, Gravity.CENTER_HORIZONTAL | Gravity.TOP, hintPaint);
        }
    }

    /**
     * Builds a new bitmap by scaling origin with a matrix to exactly newWidth × newHeight, with
     * filtering on. origin is left as is and not recycled.
     */
    private Bitmap scaleBitmap(Bitmap origin, int newHeight, int newWidth) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                true);
        return newBM;
    }

    /**
     * Redraws only on an actual change, since these flags alter what onDraw paints.
     */
    public void setShowHorizontalHints(boolean showHorizontalHints) {
        if (this.showHorizontalHints == showHorizontalHints) {
            return;
        }
        this.showHorizontalHints = showHorizontalHints;
        this.invalidate();
    }

    public void setCanDoPlayPause(boolean canDoPlayPause) {
        if (this.canDoPlayPause == canDoPlayPause) {
            return;
        }
        this.canDoPlayPause = canDoPlayPause;
        this.invalidate();
    }

    /**
     * There is no redraw here because volumeCanChange affects gestures only. A volume drag already
     * under way stops applying steps as soon as the flag is false.
     */
    public void setVolumeCanChange(boolean can) {
        this.volumeCanChange = can;
    }
}
