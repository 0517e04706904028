/*
 * Runs the app against a backend folder made for each test. The folder holds serverlist.json,
 * copied from stubs/backend, and an update.json when a test supplies one; its path goes out
 * through ShadowCallavel.HOST_PROPERTY. The tests cover the update dialog and its failures, server
 * switching through the spinner, latency measured off the main thread, and a failed sign-in. Each
 * test calls start() itself, because update.json must exist before AppHost starts.
 */
package com.renvilia.fvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Spinner;

import app.proxy.ipc.InitRunnable;
import app.proxy.ipc.ProxyClient;
import app.proxy.ipc.ResultRunnable;

import callavel.Callavel;
import callavel.CdnInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shadows.ShadowCallavel;

import tasks.ConnectTask;

/** Update check and server choice on backend data made here. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndServerTest {
    @Rule
    public TemporaryFolder backend = new TemporaryFolder();
    private AppHost host;

    @Before
    public void useBackend() throws Exception {
        // The source path is relative to the working directory, so the tests must run from the
        // project root.
        Files.copy(new File("stubs/backend/serverlist.json").toPath(), new File(backend.getRoot(), "serverlist.json").toPath());
        System.setProperty(ShadowCallavel.HOST_PROPERTY, backend.getRoot().getPath());
    }

    @After
    public void stop() throws Exception {
        // Cleared so later tests and test classes do not see this backend.
        System.clearProperty(ShadowCallavel.HOST_PROPERTY);
        host.stop();
    }

    private void start(String update) throws Exception {
        // With null, update.json stays absent, and the app shows its update-fail toast.
        if (update != null) {
            Files.writeString(new File(backend.getRoot(), "update.json").toPath(), update);
        }
        ShadowCallavel.reset();
        host = AppHost.start();
    }

    @Test
    public void newerUpdateShowsDialogWhoseOkOpensTheUrl() throws Exception {
        // Together with the next test, this places the running version at 16.6.91 or above and
        // below 16.7.0. The title joins "new version" and the version with no space between them.
        start("{\"version\": \"16.7.0\", \"url\": \"https://update.invalid/fvpn.apk\", \"force\": \"0\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("new version16.7.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work queued by the click run before the started intent is read.
        AppHost.runUntil(() -> true, 0);
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://update.invalid/fvpn.apk", view.getDataString());
    }

    @Test
    public void updateNotNewerShowsNothing() throws Exception {
        // 16.6.91 is not newer, so neither a dialog nor a toast appears.
        start("{\"version\": \"16.6.91\", \"url\": \"https://update.invalid/fvpn.apk\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableUpdateShowsFailToast() throws Exception {
        start(null);
        assertEquals("获取更新信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateWithoutUrlShowsUrlError() throws Exception {
        // With no url, the dialog for 17.0 still appears; only OK fails. It toasts "get url err:"
        // followed by the JSON error text and starts nothing.
        start("{\"version\": \"17.0\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> true, 0);
        assertEquals("get url err:No value for url", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void choosingServerMakesItCurrent() throws Exception {
        start(null);
        MainActivity activity = host.activity;
        // The spinner's first selection signs in to the first server.
        AppHost.runUntil(() -> Callavel.server().equals("127.0.0.1:17801") && !activity.changingServer, 5000);
        // After sign-in, the server's id is written to cacheDir/serverId and the service reports
        // the server's address as current.
        assertEquals("local-a", Files.readString(new File(activity.cacheDir, "serverId").toPath()));
        assertEquals("127.0.0.1:17801", host.service.binder.getCurrentUrl());

        Spinner spinner = activity.findViewById(R.id.spinnerServers);
        // While changingServer is true, a new selection is refused with a "changing" toast and the
        // current server stays on 17801.
        activity.changingServer = true;
        spinner.setSelection(1);
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("changing", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1:17801", Callavel.server());

        activity.changingServer = false;
        spinner.setSelection(0);
        // The never-true condition just lets 300 ms pass, so the reselection's work has begun
        // before the wait for changingServer to clear.
        AppHost.runUntil(() -> false, 300);
        AppHost.runUntil(() -> !activity.changingServer, 5000);
        spinner.setSelection(1);
        // Selecting index 1 signs in to 17802 and records local-b as the server id.
        AppHost.runUntil(() -> Callavel.server().equals("127.0.0.1:17802"), 5000);
        assertEquals("127.0.0.1:17802", host.service.binder.getCurrentUrl());
        assertEquals("local-b", Files.readString(new File(activity.cacheDir, "serverId").toPath()));
    }

    @Test
    public void latencyIsMeasuredOffTheUiThread() throws Exception {
        start(null);
        // One entry per measureLatency call, true if the call ran on the main looper; the two
        // servers in the list give two calls.
        List<Boolean> onUiThread = new ArrayList<>();
        ProxyClient client = new ProxyClient();
        // Records the call, then hands every transaction unchanged to the service's real binder,
        // so the app's calls still work.
        client.remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code == 24) { // measureLatency
                    onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
                }
                return host.service.binder.transact(code, data, reply, flags);
            }
        };
        // Replacing proxyApi routes the app's later proxy calls through the recording binder.
        MainActivity.proxyApi = client;
        String list = Files.readString(new File(backend.getRoot(), "serverlist.json").toPath());
        // Runs on the test's main thread, so two recorded false values show that the latency calls
        // moved to another thread.
        new ResultRunnable(new InitRunnable(host.activity.serviceConnection, 0), list, 3).run();
        AppHost.runUntil(() -> onUiThread.size() == 2, 10000);
        assertEquals(List.of(false, false), onUiThread);
    }

    @Test
    public void failedSignInShowsItsText() throws Exception {
        start(null);
        // Waits for the first sign-in to finish, so that the failing one is not refused as
        // "changing".
        AppHost.runUntil(() -> !host.activity.changingServer, 5000);
        // Its id does not appear in serverlist.json, so the sign-in fails.
        CdnInfo unknown = new CdnInfo();
        unknown.setId("gone");
        unknown.setUrl("127.0.0.1:17803");
        new ConnectTask(host.activity, unknown, host.activity.findViewById(R.id.spinnerServers), 0).run();
        AppHost.runUntil(() -> "fail:unknown server: gone".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("fail:unknown server: gone", ShadowToast.getTextOfLatestToast());
        // A failed sign-in leaves the first server current.
        assertEquals("127.0.0.1:17801", Callavel.server());
    }
}
