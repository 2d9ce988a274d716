/*
 * Reads and sets the music stream volume through AudioManager, fetched from the given Context on
 * every call.
 */
package com.velreren.plugin.qimo;

import android.content.Context;
import android.media.AudioManager;

public class QimoUtility {

    private static int mCurrentVolume = -1;
    private static int mMaxVolume = -1;


    /**
     * Clamps the request to 0..max before applying it. Example: with a maximum of 15, 20 becomes
     * 15 and -3 becomes 0; the clamped value is also kept in mCurrentVolume.
     */
    public static void changeCurrentVolume(Context context, int volume, boolean showVolumeUI)  {
        mCurrentVolume = volume;

        if(mCurrentVolume <= 0) {
            mCurrentVolume = 0;
        }

        if(mCurrentVolume > getMaxVolume(context)) {
            mCurrentVolume = getMaxVolume(context);
        }

        setVolume(context, mCurrentVolume, showVolumeUI);
    }


    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getCurrentVolume(Context context) {
        // Reads the live stream volume, not the cached mCurrentVolume.
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    public static int getMaxVolume(Context context) {
        return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Context context, int volumeLevel, boolean showVolumeUI
    ) {
        // FLAG_SHOW_UI has the system show its volume panel; 0 changes the level without it.
        getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, showVolumeUI ? AudioManager.FLAG_SHOW_UI : 0);
    }

}
