/*
 * Forwards list item clicks to the owning panel's presenter, passing the clicked row's Integer tag
 * rather than its position or id.
 */
package qimo.qiyi.cast.ui.view;

import android.view.View;
import android.widget.AdapterView;

class ItemClickHandler implements AdapterView.OnItemClickListener {
    
    final MultiViewPanel owner;
    
    ItemClickHandler(MultiViewPanel owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Each row view must carry an Integer tag; a null tag throws NullPointerException on
        // unboxing, and any other type throws ClassCastException.
        owner.presenter.onMultiViewItemSelected((Integer) view.getTag());
    }
}
