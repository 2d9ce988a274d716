/*
 * Turns touches on key panel buttons into key panel events: the view's tag names the key and is
 * passed, with the raw action, to KeyEventHandler. It returns true for every event, so the view's
 * own touch handling never runs.
 */
package cast.devicelist.callbacks;

import android.view.MotionEvent;
import android.view.View;

import app.cast.CastDataCenter;
import app.cast.control.KeyEventHandler;
import cast.util.DlnaLog;
import qimo.qiyi.cast.ui.view.CastPanelManager;
import qimo.qiyi.cast.ui.view.MainPanelView;

class SeekTouchListener implements View.OnTouchListener {
    final BasePreviewSeek base;

    SeekTouchListener(BasePreviewSeek base) {
        this.base = base;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The tag must be a String, as the cast below requires.
        if (view == null || event == null || view.getTag() == null) {
            DlnaLog.logWarning(BasePreviewSeek.TAG, "onTouch # invalid parameter, ignore!");
            return true;
        }
        MainPanelView mMainView = CastPanelManager.getInstance().getCastMainPanel();
        // While the main panel reports its special state, a touch only hides the guide and goes no
        // further.
        if (mMainView != null && mMainView.syncQimoUiSpecialState()) {
            mMainView.showGuide(false);
            return true;
        }

        int action = event.getAction();
        int videoState = CastDataCenter.getInstance().getVideoState();
        // Down and move are dropped unless the video state is 1 or 2. Up and cancel still pass, so
        // a press that began before the state changed is still released.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && videoState != 1 && videoState != 2) {
            DlnaLog.logWarning(BasePreviewSeek.TAG, "onTouchEvent # videoState is: ", videoState, " ,ignore!");
            return true;
        }
        long startTime = System.currentTimeMillis();
        DlnaLog.logDebug(BasePreviewSeek.TAG, "doTouchEvent # event:", event.hashCode(), ",type:", action, ",time:", startTime);
        String tag = (String) view.getTag();
        // 按下和抬起时更新按键的按压状态
        if (action == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setPressed(false);
        }
        KeyEventHandler.getInstance().processKeyPanelEvent(tag, action);
        DlnaLog.logDebug(BasePreviewSeek.TAG, "doTouchEvent # event:", event.hashCode(), ",type:", action, ",processTime:", System.currentTimeMillis() - startTime);
        return true;
    }
}
