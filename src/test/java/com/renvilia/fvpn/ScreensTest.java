/*
 * Drives the main screen's options menu through AppHost and checks the screens its items open. The
 * rules editor loads, saves and resets the rules file, and run.log records every reload. The log
 * viewer shows run.log scrolled to its end. The background item and the Back key move the task
 * back without finishing the activity. Each test resets ShadowCallavel, starts a fresh host and
 * stops it afterwards.
 */
package com.renvilia.fvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shadows.ShadowCallavel;

/** The menu's rules and log screens, and the background. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Started anew before each test and stopped after it; every test reaches the main activity
     * through host.activity.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        // Reset runs before AppHost.start so the new host begins from the shadow's reset state and
        // not from an earlier test's.
        ShadowCallavel.reset();
        host = AppHost.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** Clicks the item in a real main menu the app fills; returns the intent it started. */
    private Intent click(int id) {
        // The PopupMenu only supplies an empty platform Menu. onCreateOptionsMenu fills it with
        // the app's items, so findItem returns the real item, and onOptionsItemSelected must
        // report it as handled.
        var menu = new PopupMenu(host.activity, host.activity.toggleButton).getMenu();
        host.activity.onCreateOptionsMenu(menu);
        assertTrue(host.activity.onOptionsItemSelected(menu.findItem(id)));
        // getNextStartedActivity pops the oldest intent the activity started, or null if it
        // started none, as with the background item.
        return shadowOf(host.activity).getNextStartedActivity();
    }

    /**
     * Checks that the click targeted screen, then builds that activity from the same intent;
     * setup() runs its lifecycle to resumed and visible, so its views are ready.
     */
    private <T extends Activity> T open(int id, Class<T> screen) {
        Intent started = click(id);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private ViewRuleActivity rules() {
        return open(R.id.action_hosts, ViewRuleActivity.class);
    }

    private String runLog() throws Exception {
        // Reads the whole file from the activity's cacheDir and throws if it is missing.
        return Files.readString(Path.of(host.activity.cacheDir, "run.log"));
    }

    @Test
    public void rulesScreenSavesResetsAndToastsMissingFile() throws Exception {
        // Every reload logs "loadPrsFromFile <path>: " followed by either "missing" or the line
        // and byte counts.
        Path rules = Path.of(MainActivity.proxyApi.getPrsFileName());
        String reloaded = "loadPrsFromFile " + rules + ": ";
        ViewRuleActivity screen = rules();
        // With no rules file yet, opening the screen toasts a message that starts with the path
        // and a space.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith(rules + " "));
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
        screen = rules();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.buttonReset).performClick();
        // Reset with no file still reloads, logging "missing", and it closes the screen.
        assertTrue(runLog().endsWith(reloaded + "missing\n"));
        assertTrue(screen.isFinishing());

        Files.writeString(rules, "a\nb\n");
        screen = rules();
        EditText editor = screen.findViewById(R.id.editTextRule);
        // The editor holds the file's text exactly, trailing newline included.
        assertEquals("a\nb\n", editor.getText().toString());
        editor.setText("c\n");
        screen.findViewById(R.id.buttonSaveRule).performClick();
        assertEquals("c\n", Files.readString(rules));
        // Save writes the editor text as it is. "c\n" is one newline-ended line of two bytes,
        // hence "1 lines, 2 bytes".
        assertTrue(runLog().endsWith(reloaded + "1 lines, 2 bytes\n"));
        assertTrue(screen.isFinishing());
        screen = rules();
        screen.findViewById(R.id.buttonReset).performClick();
        // Reset deletes the file, so the reload logs "missing" again.
        assertFalse(Files.exists(rules));
        assertTrue(runLog().endsWith(reloaded + "missing\n"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logScreenShowsRunLogScrolledToItsEnd() throws Exception {
        // Adding 300 lines makes the text taller than the scroll view, so there is room to scroll.
        Files.writeString(Path.of(host.activity.cacheDir, "run.log"), runLog() + "line\n".repeat(300));
        ViewLogActivity screen = open(R.id.action_showLog, ViewLogActivity.class);
        assertEquals(runLog(), ((TextView) screen.findViewById(R.id.textViewLog)).getText().toString());
        ScrollView view = screen.findViewById(R.id.svResult);
        // Smooth scrolling: Robolectric draws no frame, so computeScroll does its part.
        SystemClock.sleep(1000);
        view.computeScroll();
        assertTrue(view.getScrollY() > 0);
        // The end position is the child's height minus the view's height, the largest offset a
        // ScrollView allows; a 9000-pixel child in a 1000-pixel view ends at 8000.
        assertEquals(view.getChildAt(0).getHeight() - view.getHeight(), view.getScrollY());
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backgroundAndBackMoveTaskBack() {
        MainActivity main = host.activity;
        click(R.id.action_background);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // The shadow keeps the flag true once it is set, so it is cleared here; otherwise the Back
        // check could not show a second move.
        ReflectionHelpers.setField(shadowOf(main), "isTaskMovedToBack", false);
        // Back is consumed. It toasts "backend" and moves the task back, and the activity stays
        // alive instead of finishing.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("backend", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
