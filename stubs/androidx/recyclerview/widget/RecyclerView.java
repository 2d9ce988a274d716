// Stand-in for androidx RecyclerView: a scrolling linear list of its adapter's item views.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter adapter;
    private LayoutManager layout;
    /**
     * Starts null, so inserts and removals happen without animation until an animator is set,
     * unlike the library, whose RecyclerView comes with a DefaultItemAnimator.
     */
    private ItemAnimator animator;
    private final State state = new State();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ViewHolder> pendingAdds = new ArrayList<>();
    private final List<ViewHolder> pendingRemoves = new ArrayList<>();
    private final Rect tmp = new Rect();
    private final int touchSlop;
    private int contentLength, scrollState;
    private float lastTouch;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layout = layoutManager;
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void setItemAnimator(ItemAnimator itemAnimator) {
        if (animator != null) animator.endAnimations();
        animator = itemAnimator;
    }

    public ItemAnimator getItemAnimator() {
        return animator;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) adapter.observers.remove(this);
        adapter = newAdapter;
        if (adapter != null) adapter.observers.add(this);
        clearItems();
        holders.clear();
        dataChanged();
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = ((LayoutParams) child.getLayoutParams()).holder;
        return holder == null ? NO_POSITION : holder.position;
    }

    private void clearItems() {
        if (animator != null) animator.endAnimations();
        pendingAdds.clear();
        pendingRemoves.clear();
        removeAllViews();
    }

    @SuppressWarnings("unchecked")
    private void bind(ViewHolder holder, int position) {
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    private ViewHolder create(int viewType) {
        ViewHolder holder = adapter.onCreateViewHolder(this, viewType);
        holder.viewType = viewType;
        holder.owner = this;
        return holder;
    }

    private void attach(ViewHolder holder, int index) {
        ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
        LayoutParams lp = p == null ? generateDefaultLayoutParams()
                : checkLayoutParams(p) ? (LayoutParams) p : generateLayoutParams(p);
        lp.holder = holder;
        addView(holder.itemView, index, lp);
    }

    void dataChanged() {
        List<ViewHolder> old = new ArrayList<>(holders);
        clearItems();
        holders.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        // Creates, attaches and binds a view for every adapter item, not only the visible ones the
        // library keeps, so no views are recycled while scrolling.
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = null;
            for (ViewHolder h : old) {
                if (h.viewType == type) {
                    holder = h;
                    old.remove(h);
                    break;
                }
            }
            if (holder == null) holder = create(type);
            holders.add(holder);
            attach(holder, getChildCount());
            bind(holder, i);
        }
        requestLayout();
    }

    void itemInserted(int position) {
        for (int i = position; i < holders.size(); i++) holders.get(i).position++;
        ViewHolder holder = create(adapter.getItemViewType(position));
        int index = position < holders.size() ? indexOfChild(holders.get(position).itemView) : getChildCount();
        holders.add(position, holder);
        attach(holder, index);
        bind(holder, position);
        if (animator != null) pendingAdds.add(holder);
        requestLayout();
    }

    void itemRemoved(int position) {
        ViewHolder holder = holders.remove(position);
        holder.position = NO_POSITION;
        holder.removed = true;
        for (int i = position; i < holders.size(); i++) holders.get(i).position--;
        pendingAdds.remove(holder);
        if (animator != null) pendingRemoves.add(holder);
        else removeView(holder.itemView);
        requestLayout();
    }

    void animationFinished(ViewHolder holder) {
        if (holder.removed && holder.itemView.getParent() == this) removeView(holder.itemView);
    }

    private boolean isVertical() {
        // A null or non-linear layout manager is treated as a vertical list here, while the
        // library skips laying out children when no layout manager is set.
        return !(layout instanceof LinearLayoutManager) || ((LinearLayoutManager) layout).getOrientation() == VERTICAL;
    }

    private static int along(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean v = isVertical();
        int total = 0, cross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            Rect in = lp.insets;
            in.setEmpty();
            for (ItemDecoration d : decorations) {
                tmp.setEmpty();
                d.getItemOffsets(tmp, c, this, state);
                in.left += tmp.left;
                in.top += tmp.top;
                in.right += tmp.right;
                in.bottom += tmp.bottom;
            }
            int mw = lp.leftMargin + lp.rightMargin + in.left + in.right;
            int mh = lp.topMargin + lp.bottomMargin + in.top + in.bottom;
            c.measure(v ? getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + mw, lp.width) : along(lp.width),
                    v ? along(lp.height) : getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + mh, lp.height));
            int w = c.getMeasuredWidth() + mw, h = c.getMeasuredHeight() + mh;
            total += v ? h : w;
            cross = Math.max(cross, v ? w : h);
        }
        setMeasuredDimension(resolveSize((v ? cross : total) + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize((v ? total : cross) + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean v = isVertical();
        boolean reverse = layout instanceof LinearLayoutManager && ((LinearLayoutManager) layout).getReverseLayout();
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            Rect in = lp.insets;
            int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
            int left = getPaddingLeft() + lp.leftMargin + in.left, top = getPaddingTop() + lp.topMargin + in.top;
            if (v) {
                int size = ch + lp.topMargin + lp.bottomMargin + in.top + in.bottom;
                if (reverse) top = b - t - getPaddingBottom() - offset - size + lp.topMargin + in.top;
                else top += offset;
                offset += size;
            } else {
                int size = cw + lp.leftMargin + lp.rightMargin + in.left + in.right;
                if (reverse) left = r - l - getPaddingRight() - offset - size + lp.leftMargin + in.left;
                else left += offset;
                offset += size;
            }
            c.layout(left, top, left + cw, top + ch);
        }
        contentLength = offset + (v ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight());
        scrollByInternal(0);
        if (animator != null && !(pendingAdds.isEmpty() && pendingRemoves.isEmpty())) {
            List<ViewHolder> removes = new ArrayList<>(pendingRemoves), adds = new ArrayList<>(pendingAdds);
            pendingRemoves.clear();
            pendingAdds.clear();
            boolean run = false;
            for (ViewHolder h : removes) run |= animator.disappear(h);
            for (ViewHolder h : adds) run |= animator.appear(h);
            if (run) {
                final ItemAnimator a = animator;
                postOnAnimation(a::runPendingAnimations);
            }
        }
    }

    private void scrollByInternal(int delta) {
        boolean v = isVertical();
        boolean reverse = layout instanceof LinearLayoutManager && ((LinearLayoutManager) layout).getReverseLayout();
        int range = Math.max(0, contentLength - (v ? getHeight() : getWidth()));
        int cur = v ? getScrollY() : getScrollX();
        int next = Math.max(reverse ? -range : 0, Math.min(reverse ? 0 : range, cur + delta));
        if (next == cur) return;
        // Scrolls the view itself with View.scrollTo, so getScrollX and getScrollY change, whereas
        // the library's RecyclerView ignores scrollTo and moves its children instead.
        if (v) scrollTo(0, next);
        else scrollTo(next, 0);
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, v ? 0 : next - cur, v ? next - cur : 0);
    }

    private void setScrollState(int s) {
        if (s == scrollState) return;
        scrollState = s;
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(this, s);
    }

    private boolean track(MotionEvent e) {
        boolean v = isVertical();
        float p = v ? e.getY() : e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = p;
                break;
            case MotionEvent.ACTION_MOVE:
                // With no layout manager, dragging is still allowed here, while the library's
                // onTouchEvent returns false when no layout manager is set.
                boolean can = layout == null || (v ? layout.canScrollVertically() : layout.canScrollHorizontally());
                if (!dragging && can && Math.abs(lastTouch - p) > touchSlop) {
                    dragging = true;
                    lastTouch = p;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    int d = (int) (lastTouch - p);
                    lastTouch -= d;
                    scrollByInternal(d);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing a drag goes straight to SCROLL_STATE_IDLE with no fling, while the
                // library can fling and then reports SCROLL_STATE_SETTLING.
                if (dragging) {
                    dragging = false;
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;
        final Rect insets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(observers)) rv.dataChanged();
        }

        public final void notifyItemInserted(int position) {
            for (RecyclerView rv : new ArrayList<>(observers)) rv.itemInserted(position);
        }

        public final void notifyItemRemoved(int position) {
            for (RecyclerView rv : new ArrayList<>(observers)) rv.itemRemoved(position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;
        boolean removed;
        RecyclerView owner;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public static class State {
    }

    public abstract static class ItemAnimator {
        private long addDuration = 120, removeDuration = 120;

        public long getAddDuration() {
            return addDuration;
        }

        public void setAddDuration(long addDuration) {
            this.addDuration = addDuration;
        }

        public long getRemoveDuration() {
            return removeDuration;
        }

        public void setRemoveDuration(long removeDuration) {
            this.removeDuration = removeDuration;
        }

        public abstract void runPendingAnimations();

        public abstract void endAnimation(ViewHolder item);

        public abstract void endAnimations();

        public abstract boolean isRunning();

        boolean appear(ViewHolder holder) {
            dispatchAnimationFinished(holder);
            return false;
        }

        boolean disappear(ViewHolder holder) {
            dispatchAnimationFinished(holder);
            return false;
        }

        public final void dispatchAnimationFinished(ViewHolder holder) {
            if (holder.owner != null) holder.owner.animationFinished(holder);
        }
    }
}
