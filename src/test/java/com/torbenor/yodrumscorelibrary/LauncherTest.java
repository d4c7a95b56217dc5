/*
 * Drives a full launch under Robolectric. It resolves the launcher from the manifest, accepts the
 * consent dialog, and checks that the splash screen opens ScoreGroupActivity and finishes. It then
 * builds the home screen and waits for its group buttons and score list to fill. Group names are
 * gathered by walking the button tree, and score names by asking the adapter for each row view.
 */
package com.torbenor.yodrumscorelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.scoreGroup.ScoreGroupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program the way Android does: the manifest's launcher, the privacy consent, then the
 * home screen with the server's groups and the first group's scores. It prints what the screens
 * show, so it also serves as the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void launcherAsksConsentThenShowsGroupsAndScores() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launcher from the manifest, rather than naming SplashActivity, makes the
        // test follow whichever activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the consent dialog is already showing when it
        // returns.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        Dialog consent = ShadowDialog.getLatestDialog();
        TextView message = consent.findViewById(R.id.splash_dialog_message);
        System.out.println("[splash] " + message.getText());
        // Clicking the positive button gives consent. The started activity is read only after
        // TestSupport.settle(0) returns.
        consent.findViewById(R.id.splash_dialog_positive_button).performClick();
        TestSupport.settle(0);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ScoreGroupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity home = Robolectric.buildActivity(ScoreGroupActivity.class, next).setup().get();
        ViewGroup groups = home.findViewById(R.id.score_type_group);
        ListView list = home.findViewById(R.id.list);
        // The groups and scores are not ready when setup returns, so the test waits until the
        // group container has children and the list adapter has rows.
        TestSupport.waitFor("groups and scores",
                () -> groups.getChildCount() > 0 && list.getAdapter() != null && list.getAdapter().getCount() > 0);

        List<String> groupNames = new ArrayList<>();
        collectButtons(groups, groupNames);
        System.out.println("[home] groups: " + String.join(", ", groupNames));
        assertEquals("Rock", groupNames.get(0));
        assertTrue(groupNames.contains("Jazz"));

        List<String> scores = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built with a null convertView, so every call inflates a fresh view. Rows
            // without an R.id.name view are skipped.
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.name);
            if (name != null) {
                scores.add(name.getText().toString());
            }
        }
        System.out.println("[home] " + groupNames.get(0) + " scores: " + String.join(", ", scores));
        // Passing the list as the message shows every score name when the assertion fails.
        assertTrue(scores.toString(), scores.toString().contains("Midnight Engine"));
    }

    /**
     * Depth-first walk that collects button texts in child order, so the first name comes from the
     * first button in layout order.
     */
    private static void collectButtons(View view, List<String> out) {
        if (view instanceof Button) {
            out.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
