// Stand-in for the host app's one-button alert dialog.
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.app.Dialog;

public class AlertDialog1 extends Dialog {
    AlertDialog1(Activity activity) {
        super(activity);
    }

    public static class Builder extends DialogBuilder<Builder, AlertDialog1> {
        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        AlertDialog1 newDialog() {
            return new AlertDialog1(activity);
        }
    }
}
