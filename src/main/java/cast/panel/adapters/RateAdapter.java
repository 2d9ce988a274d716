/*
 * List adapter for the rate panel. Each item is a rate id whose label, VIP badge and selection
 * come from CastDataCenter, and a row is selected when the current Qimo's resolution equals its
 * rate id. Which row layout is used depends on whether the land view is visible at inflate time.
 * The list starts null, so rows appear only after setItems.
 */
package cast.panel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.plugin.qimo.QimoApplication;
import com.velreren.plugin.qimo.R;

import app.cast.CastDataCenter;

import java.util.ArrayList;
import java.util.List;

import qimo.qiyi.cast.ui.view.CastPanelManager;

public class RateAdapter extends BaseAdapter {
    private Activity activity;

    /**
     * Null until the first setItems call; until then getCount reports 0.
     */
    private List<Integer> items;

    public RateAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The list is created on first use and then reused; the argument must not be null because
     * addAll reads it.
     */
    public void setItems(List<Integer> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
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
        // Returns the position, not the rate id; the id is kept as the row's tag instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        if (rootView == null) {
            // The layout is chosen only when inflating: a recycled row keeps the layout it was
            // created with, even if the land view's visibility has changed since.
            if(CastPanelManager.getInstance().isLandViewVisible()) {
                rootView = View.inflate(QimoApplication.getContext(),
                    R.layout.dlanmodule_cast_rate_panel_item, null);
            } else {
                rootView = View.inflate(QimoApplication.getContext(),
                    R.layout.dlanmodule_cast_half_rate_panel_item, null);
            }
        }

        // A fresh holder is made on each call and not cached, since the tag holds the rate id, so
        // both views are looked up every time.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.titleView = rootView.findViewById(R.id.dlanmodule_cast_rate_panel_item);
        viewHolder.vipIcon = rootView.findViewById(R.id.rate_item_vip);
        int item =  items.get(position);

        viewHolder.titleView.setText(getRateText(item));


        // Badge rule: 0 hides the VIP icon, 14 shows it unselected, and any other value shows it
        // selected.
        int stageType = CastDataCenter.getInstance().getRateValue(item);
        if(stageType == 0) {
            viewHolder.vipIcon.setVisibility(View.GONE);
        } else {
            if(stageType == 14) {
                viewHolder.vipIcon.setSelected(false);
            } else {
                viewHolder.vipIcon.setSelected(true);
            }
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        }

        rootView.setTag(item);

        // Selected only when a Qimo exists and its resolution equals this rate id; otherwise the
        // flag is cleared, since recycled rows would keep their old state.
        if( CastDataCenter.getInstance().getQimo() != null && CastDataCenter.getInstance().getQimo().getResolution() == item) {
            viewHolder.titleView.setSelected(true);
        } else {
            viewHolder.titleView.setSelected(false);
        }

        return rootView;
    }

    private String getRateText(int rateId) {
        return CastDataCenter.getInstance().getRateLabel(rateId, true);
    }

    static class ViewHolder {
        private TextView titleView;
        private ImageView vipIcon;
    }
}
