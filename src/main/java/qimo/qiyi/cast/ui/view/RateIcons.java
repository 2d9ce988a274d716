/*
 * Chooses the rate list icon for a rate code, with the normal or unavailable variant picked by
 * enable. Codes fall into five groups, each tied to a pair of drawables; any other code returns
 * the default icon whatever enable is, and a null context returns null after a warning. For
 * example, rate 17 with enable false returns the unavailable 720p drawable, and rate 7 returns the
 * default icon.
 */
package qimo.qiyi.cast.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velreren.plugin.qimo.R;

import cast.util.DlnaLog;

public class RateIcons {
    private static final String TAG = "M";

    public static Drawable getRateDrawable(Context context, int rate, boolean enable) {
        if (context == null) {
            DlnaLog.logWarning(TAG, " getRateDrawable context is null ");
            return null;
        }
        // Each grouped case returns from inside its block, so no case falls through into the next
        // group.
        switch (rate) {
            case 2:
            case 20:
            case 21: {
                if (enable) {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_normal_480p_icon);
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_unavailable_480p_icon);
                }

            }
            // Codes 3, 4, 14 and 17 share the 720p drawable pair.
            case 3:
            case 4:
            case 14:
            case 17: {
                if (enable) {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_normal_720p_icon);
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_unavailable_720p_icon);
                }

            }
            // Codes 5, 15, 18 and 93 share the 1080p drawable pair.
            case 5:
            case 15:
            case 18:
            case 93: {
                if (enable) {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_normal_1080p_icon);
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_unavailable_1080p_icon);
                }

            }
            // Codes 10, 16 and 19 share the 4k drawable pair.
            case 10:
            case 16:
            case 19: {
                if (enable) {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_normal_4k_icon);
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_unavailable_4k_icon);
                }
            }
            // Codes 55, 60, 97 and 98 share the hdr drawable pair.
            case 55:
            case 60:
            case 97:
            case 98: {
                if (enable) {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_normal_hdr_icon);
                } else {
                    return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_rate_unavailable_hdr_icon);
                }
            }
            // The default icon has no unavailable variant, so enable is ignored here.
            default:
                return ContextCompat.getDrawable(context, R.drawable.dlanmodule_cast_main_panel_default_icon);
        }
    }
}
