/*
 * Provides the navigation and waiting steps that the detail, viewer and download tests share,
 * built on Robolectric activity controllers and TestSupport.waitFor. detailIntentFromHome walks
 * the home screen to a score's row and returns the Intent that row starts. openDetail builds the
 * detail screen from such an Intent and waits for that screen's own server reply, and buy taps Get
 * and confirms the dialog. tap and waitForToast pair up: tap resets ShadowToast before clicking,
 * so the later wait matches a toast from that click and not an older one with the same text.
 */
package com.torbenor.yodrumscorelibrary.detail;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.scoreDetail.ScoreDetailActivity;
import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.goods.GoodsItem;

/** Steps the detail, viewer and download tests share. */
final class Screens {
    private Screens() {
    }

    /** Opens the home screen, selects the group, taps the score's row and returns the Intent it starts. */
    static Intent detailIntentFromHome(String group, String score) {
        ScoreGroupActivity home = Robolectric.buildActivity(ScoreGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScoreGroupActivity.class)).setup().get();
        ViewGroup groups = home.findViewById(R.id.score_type_group);
        ListView list = home.findViewById(R.id.list);
        // Waits for both the group buttons and a first non-empty list, so the group tap comes
        // after the screen's own first load.
        TestSupport.waitFor("groups and the first group's scores",
                () -> findButton(groups, group) != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        findButton(groups, group).performClick();
        // The wait rules out an index of -1 before the row is looked up by name.
        TestSupport.waitFor(score + " in the list", () -> TestSupport.rows(list, R.id.name).indexOf(score) >= 0);
        int row = TestSupport.rows(list, R.id.name).indexOf(score);
        // The row view comes from the adapter rather than getChildAt, so rows outside the laid-out
        // children can be clicked too.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("the row opened nothing", next);
        return next;
    }

    /** Starts the detail screen with the Intent and waits for its sPMGetGoodsByDsKey reply. */
    static ActivityController<ScoreDetailActivity> openDetail(Intent intent) {
        // The list's GoodsItem is kept to compare by identity: the wait ends once the screen's
        // score field holds a different object, meaning the reply has replaced what the list
        // passed.
        GoodsItem fromList = (GoodsItem) intent.getSerializableExtra("mGoods");
        ActivityController<ScoreDetailActivity> c = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup();
        TestSupport.waitFor("the score's reply", () -> c.get().score != fromList);
        return c;
    }

    static ActivityController<ScoreDetailActivity> openDetail(String group, String score) {
        return openDetail(detailIntentFromHome(group, score));
    }

    /** Taps Buy on a score not yet owned, confirms, and returns the viewer Intent the download starts. */
    static Intent buy(ScoreDetailActivity detail) {
        detail.findViewById(R.id.textGet).performClick();
        // Expects the confirm dialog to be showing; otherwise dialog returns null and this call
        // throws a NullPointerException.
        dialog(detail).findViewById(R.id.ok2).performClick();
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // Intent off the queue, so later checks start from an empty queue.
        TestSupport.waitFor("the viewer", () -> shadowOf(detail).peekNextStartedActivity() != null);
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Clicks the view after forgetting earlier toasts, so waitForToast sees only what the click shows. */
    static void tap(View view) {
        ShadowToast.reset();
        view.performClick();
    }

    /**
     * Searches depth-first for a Button whose text equals the given text exactly, returning the
     * first in child order, or null.
     */
    static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The dialog the screen shows now, or null. */
    static AlertDialog dialog(MDLActivityBase activity) {
        // A dialog that was created but is no longer showing is reported as null, so callers see
        // only what is on screen.
        AlertDialog d = MDLActivityBase.getDialog(activity);
        return d != null && d.isShowing() ? d : null;
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void waitForToast(int id) {
        String text = string(id);
        // Compares with the latest toast only, so a matching toast followed by a different one
        // does not satisfy the wait.
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
