// Stand-in for the host app's speech-bubble tip: a PopupWindow with the message, placed beside an anchor view.
package org.velreren.basecore.widget.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class BubbleTips1 extends PopupWindow {
    private int margin;
    private int offsetX;
    private int offsetY;

    BubbleTips1(Context context, String message) {
        super(context);
        float d = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setPadding((int) (12 * d), (int) (8 * d), (int) (12 * d), (int) (8 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6000000);
        bg.setCornerRadius(6 * d);
        text.setBackground(bg);
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
    }

    public void setGravity(int gravity) {
        ((TextView) getContentView()).setGravity(gravity);
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void showAtLocation(View parent, int gravity) {
        showAtLocation(parent, gravity, offsetX, offsetY);
    }

    public void show(View anchor, int side) {
        show(anchor, side, 0, 0f);
    }

    public void show(View anchor, int side, int arrowPosition, float offset) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int x;
        int y;
        switch (side) {
            case Gravity.TOP:
                x = (anchor.getWidth() - w) / 2;
                y = -anchor.getHeight() - h - margin;
                break;
            case Gravity.LEFT:
                x = -w - margin;
                y = -(anchor.getHeight() + h) / 2;
                break;
            case Gravity.RIGHT:
                x = anchor.getWidth() + margin;
                y = -(anchor.getHeight() + h) / 2;
                break;
            default:
                x = (anchor.getWidth() - w) / 2;
                y = margin;
        }
        showAsDropDown(anchor, x + (int) offset, y, Gravity.TOP | Gravity.START);
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public BubbleTips1 create() {
            return new BubbleTips1(context, message);
        }
    }
}
