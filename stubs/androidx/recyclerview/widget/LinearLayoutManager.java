// Stand-in for androidx RecyclerView's LinearLayoutManager: a vertical or horizontal list, optionally reversed.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int orientation;
    private boolean reverseLayout;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Stores any orientation unchecked, unlike the library, which throws
        // IllegalArgumentException for values other than HORIZONTAL or VERTICAL.
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean getReverseLayout() {
        return reverseLayout;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }
}
