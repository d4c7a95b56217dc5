// Stand-in for the maker's pull-to-refresh / push-to-load-more layout widget (not served):
// only the members the fragments call. Its first child is the list; the footer sits below it.
package com.torbenor.ui.swipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SuperSwipeRefreshLayout extends LinearLayout {
    private View footerView;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private OnPullRefreshListener pullListener;
    private OnPushLoadMoreListener pushListener;
    private final int touchSlop;
    private final int threshold;
    private float startY;
    private int dragging; // 0 none, 1 pull down, -1 push up
    private boolean enabledState;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    /** The footer is shown while pushing past the list end and while loading more. */
    public void setFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        View target = getTarget();
        if (target != null) {
            target.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        footerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        view.setVisibility(loadingMore ? VISIBLE : GONE);
    }

    /**
     * The body is empty, so in this stub the list never moves during a drag, whatever is passed.
     * In the library, passing true makes the list follow the header or footer as it is pulled.
     */
    public void setTargetScrollWithLayout(boolean scroll) {
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        pushListener = listener;
    }

    /**
     * Only the flag is stored: this stub has no header, so nothing is shown or hidden. The
     * library's setRefreshing(false) also ends the refresh animation and returns the header. Here
     * the flag alone blocks startDrag from starting any new drag until it is set back to false.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** true shows the footer and asks for more; false ends loading and hides the footer. */
    public void setLoadMore(boolean loadMore) {
        boolean start = loadMore && !loadingMore;
        loadingMore = loadMore;
        if (footerView != null) {
            footerView.setVisibility(loadMore ? VISIBLE : GONE);
        }
        if (start && pushListener != null) {
            pushListener.onLoadMore();
        }
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != footerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            dragging = 0;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragging == 0) {
            dragging = startDrag(ev.getY() - startY);
        }
        return dragging != 0;
    }

    private int startDrag(float dy) {
        View target = getTarget();
        if (refreshing || loadingMore || target == null) {
            return 0;
        }
        if (dy < -touchSlop && pushListener != null && !target.canScrollVertically(1)) {
            enabledState = false;
            return -1;
        }
        if (dy > touchSlop && pullRefreshEnable && pullListener != null && !target.canScrollVertically(-1)) {
            enabledState = false;
            return 1;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    dragging = startDrag(ev.getY() - startY);
                }
                if (dragging != 0) {
                    onDrag((int) Math.abs(ev.getY() - startY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(ev.getY() - startY) > threshold;
                    endDrag(release);
                }
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void onDrag(int distance) {
        boolean enable = distance > threshold;
        if (dragging < 0) {
            if (footerView != null) {
                footerView.setVisibility(VISIBLE);
            }
            pushListener.onPushDistance(distance);
            if (enable != enabledState) {
                pushListener.onPushEnable(enable);
            }
        } else {
            pullListener.onPullDistance(distance);
            if (enable != enabledState) {
                pullListener.onPullEnable(enable);
            }
        }
        enabledState = enable;
    }

    private void endDrag(boolean release) {
        if (dragging < 0) {
            if (release) {
                setLoadMore(true);
            } else if (footerView != null) {
                footerView.setVisibility(GONE);
            }
        } else if (release) {
            refreshing = true;
            pullListener.onRefresh();
        }
    }

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }
}
