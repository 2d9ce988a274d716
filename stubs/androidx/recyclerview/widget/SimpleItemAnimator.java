// Stand-in for androidx RecyclerView's SimpleItemAnimator: add/remove animations per ViewHolder.
package androidx.recyclerview.widget;

public abstract class SimpleItemAnimator extends RecyclerView.ItemAnimator {

    public abstract boolean animateAdd(RecyclerView.ViewHolder holder);

    public abstract boolean animateRemove(RecyclerView.ViewHolder holder);

    @Override
    boolean appear(RecyclerView.ViewHolder holder) {
        return animateAdd(holder);
    }

    @Override
    boolean disappear(RecyclerView.ViewHolder holder) {
        return animateRemove(holder);
    }

    public final void dispatchAddStarting(RecyclerView.ViewHolder holder) {
        onAddStarting(holder);
    }

    public final void dispatchAddFinished(RecyclerView.ViewHolder holder) {
        onAddFinished(holder);
        dispatchAnimationFinished(holder);
    }

    public final void dispatchRemoveStarting(RecyclerView.ViewHolder holder) {
        onRemoveStarting(holder);
    }

    public final void dispatchRemoveFinished(RecyclerView.ViewHolder holder) {
        onRemoveFinished(holder);
        dispatchAnimationFinished(holder);
    }

    public void onAddStarting(RecyclerView.ViewHolder holder) {
    }

    public void onAddFinished(RecyclerView.ViewHolder holder) {
    }

    public void onRemoveStarting(RecyclerView.ViewHolder holder) {
    }

    public void onRemoveFinished(RecyclerView.ViewHolder holder) {
    }
}
