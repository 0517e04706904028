/*
 * Runs the whole app through AppHost for connection flows. Tests toggle the button, answer VPN
 * consent and start the service, then check the tun recorded by the builder shadow, the netstack
 * flags, and the service's state and status text. Each test clears ShadowCallavel and the last
 * recorded builder, starts a fresh host, and stops it afterwards to free the port. connect() is
 * the shared path: click, expect "connecting", answer consent, and wait for "disconnect". Other
 * tests cover missing consent, already-connected state, disconnect, failing callbacks, mode
 * radios, exit, network and wake-lock upkeep, and onBind routing.
 */
package com.renvilia.fvpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.VpnService;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.TextView;

import app.proxy.ipc.IServiceCallback;

import gvisor_netstack.Gvisor_netstack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVpnService;

import shadows.ShadowCallavel;
import shadows.ShadowVpnServiceBuilder;

/** Connect, disconnect, mode, exit and service upkeep. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        ShadowCallavel.reset();
        // last is static and outlives a test, so it is cleared to ensure each test reads only its
        // own builder.
        ShadowVpnServiceBuilder.last = null;
        host = AppHost.start();
    }

    @After
    public void stop() throws Exception {
        // Closes the loopback server so the next test's start can bind the port.
        host.stop();
    }

    private String toggleText() {
        return ((TextView) host.activity.findViewById(R.id.toggleButton)).getText().toString();
    }

    private void connect() {
        host.activity.findViewById(R.id.toggleButton).performClick();
        // The text changes at the click, before any consent or service work.
        assertEquals("connecting", toggleText());
        host.answerConsentAndStart();
        AppHost.runUntil(() -> toggleText().equals("disconnect"), 5000);
    }

    @Test
    public void connectBuildsTheTunAndShowsDisconnect() {
        connect();
        assertEquals("disconnect", toggleText());
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.last;
        assertEquals(List.of("172.19.66.1/30"), tun.addresses);
        List<String> routes = new ArrayList<>();
        for (String route : host.app.getResources().getStringArray(R.array.bypass_private_route)) {
            routes.add(route);
        }
        routes.add("198.18.0.0/15");
        assertEquals(routes, tun.routes);
        assertEquals(List.of("8.8.8.8"), tun.dnsServers);
        assertEquals(1500, tun.mtu);
        assertEquals("fvpn", tun.session);
        assertTrue(Gvisor_netstack.running);
        assertEquals(1500L, Gvisor_netstack.mtu);
        assertEquals(3323068416L, Gvisor_netstack.fakeStart);
        assertEquals(1, host.service.state);
        assertEquals("ipv4: 172.19.66.1", host.service.statusText);
        // The title is read from the foreground notification's android.title extra.
        assertEquals("fvpn 16.6.91", shadowOf(host.service).getLastForegroundNotification().extras.getString("android.title"));
    }

    @Test
    public void ipv6OnlyWithGatewayAndFlag() {
        // The chosen server (the spinner's first selection) gives the core a gateway.
        AppHost.runUntil(() -> !Callavel().isEmpty(), 5000);
        host.service.ipv6Enabled = true;
        connect();
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.last;
        // With both the gateway and the flag, an IPv6 address and a default IPv6 route are added,
        // and the IPv6 DNS server is listed first.
        assertEquals(List.of("172.19.66.1/30", "fdfe:dcba:9876:5432:1066::/126"), tun.addresses);
        assertTrue(tun.routes.contains("::/0"));
        assertEquals(List.of("2001:4860:4860::8888", "8.8.8.8"), tun.dnsServers);
        assertEquals("ipv4: 172.19.66.1\nipv6: fdfe:dcba:9876:5432:1066::", host.service.statusText);
    }

    private static String Callavel() {
        return callavel.Callavel.server();
    }

    @Test
    public void establishWithoutConsentShutsDown() {
        // No consent answered: the platform's establish() gives null.
        int result = host.service.onStartCommand(new Intent(host.app, ProxyService.class), 0, 1);
        // 2 is Service.START_NOT_STICKY; with no tun established, the service reports state 3 and
        // the netstack stays down.
        assertEquals(2, result);
        assertEquals(3, host.service.state);
        assertNull(ShadowVpnServiceBuilder.last.established);
        assertFalse(Gvisor_netstack.running);
    }

    @Test
    public void alreadyReadyShowsDisconnectWithoutConsent() {
        host.service.setState(1);
        AppHost.runUntil(() -> toggleText().equals("disconnect"), 2000);
        // Forces the button back to state 0 while the service stays at 1. The click must then
        // bring back "disconnect" without asking for consent or starting the service.
        host.activity.updateButtonState(0);
        host.activity.findViewById(R.id.toggleButton).performClick();
        AppHost.runUntil(() -> toggleText().equals("disconnect"), 5000);
        assertEquals("disconnect", toggleText());
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void disconnectStopsTheTunnel() {
        connect();
        List<Integer> states = new ArrayList<>();
        // Registered after connecting, so only the disconnect's states are recorded: 2, then 3.
        host.service.callbacks.register(new RecordingCallback(states));
        host.activity.findViewById(R.id.toggleButton).performClick();
        AppHost.runUntil(() -> states.size() >= 2, 5000);
        assertEquals(Arrays.asList(2, 3), states);
        assertFalse(Gvisor_netstack.running);
        assertEquals("connect", toggleText());
        NotificationManager nm = host.service.getSystemService(NotificationManager.class);
        // Disconnecting must also delete the notification channel.
        assertNull(nm.getNotificationChannel(host.app.getString(R.string.notification_channel_id)));
        // Only this app may send the stop and exit actions.
        assertTrue(shadowOf(host.app).getRegisteredReceivers().stream().anyMatch(receiver ->
                receiver.broadcastReceiver == host.service.controlReceiver && receiver.flags == Context.RECEIVER_NOT_EXPORTED));
    }

    @Test
    public void oneFailingCallbackDoesNotStopTheOthers() {
        List<Integer> states = new ArrayList<>();
        host.service.callbacks.register(new RecordingCallback(states));
        // The second callback throws on every state; setState must still return normally, and the
        // first callback must still get 1.
        host.service.callbacks.register(new RecordingCallback(null));
        host.service.setState(1);
        assertEquals(List.of(1), states);
    }

    @Test
    public void modeRadiosSetTheCoreLevel() {
        // The Qj radio sets core mode 2, and Zn sets 3.
        host.activity.findViewById(R.id.radioButtonQj).performClick();
        assertEquals(2, ShadowCallavel.mode);
        host.activity.findViewById(R.id.radioButtonZn).performClick();
        assertEquals(3, ShadowCallavel.mode);
    }

    @Test
    public void exitStopsTheService() {
        connect();
        // Destroying the activity must lead the service to stop itself, with state 3 and the
        // netstack down.
        host.activityController.pause().stop().destroy();
        AppHost.runUntil(() -> shadowOf(host.service).isStoppedBySelf(), 5000);
        assertTrue(shadowOf(host.service).isStoppedBySelf());
        assertEquals(3, host.service.state);
        assertFalse(Gvisor_netstack.running);
    }

    @Test
    @Config(shadows = ConnectTest.RecordingVpnService.class)
    public void upkeep() {
        host.service.keepAwake = true;
        connect();
        // The system tells the registered callback of network changes; the tunnel follows them.
        assertTrue(shadowOf(host.service.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()
                .contains(host.service.networkCallback));
        Network network = ShadowNetwork.newInstance(7);
        // onAvailable sets that single network as the underlying one, and onLost clears it to
        // null.
        host.service.networkCallback.onAvailable(network);
        assertArrayEquals(new Network[]{network}, RecordingVpnService.underlying);
        host.service.networkCallback.onLost(network);
        assertNull(RecordingVpnService.underlying);
        // With keepAwake set, a wake lock is held while connected; onRevoke releases it and tears
        // the tunnel down.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.service.onRevoke();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(3, host.service.state);
        assertFalse(Gvisor_netstack.running);

        IBinder stub = host.service.onBind(new Intent(host.app.getString(R.string.bind_service)));
        assertSame(host.service.binder, stub);
        // Only the bind_service action yields the service's binder; the VpnService action yields a
        // different one.
        assertNotSame(host.service.binder, host.service.onBind(new Intent("android.net.VpnService")));
    }

    /** Records the underlying networks the service sets. */
    @Implements(VpnService.class)
    public static class RecordingVpnService extends ShadowVpnService {
        /**
         * Static, so it keeps the last value across tests; only upkeep reads it.
         */
        static Network[] underlying;

        @Implementation
        protected boolean setUnderlyingNetworks(Network[] networks) {
            underlying = networks;
            return true;
        }
    }

    /** Records states; with no list it fails like a dead client. */
    static final class RecordingCallback extends android.os.Binder implements IServiceCallback {
        /**
         * A null list makes every state change throw RemoteException.
         */
        final List<Integer> states;

        RecordingCallback(List<Integer> states) {
            this.states = states;
        }

        @Override
        public IBinder asBinder() {
            // The object is itself a Binder, so it returns itself as the binder for the callback
            // list to register.
            return this;
        }

        @Override
        public void onStateChanged(int state) throws RemoteException {
            if (states == null) {
                throw new RemoteException("dead");
            }
            states.add(state);
        }
    }
}
