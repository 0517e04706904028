/*
 * Starts the app through AppHost, prints host.screen() and checks the main screen after start-up:
 * the splash is gone, the toggle reads "connect", and the server spinner has two entries. The
 * first entry ends in a latency in milliseconds and the second in "timeout". Stopping in finally
 * shuts the host down even when an assertion fails.
 */
package com.renvilia.fvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: launches the app in its host and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsServersWithLatency() throws Exception {
        AppHost host = AppHost.start();
        try {
            System.out.println(host.screen());
            MainActivity activity = host.activity;
            assertFalse(activity.splashShowing);
            assertEquals("connect", ((TextView) activity.findViewById(R.id.toggleButton)).getText().toString());
            Spinner spinner = activity.findViewById(R.id.spinnerServers);
            assertEquals(2, spinner.getAdapter().getCount());
            // "name 12ms", for example, matches: any text, a space, digits, then "ms".
            assertTrue(spinner.getAdapter().getItem(0).toString().matches(".* \\d+ms"));
            assertTrue(spinner.getAdapter().getItem(1).toString().endsWith(" timeout"));
        } finally {
            host.stop();
        }
    }
}
