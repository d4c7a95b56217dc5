package com.torbenor.yodrumscorelibrary.browse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torbenor.helper.application.MDLApplication;
import com.torbenor.yodrumscorelibrary.TestSupport;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.api.ApiClient;

/** What the score lists of the browse screens show, and the finger that pushes them. */
final class BrowseSupport {
    private BrowseSupport() {
    }

    /** The finger drags the list up to its end, then, in a second stroke, pushes past it. */
    static void pushPastEnd(ListView list) {
        while (list.canScrollVertically(1)) {
            dragUp((View) list.getParent());
        }
        dragUp((View) list.getParent());
    }

    /** Pushes past the end while the server can't be reached, waits for the failure's toast, then reconnects. */
    static void failOneLoadMore(ListView list) {
        ShadowToast.reset();
        ApiClient.getInstance().baseUrl = "http://127.0.0.1:1/";
        pushPastEnd(list);
        TestSupport.waitFor("the failed load-more", () -> ShadowToast.getTextOfLatestToast() != null);
        ApiClient.getInstance().baseUrl = MDLApplication.getBaseUrl();
        TestSupport.settle(100);
    }

    private static void dragUp(View refresh) {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() - 5;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
