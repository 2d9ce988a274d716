/*
 * List adapter for the multi-view panel, where each item is a view id. Each row shows the name
 * CastDataCenter gives for its id and is tagged with that id. The row whose id equals
 * CastDataCenter's current view id is marked selected and shows a tinted live icon, while every
 * other row hides the icon. setItems replaces the list and triggers a redraw.
 */
package cast.panel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import app.cast.CastDataCenter;
import qimo.qiyi.cast.ui.view.seekview.FrescoImageLoader;

import java.util.List;
import java.util.Vector;

public class MultiViewAdapter extends BaseAdapter {
    private final List<Integer> items = new Vector<>();
    private Activity activity;
    /**
     * Looked up once in the constructor and reused for every row.
     */
    private CastDataCenter controller;
    private int mode = 0;

    public MultiViewAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;

        controller = CastDataCenter.getInstance();
    }

    public void setItems(List<Integer> items){
        this.items.clear();

        // A null argument just clears the list.
        if(items != null) {
            this.items.addAll(items);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;

        if(rootView == null) {
            rootView = View.inflate(QimoApplication.getContext(), R.layout.dlanmodule_cast_multi_view_panel_item, null);
        }

        TextView txtView = rootView.findViewById(R.id.dlanmodule_cast_multi_view_panel_text);
        SimpleDraweeView icon = rootView.findViewById(R.id.dlanmodule_cast_multi_view_panel_icon);

        int id = items.get(position);
        txtView.setText(controller.getViewName(id));

        rootView.setTag(id);
        // Both branches set the selected state and the icon visibility because rows are recycled:
        // a row reused from the current view would otherwise keep its icon.
        if(id == controller.getViewId()) {
            txtView.setSelected(true);
            FrescoImageLoader.loadResource(icon, R.drawable.icon_player_living);
            // Opaque ARGB tint applied over the loaded icon.
            icon.setColorFilter(0xff0bbe06);
            icon.setVisibility(View.VISIBLE);
        } else {
            txtView.setSelected(false);
            icon.setVisibility(View.GONE);
        }

        return rootView;
    }
}
