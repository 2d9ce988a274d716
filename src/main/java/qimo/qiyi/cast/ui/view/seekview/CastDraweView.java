/*
 * Image view that loads URLs through the shared ImageLoaderHolder and reports a decode size for
 * resizing. The size comes from positive layout-param dimensions. Otherwise it comes from the
 * screen width, which is read once for all instances and falls back to 720 when reading the
 * display metrics throws.
 */
package qimo.qiyi.cast.ui.view.seekview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.velreren.baselib.utils.StringUtils;

public class CastDraweView extends SimpleDraweeView {

    private final Context context;
    /**
     * Shared by every instance; -1 means the width has not been read yet.
     */
    private static int cachedScreenWidth = -1;

    public CastDraweView(Context context) {
        super(context);
        this.context = context;
    }

    private int getScreenWidth() {
        if (cachedScreenWidth == -1) {
            try {
                cachedScreenWidth = getResources().getDisplayMetrics().widthPixels;
            } catch (Exception e) {
                cachedScreenWidth = 720;
            }
        }
        return cachedScreenWidth;
    }

    /**
     * Width falls back to the screen width and height to 1 when layout params are absent or not
     * positive. For example, a MATCH_PARENT width (-1) on a 1080-pixel screen with height 200
     * gives 1080x200.
     */
    public ResizeOptions getResizeOption() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int width = 0;
        int height = 0;
        if (lp != null && lp.width > 0) {
            width = lp.width;
        } else {
            width = getScreenWidth();
        }
        if (lp != null && lp.height > 0) {
            height = lp.height;
        } else {
            height = 1;
        }
        return new ResizeOptions(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setImageURI(String mOriginUrl) {
        // An empty URL or a missing context leaves the current image unchanged.
        if (!StringUtils.isEmpty(mOriginUrl) && context != null) {
            ImageLoaderHolder.getInstance(context).load(this, mOriginUrl);
        }
    }

    @TargetApi(21)
    public CastDraweView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(21)
    public CastDraweView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
