/*
 * Wraps a device list adapter so that its rows, minus any footer, appear and disappear one at a
 * time. Row views are created and bound by the wrapped adapter, but the row count comes from this
 * class's own size field. insertAll grows size synchronously. removeAll posts one RemoveItemTask
 * per row on the RecyclerView, spaced by the animator's remove duration.
 */
package qimo.qiyi.cast.ui.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cast.util.DlnaLog;
import cast.panel.adapters.DevicesListAdapter;

public class DelayedRemoveAdapter extends RecyclerView.Adapter {
    DevicesListAdapter wrappedAdapter;

    /**
     * Milliseconds between posted removals: 1000 unless the RecyclerView has an item animator, in
     * which case the constructor uses its remove duration.
     */
    private long delay = 1000;

    RecyclerView recyclerView;


    /**
     * Row count reported to RecyclerView; it starts at 0, is raised by insertAll and is lowered by
     * RemoveItemTask through setSize.
     */
    int size;
    private static final String TAG = "T";

    public DelayedRemoveAdapter(DevicesListAdapter adapter, RecyclerView recyclerView) {
        this.wrappedAdapter = adapter;
        this.recyclerView = recyclerView;
        if (recyclerView.getItemAnimator() != null)
            delay = recyclerView.getItemAnimator().getRemoveDuration();

    }

    public long getAddDelay() {
        if (recyclerView.getItemAnimator() != null)
            return recyclerView.getItemAnimator().getAddDuration();
        return 0;
    }

    /**
     * Uses the current size, so call it before removals shrink the count; for example, a delay of
     * 250 with size 4 gives 1000 ms.
     */
    public long getTotalDelay() {
        return delay * size;
    }


    public void insertAll() {
        // Leaves out the footer row when it is shown and the list is not empty; for example, 5
        // wrapped items with a footer insert 4 rows.
        int size = wrappedAdapter.isShowFooter() && wrappedAdapter.getItemCount() > 0 ? wrappedAdapter.getItemCount() - 1 : wrappedAdapter.getItemCount();
        for (int i = 0; i < size; i++) {
            // Size is raised before each notify so that the reported count already includes the
            // inserted position.
            this.size = i + 1;
            notifyItemInserted(i);

        }

    }

    @Override
    public int getItemCount() {
        return size;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    public void setSize(int i) {
        this.size = i;
    }

    public void removeAll() {
        if (size < 1) {

            DlnaLog.logDebug(TAG, " dismiss mSize < 1 ");
            return;
        }
        long currentDelay = 0;
        int dismissSize = 0;
        // Posts removals from the last index down, each one delay ms after the previous; size 3
        // with delay 300 posts indices 2, 1 and 0 at 0, 300 and 600 ms.
        for (int i = size - 1; i >= dismissSize; i--) {
            recyclerView.postDelayed(new RemoveItemTask(this, i), currentDelay);
            currentDelay += delay;

        }
    }
}
