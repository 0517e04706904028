package com.renvilia.fvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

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

/** The menu's screens (rules, log) and moving to the background, from the README's start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        ShadowCallavel.reset();
        host = AppHost.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** The main menu's item, from the menu the app fills in onCreateOptionsMenu. */
    private MenuItem item(int id) {
        Menu menu = new PopupMenu(host.activity, host.activity.toggleButton).getMenu();
        assertTrue(host.activity.onCreateOptionsMenu(menu));
        return menu.findItem(id);
    }

    /** Clicks the main menu's item and launches the screen it starts. */
    private <T extends Activity> T open(int id, Class<T> screen) {
        assertTrue(host.activity.onOptionsItemSelected(item(id)));
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private String runLog() throws Exception {
        return Files.readString(new File(host.activity.cacheDir, "run.log").toPath());
    }

    @Test
    public void rulesScreenSavesAndResetsTheCoresRules() throws Exception {
        File rules = new File(MainActivity.proxyApi.getServerId());
        assertEquals(host.activity.cacheDir, rules.getParent());
        Files.writeString(rules.toPath(), "a\nb\n");
        ViewRuleActivity screen = open(R.id.action_hosts, ViewRuleActivity.class);
        EditText editor = screen.findViewById(R.id.editTextRule);
        assertEquals("a\nb\n", editor.getText().toString());
        editor.setText("c\n");
        screen.findViewById(R.id.buttonSaveRule).performClick();
        assertEquals("c\n", Files.readString(rules.toPath()));
        assertTrue(runLog().endsWith("loadPrsFromFile " + rules + ": 1 lines, 2 bytes\n"));
        assertTrue(screen.isFinishing());

        screen = open(R.id.action_hosts, ViewRuleActivity.class);
        screen.findViewById(R.id.buttonReset).performClick();
        assertFalse(rules.exists());
        assertTrue(runLog().endsWith("loadPrsFromFile " + rules + ": missing\n"));
        assertTrue(screen.isFinishing());

        screen = open(R.id.action_hosts, ViewRuleActivity.class);
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingRulesFileToastsAndResetStillReloads() throws Exception {
        String rules = MainActivity.proxyApi.getServerId();
        ViewRuleActivity screen = open(R.id.action_hosts, ViewRuleActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith(rules + " ("));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.buttonReset).performClick();
        assertTrue(runLog().endsWith("loadPrsFromFile " + rules + ": missing\n"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logScreenShowsRunLogScrolledToItsEnd() throws Exception {
        File log = new File(host.activity.cacheDir, "run.log");
        Files.writeString(log.toPath(), "line\n".repeat(300), StandardOpenOption.APPEND);
        ViewLogActivity screen = open(R.id.action_showLog, ViewLogActivity.class);
        assertEquals(runLog(), ((TextView) screen.findViewById(R.id.textViewLog)).getText().toString());
        ScrollView view = screen.findViewById(R.id.svResult);
        AppHost.runUntil(() -> false, 100);
        assertTrue(view.getHeight() > 0);
        assertEquals(view.getChildAt(0).getHeight() - view.getHeight(), view.getScrollY());
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backgroundAndBackMoveTheTaskBack() {
        MainActivity main = host.activity;
        assertTrue(main.onOptionsItemSelected(item(R.id.action_background)));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        ReflectionHelpers.setField(shadowOf(main), "isTaskMovedToBack", false);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("backend", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
