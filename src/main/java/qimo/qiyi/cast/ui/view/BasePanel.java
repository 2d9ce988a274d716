/*
 * Abstract description of a popup panel. Subclasses must supply the content view, width, height,
 * dim amount and animation style. The defaults make the panel cancelable and anchored top-left
 * with zero offsets, and leave the show and dismiss hooks empty.
 */
package qimo.qiyi.cast.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

public abstract class BasePanel {
    protected abstract View createContentView(Activity activity);
    
    protected abstract int getWidth();
    
    protected abstract int getHeight();
    
    public abstract float getDimAmount();
    
    protected abstract int getAnimationStyle();
    
    public void onShow() {
    
    }
    
    public void onDismiss() {
    
    }
    
    public boolean isCancelable() {
        return true;
    }
    
    protected int getGravity() {
        return Gravity.LEFT | Gravity.TOP;
    }
    
    protected int getOffsetX() {
        return 0;
    }
    
    protected int getOffsetY() {
        return 0;
    }
    
}
