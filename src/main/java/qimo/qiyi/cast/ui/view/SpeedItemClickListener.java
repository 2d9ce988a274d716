/*
 * Passes the speed offset stored in the clicked row's tag to the speed presenter. The tag is kept
 * as an Integer, so a missing tag arrives as null.
 */
package qimo.qiyi.cast.ui.view;

import android.view.View;
import android.widget.AdapterView;

class SpeedItemClickListener implements AdapterView.OnItemClickListener {

    final SpeedPanel speedPanel;

    SpeedItemClickListener(SpeedPanel speedPanel) {
        this.speedPanel = speedPanel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Integer speedOffset = (Integer) view.getTag();
        speedPanel.presenter.onSpeedItemSelected(speedOffset);
    }
}
