/*
 * Reads the platform value from PlatformUtil for the given context and returns it unchanged.
 */
package app.vip;

import android.content.Context;

import org.velreren.context.utils.PlatformUtil;

public class BossPlatformUtils {
    public static String getBossPlatform(Context context){
        String bossPlatform = PlatformUtil.getBossPlatform(context);
        return bossPlatform;
    }
}
