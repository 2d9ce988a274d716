package app.cast.state;

/**
 * 触摸操作状态
 */
public enum TouchAction {
    /**
     * ACTION_NONE means no touch gesture is in progress.
     */
    ACTION_NONE,
    CHANGE_POSITION, //正在快进
    CHANGE_VOLUME, //正在改变音量




}
