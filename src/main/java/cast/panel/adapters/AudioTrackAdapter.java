/*
 * List adapter for the audio-track panel. It holds IdLabel entries, shows each label in a row,
 * tags the row with the track id and marks the row whose id matches the audio track of the Qimo
 * currently held by CastDataCenter. Because the selection is recomputed in getView, each redraw
 * reflects the current track.
 */
package cast.panel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import app.cast.dlan.model.IdLabel;
import app.cast.CastDataCenter;
import hessian.Qimo;

import java.util.List;
import java.util.Vector;

public class AudioTrackAdapter extends BaseAdapter {
    /**
     * The list is final and reused: setItems clears and refills it rather than swapping the
     * reference.
     */
    private final List<IdLabel> items = new Vector<>();
    private Activity activity;
    private int mode = 0;

    public AudioTrackAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * A null argument leaves the adapter empty; in either case the view is told to redraw.
     */
    public void setItems(List<IdLabel> label){
        items.clear();

        if(label != null) {
            items.addAll(label);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow order, not content, across setItems
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView = convertView;

        // Recycled rows are reused as they are; new ones are inflated with the application
        // context, not the activity.
        if(rootView == null) {
            rootView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_audio_track_panel_item, null);
        }

        TextView txtView = rootView.findViewById(R.id.dlanmodule_cast_audio_track_panel_item);
        IdLabel item = items.get(position);
        txtView.setText(item.getLabel());
        // Stores the track id on the row view itself.
        rootView.setTag(item.getId());

        // Selection is set in both branches because recycled rows keep their previous selected
        // state.
        Qimo qimo = CastDataCenter.getInstance().getQimo();
        if(qimo != null && qimo.getAudioTrack() == item.getId()) {
            txtView.setSelected(true);
        } else {
            txtView.setSelected(false);
        }

        return rootView;
    }
}
