/*
 * Drives the service's binder interface end to end against the stub of a service that AppHost
 * started. Calls go either through a ProxyClient or as raw parcels, and results are compared with
 * direct stub calls, service fields, or the core's run.log. remote() hides the local interface so
 * every call is marshalled through Parcel, and call() sends codes that no client method produces.
 * The callback path and the interface-token check are covered as well.
 */
package app.proxy.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import callavel.Callavel;

import com.renvilia.fvpn.AppHost;
import com.renvilia.fvpn.MainActivity;
import com.renvilia.fvpn.ProxyService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shadows.ShadowCallavel;

/** The service protocol: every transaction code across onTransact, and the state callback. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Must equal the descriptor the stub checks; an INTERFACE_TRANSACTION answers with it.
     */
    private static final String TOKEN = "com.renvilia.fvpn.IProxyService";

    /** A binder as another process holds it: no local interface. */
    private static IBinder remote(IBinder local) {
        // A plain Binder that only forwards transact has no attached interface, so
        // queryLocalInterface gives null and callers cannot reach the local stub directly.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /** A raw transaction, for the codes no client method sends. */
    private static Parcel call(IBinder stub, int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must come first; without it the stub answers with a SecurityException, as the
        // second test shows.
        data.writeInterfaceToken(TOKEN);
        // Only Integer, IBinder and String arguments are handled; anything else is cast to String.
        for (Object arg : args) {
            if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else if (arg instanceof IBinder) {
                data.writeStrongBinder((IBinder) arg);
            } else {
                data.writeString((String) arg);
            }
        }
        stub.transact(code, data, reply, 0);
        // Rethrows any exception the stub wrote into the reply, so a failed transaction fails the
        // test here; otherwise the reply is positioned at the result.
        reply.readException();
        return reply;
    }

    @Test
    public void clientCallsAndCallbackCrossTheBinder() throws Exception {
        // ShadowCallavel keeps static state, so it is reset before the host starts.
        ShadowCallavel.reset();
        AppHost host = AppHost.start();
        try {
            ProxyServiceStub stub = host.service.binder;
            ProxyClient client = new ProxyClient();
            client.remote = stub;
            assertEquals(stub.getPrsFileName(), client.getPrsFileName());
            assertEquals(stub.getUpdateInfo(), client.getUpdateInfo());
            assertEquals(stub.getCdnList(), client.getCdnList());
            assertEquals(stub.getCdnIplen(), client.getCdnIplen());
            assertTrue(client.preInit(host.activity.cacheDir));
            // 17802 is the backend port that never answers, so the latency comes back as -1.
            assertEquals(-1, client.measureLatency("b", "127.0.0.1:17802", "2"));
            assertEquals(stub.loginServer("x", "", "", "", ""), client.loginServer("x", "", "", "", ""));
            client.setCurrent("u", "1", "h", "id", "n");
            assertEquals("u", client.getCurrentUrl());
            client.setMode((byte) 2);
            client.initDefaultCdnIp();
            client.loadPrsFromFile();
            client.setFlags(true, true);
            assertTrue(host.service.ipv6Enabled && host.service.keepAwake);

            // Codes 3/2, 4/5 and 18/9 act as set/get pairs: each value written is read back by the
            // following code.
            call(stub, 3, 7);
            assertEquals(7, call(stub, 2).readInt());
            call(stub, 4, "s");
            assertEquals("s", call(stub, 5).readString());
            assertEquals("", call(stub, 7, "u", "a").readString());
            assertEquals("u", call(stub, 9).readString());
            host.service.statusText = "t";
            assertEquals("t", call(stub, 8).readString());
            assertEquals("", call(stub, 16, ":0").readString());
            // The core saw the void calls, in order.
            String log = Files.readString(Path.of(host.activity.cacheDir, "run.log"));
            // (?s) lets .* cross lines, so the regex checks only the order of the void calls and
            // their arguments.
            assertTrue(log.matches("(?s).* setCurrent id u\n.* setMode 2\n.* initCdnIp 20 0 5 0 .* loadPrsFromFile .* startHttpServer :0\n"));
            call(stub, 18, "l");
            assertEquals("l", client.getCurrentUrl());
            assertEquals(Callavel.getHOST(), call(stub, 21).readString());

            // The activity's callback as held in another process: code 25 wraps it in a CallbackProxy.
            call(stub, 26, host.activity.listener);
            assertEquals(0, host.service.callbacks.getRegisteredCallbackCount());
            CallbackProxy callback = new CallbackProxy();
            // The listener is wrapped so the service receives a binder with no local interface, as
            // it would from another process.
            callback.remote = remote(host.activity.listener);
            client.registerCallback(callback);
            host.service.setState(1);
            // A condition that never holds just pumps the looper for 100 ms, which lets the state
            // callback reach the activity.
            AppHost.runUntil(() -> false, 100);
            assertEquals(1, client.getState());
            assertEquals("disconnect", host.activity.toggleButton.getText().toString());

            // Bound from another process, the activity talks to the service through a ProxyClient.
            host.activity.serviceConnection.onServiceConnected(null, remote(stub));
            assertTrue(MainActivity.proxyApi instanceof ProxyClient);
            AppHost.runUntil(() -> host.activity.entryLabels.size() == 4, 10000);
            assertEquals(4, host.activity.entryLabels.size());
        } finally {
            host.stop();
        }
    }

    @Test
    public void tokenIsRequiredExceptByInterfaceTransaction() throws Exception {
        ProxyServiceStub stub = Robolectric.buildService(ProxyService.class).create().get().binder;
        Parcel reply = Parcel.obtain();
        // Without a token, transact still returns true, but the reply carries a SecurityException.
        assertTrue(stub.transact(1, Parcel.obtain(), reply, 0));
        assertThrows(SecurityException.class, reply::readException);
        Parcel answer = Parcel.obtain();
        // INTERFACE_TRANSACTION is the one code answered without a token.
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), answer, 0));
        assertEquals(TOKEN, answer.readString());
    }
}
