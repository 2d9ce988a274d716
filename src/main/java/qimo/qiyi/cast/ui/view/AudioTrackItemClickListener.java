/*
 * Forwards a tap on an audio-track row to the panel's presenter as a track selection, using the
 * tapped row view's tag as the track.
 */
package qimo.qiyi.cast.ui.view;

import android.view.View;
import android.widget.AdapterView;

class AudioTrackItemClickListener implements AdapterView.OnItemClickListener {
    final AudioTrackPanel panel;

    AudioTrackItemClickListener(AudioTrackPanel audioTrackPanel) {
        this.panel = audioTrackPanel;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The row's tag must be an Integer, or this cast throws.
        this.panel.presenter.selectAudioTrack((Integer) view.getTag());
    }
}
