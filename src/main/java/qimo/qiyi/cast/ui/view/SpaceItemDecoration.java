/*
 * Spaces RecyclerView items vertically by giving each one equal top and bottom offsets, except
 * that the first item gets no top offset.
 */
package qimo.qiyi.cast.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int margin;

    public SpaceItemDecoration(int margin){
        this.margin = margin;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adjacent items end up twice the margin apart: a margin of 8 gives 8 below one item plus
        // 8 above the next, 16 in all.
        outRect.top=outRect.bottom=margin;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = 0;
        }
    }
}
