// Stand-in for the host app's activity router: starts only Activities of this plug-in; other routes do nothing.
package org.velreren.video.router.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.velreren.video.router.intent.QYIntent;

public class ActivityRouter {
    private static final ActivityRouter INSTANCE = new ActivityRouter();

    public static ActivityRouter getInstance() {
        return INSTANCE;
    }

    public void start(Context context, QYIntent qyIntent) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qyIntent.getUrl())).setPackage(pkg);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent().setClassName(pkg, qyIntent.getUrl());
            if (intent.resolveActivity(context.getPackageManager()) == null) return;
        }
        intent.putExtras(qyIntent.getExtras());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void start(Context context, String registration) {
        // JSON registrations name pages of the host's other business plug-ins, none of this plug-in.
    }
}
