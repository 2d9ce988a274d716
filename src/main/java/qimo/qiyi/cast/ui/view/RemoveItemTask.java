/*
 * Posted by DelayedRemoveAdapter.removeAll. Each run lowers the adapter's count to its position
 * and, above index 0, notifies that row's removal.
 */
package qimo.qiyi.cast.ui.view;

class RemoveItemTask implements Runnable {

    final DelayedRemoveAdapter adapter;
    final int position;

    RemoveItemTask(DelayedRemoveAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void run() {
        adapter.setSize(position);
        if (position == 0) return;
        adapter.notifyItemRemoved(position);

    }

}
