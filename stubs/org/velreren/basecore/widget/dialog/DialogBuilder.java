// Stand-in for the host app's dialog builders' shared part: builds a real Dialog with image, message and buttons.
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract class DialogBuilder<B extends DialogBuilder<B, D>, D extends Dialog> {
    final Activity activity;
    private CharSequence message;
    private int image;
    private CharSequence positive;
    private CharSequence negative;
    private DialogInterface.OnClickListener onPositive;
    private DialogInterface.OnClickListener onNegative;
    private boolean cancelOutside = true;

    DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    abstract D newDialog();

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setMessage(String message) {
        this.message = message;
        return self();
    }

    public B setMessage(int resId) {
        return setMessage(activity.getString(resId));
    }

    B image(int resId) {
        this.image = resId;
        return self();
    }

    public B setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positive = text;
        onPositive = listener;
        return self();
    }

    public B setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(activity.getString(resId), listener);
    }

    B negative(String text, DialogInterface.OnClickListener listener) {
        negative = text;
        onNegative = listener;
        return self();
    }

    public B setCanceledOnTouchOutside(boolean cancel) {
        cancelOutside = cancel;
        return self();
    }

    public D create() {
        D dialog = newDialog();
        float d = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (image != 0) {
            ImageView iv = new ImageView(activity);
            iv.setImageResource(image);
            root.addView(iv);
        }
        TextView text = new TextView(activity);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        addButton(buttons, dialog, negative, onNegative, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, dialog, positive, onPositive, DialogInterface.BUTTON_POSITIVE);
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(cancelOutside);
        return dialog;
    }

    private static void addButton(LinearLayout row, Dialog dialog, CharSequence label,
                                  DialogInterface.OnClickListener listener, int which) {
        if (label == null) return;
        Button b = new Button(row.getContext());
        b.setText(label);
        b.setOnClickListener(v -> {
            if (listener != null) listener.onClick(dialog, which);
            dialog.dismiss();
        });
        row.addView(b);
    }

    public D show() {
        D dialog = create();
        dialog.show();
        return dialog;
    }
}
