// Stand-in for the maker's swipe-to-reveal list widget (not served): only the members the
// fragments call. A row is wider than the list; swiping it left scrolls its right view into sight.
package com.torbenor.ui.swipeListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {
    private boolean enableSwipe = true;
    private int rightViewWidth;
    private final int touchSlop;
    private float downX;
    private float downY;
    private View touchedRow;
    private int startScroll;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableSwipe(boolean enable) {
        enableSwipe = enable;
    }

    public void setRightViewWidth(int width) {
        rightViewWidth = width;
    }

    /** Closes every row whose right view is open. */
    public void hideRightView() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != touchedRow) {
                    getChildAt(i).scrollTo(0, 0);
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!swiping && enableSwipe && touchedRow != null && rightViewWidth > 0
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            int x = (int) (startScroll - (ev.getX() - downX));
            touchedRow.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
            return true;
        }
        if (swiping && (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            swiping = false;
            touchedRow.scrollTo(touchedRow.getScrollX() > rightViewWidth / 2 ? rightViewWidth : 0, 0);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
