/*
 * Draws a few white dots that fade in and out together. The constructor starts an endless
 * ValueAnimator whose listener writes the global alpha and invalidates the drawable. initStars
 * scatters random stars inside the current bounds, and draw paints each one with its own alpha
 * scaled by the global one. Nothing is drawn until initStars has run.
 */
package qimo.qiyi.cast.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class StarDrawable
        extends Drawable {
    float alpha = 1.0f;
    ValueAnimator animator;
    private List<Star> stars;
    private Paint paint = new Paint();
    private Random random;

    public StarDrawable() {
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);//填充风格
        // The global factor moves between 1.0 and 0.2, taking 1500 ms in each direction.
        this.animator = ValueAnimator.ofFloat(new float[]{1.0f, 0.2f});
        this.animator.setDuration(1500L);
        this.animator.setRepeatCount(ValueAnimator.INFINITE);//重复次数
        this.animator.setRepeatMode(ValueAnimator.REVERSE);//逆序播放，例如，一个对象的值从0移动到10，再从10移动到0。
        this.animator.setInterpolator(new LinearInterpolator());//线性均匀
        this.animator.addUpdateListener(new StarAnimatorListener(this));
        this.animator.start();
    }

    public void draw(@NonNull Canvas canvas) {
        List<Star> stars = this.stars;
        if (stars == null) {
            return;
        }
        Iterator<Star> iterator = stars.iterator();
        while (iterator.hasNext()) {
            Star star = iterator.next();
            // The alpha is 255 times the star's alpha times the global alpha, truncated: for
            // example, 0.5 and 0.6 give 76. The color stays white.
            this.paint.setARGB((int) ((float) 255 * star.alpha * this.alpha), 255, 255, 255);
            canvas.drawCircle((float) star.x, (float) star.y, (float) star.radius, this.paint);
        }
    }

    public int getIntrinsicHeight() {
        // The intrinsic size just mirrors the current bounds, which initStars uses as its
        // placement range.
        return this.getBounds().height();
    }

    public int getIntrinsicWidth() {
        return this.getBounds().width();
    }

    public void initStars() {
        this.random = new Random();
        this.stars = new ArrayList<Star>();
        // Creates between 4 and 6 stars, each with a radius of 2 or 3 and an alpha in [0, 0.8).
        // The bounds need a positive width and height first, since nextInt throws on a bound of 0.
        int randomCount = 4 + this.random.nextInt(3);
        for (int i = 0; i < randomCount; ++i) {
            Star star = new Star();
            // nextInt产生[0,bound)之间的随机数
            star.x = this.random.nextInt(this.getIntrinsicWidth());
            star.y = this.random.nextInt(this.getIntrinsicHeight());
            star.radius = 2 + this.random.nextInt(2);
            star.alpha = (float) this.random.nextDouble() * 0.8f;
            this.stars.add(star);
        }
        //请求重绘自身
        this.invalidateSelf();
    }

    public int getOpacity() {
        return -3;
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    class Star {
        int x;
        int y;
        int radius;//半径
        float alpha;

        @Override
        public String toString() {
            return "Star{" + "x=" + x + ", y=" + y + ", radius=" + radius + ", alpha=" + alpha + '}';
        }
    }
}
