// Stand-in for the host app's two-button alert dialog.
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class AlertDialog2 extends Dialog {
    AlertDialog2(Activity activity) {
        super(activity);
    }

    public static class Builder extends DialogBuilder<Builder, AlertDialog2> {
        public Builder(Activity activity) {
            super(activity);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            return negative(text, listener);
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return negative(activity.getString(resId), listener);
        }

        @Override
        AlertDialog2 newDialog() {
            return new AlertDialog2(activity);
        }
    }
}
