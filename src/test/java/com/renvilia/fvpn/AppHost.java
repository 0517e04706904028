/*
 * Stands up the app for a test. A loopback server socket listens on the answering port until
 * stop(). ProxyService is created and registered as the bind target, then MainActivity is launched
 * and the looper is pumped until every server label shows a latency. start() or launch() comes
 * first, answerConsentAndStart() or deliverStartedService() follow as a test needs, and stop()
 * must run last to free the port. runUntil is how every test advances the main looper while worker
 * threads run, and screen() renders the view tree as text.
 */
package com.renvilia.fvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import callavel.CdnInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The start: does what the system does for the app under Robolectric, and no more. It creates
 * ProxyService and hands its bind_service binder to bindService, launches MainActivity, answers the
 * VPN consent (request 207), delivers the intent the app starts the service with to that same
 * service, and runs the main looper while the app's worker threads finish.
 */
public final class AppHost {
    /** The backend's server that answers (stubs/backend/serverlist.json); 17802 is left silent. */
    public static final int ANSWERING_PORT = 17801;

    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<ProxyService> serviceController;
    public ProxyService service;
    public ActivityController<MainActivity> activityController;
    public MainActivity activity;
    /**
     * Held only so stop() can close it.
     */
    private ServerSocket backendServer;

    public static AppHost start() throws IOException {
        AppHost host = new AppHost();
        host.launch();
        return host;
    }

    public void launch() throws IOException {
        // Backlog 50, bound to loopback only; if a previous host was not stopped, the port is
        // taken and this throws IOException.
        backendServer = new ServerSocket(ANSWERING_PORT, 50, InetAddress.getLoopbackAddress());
        serviceController = Robolectric.buildService(ProxyService.class).create();
        service = serviceController.get();
        // The bind_service action makes onBind return the service's own binder, which is the one
        // the activity must receive.
        Intent bind = new Intent(app, ProxyService.class).setAction(app.getString(R.string.bind_service));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProxyService.class), service.onBind(bind));
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
        // Each server's label gains its latency once measured.
        runUntil(() -> !activity.splashShowing && !activity.entryLabels.isEmpty() && IntStream.range(0, activity.entries.size())
                .noneMatch(i -> activity.entryLabels.get(i).equals(((CdnInfo) activity.entries.get(i)).getName())), 30000);
        // A never-true condition pumps 300 ms more, so trailing posted work finishes.
        runUntil(() -> false, 300);
        // Robolectric records the bind intent with the started ones; the app has started nothing yet.
        shadowOf(app).clearStartedServices();
    }

    /** Answers the consent the app asked for with request 207, then starts the service it names. */
    public void answerConsentAndStart() {
        // Either a consent request or a direct service start may come first; when consent is
        // already held, the app skips the request.
        runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                || shadowOf(app).peekNextStartedService() != null, 10000);
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
            // VpnService.prepare then returns null, the platform's sign that consent is held,
            // before the result reaches the activity.
            ShadowVpnService.setPrepareResult(null);
            shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        }
        deliverStartedService();
    }

    /** Hands the intent the app started the service with to the service's onStartCommand. */
    public void deliverStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // Flags 0, start id 1.
            serviceController.withIntent(started).startCommand(0, 1);
        }
        // Pumps even when nothing was started, so queued main-thread work still runs.
        runUntil(() -> false, 300);
    }

    /** Runs the main looper, a frame at a time, until the condition holds or the time is up. */
    public static void runUntil(BooleanSupplier condition, long millis) {
        // A do-while, so at least one frame runs even when millis is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            // Each round advances the looper clock by 16 ms and runs what is due, then sleeps 20
            // ms of real time for worker threads; an interrupt ends the wait early.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    public void stop() throws IOException {
        backendServer.close();
    }

    /** What the main screen shows, one line a view. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("splash: ").append(activity.splashShowing ? "showing" : "ended").append('\n');
        describe(activity.findViewById(android.R.id.content), out);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // Ids with top byte 0x7f belong to the app and are shown by entry name; unset or framework
        // ids fall back to the class name.
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        // Spinner is a ViewGroup, so it must be matched before the ViewGroup branch to list its
        // adapter items rather than its children.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            out.append(name).append(':');
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                out.append(" [").append(spinner.getAdapter().getItem(i)).append(']');
            }
            out.append('\n');
        } else if (view instanceof TextView) {
            out.append(name).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
