/*
 * List adapter for the playback speed panel. Each item is a speed value shown with
 * CastDataCenter's label for it and tagged on the row, and the row equal to CastDataCenter's
 * current play speed is marked selected.
 */
package cast.panel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import app.cast.CastDataCenter;

import java.util.ArrayList;
import java.util.List;

public class SpeedAdapter extends BaseAdapter {
    private Activity activity;

    /**
     * Assigned once here and never reassigned, so it stays non-null.
     */
    private List<Integer> items = new ArrayList<>();
    private int mode = 0;

    public SpeedAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Replaces the contents in place; the argument must not be null.
     */
    public void setItems(List<Integer> items){
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null?0:this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the speed; the speed itself is stored as the row's tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView = convertView;

        if(rootView == null) {
            rootView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_speed_panel_item, null);
        }

        TextView txtView = rootView.findViewById(R.id.dlanmodule_cast_speed_panel_item_text);

        int item = items.get(position);
        txtView.setText(CastDataCenter.getInstance().getSpeedLabel(item));
        rootView.setTag(item);

        // Both branches set the flag because recycled rows keep their last selected state; after
        // the play speed changes, the previously selected row is cleared on its next redraw.
        if(CastDataCenter.getInstance().getPlaySpeed() == item) {
            txtView.setSelected(true);
        } else {
            txtView.setSelected(false);
        }

        return rootView;
    }
}
