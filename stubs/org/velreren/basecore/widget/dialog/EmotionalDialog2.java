// Stand-in for the host app's illustrated two-button dialog.
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class EmotionalDialog2 extends Dialog {
    EmotionalDialog2(Activity activity) {
        super(activity);
    }

    public static class Builder extends DialogBuilder<Builder, EmotionalDialog2> {
        public Builder(Activity activity) {
            super(activity);
        }

        public Builder setImage(int resId) {
            return image(resId);
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return negative(activity.getString(resId), listener);
        }

        @Override
        EmotionalDialog2 newDialog() {
            return new EmotionalDialog2(activity);
        }
    }
}
