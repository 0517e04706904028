/*
 * Serves IProxyService inside the service process. onTransact decodes codes 1 to 26, reads their
 * arguments from the parcel in order, calls the matching method or a Callavel static, and writes
 * any result after writeNoException. state, statusText, the two flags and callbacks live in the
 * shared ProxyService. val, str and currentUrl live only in this stub. Callers must write
 * arguments in exactly the order each case reads them.
 */
package app.proxy.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.renvilia.fvpn.ProxyService;

import callavel.CdnInfo;
import callavel.Callavel;

public final class ProxyServiceStub extends Binder implements IProxyService {
    public final ProxyService service;
    public String str;
    public String currentUrl;
    public int val;

    public ProxyServiceStub(ProxyService proxyService) {
        this.service = proxyService;
        // Registering this object under the descriptor lets queryLocalInterface return the stub to
        // in-process clients, which then call methods directly without parcels.
        attachInterface(this, "com.renvilia.fvpn.IProxyService");
        this.val = 0;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final int getState() {
        return this.service.state;
    }

    @Override
    public final String getUpdateInfo() {
        // Passes a fixed platform label and a fixed version string.
        return Callavel.checkUpdater("android", "16.6.91");
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION are the user call range. The caller
        // must have written the interface token first, or enforceInterface throws.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.renvilia.fvpn.IProxyService");
        }
        // INTERFACE_TRANSACTION replies with the descriptor and reads no token.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.renvilia.fvpn.IProxyService");
            return true;
        }
        // Each reply is writeNoException followed by the return value, if any; the caller must
        // read them in that same order.
        switch (code) {
            case 1:
                int state = getState();
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            case 2:
                // val, str and currentUrl live only in this stub object, not in the service, so they
                // are lost when the stub is.
                int i = this.val;
                reply.writeNoException();
                reply.writeInt(i);
                return true;
            case 3:
                // Code 3 sets val and code 2 reads it back.
                this.val = data.readInt();
                reply.writeNoException();
                return true;
            case 4:
                // Code 4 stores str and code 5 returns it.
                this.str = data.readString();
                reply.writeNoException();
                return true;
            case 5:
                String str = this.str;
                reply.writeNoException();
                reply.writeString(str);
                return true;
            case 6:
                // Two ints are read in order, and any nonzero value means true: the first becomes
                // ipv6Enabled and the second keepAwake.
                setFlags(data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 7:
                // Java evaluates arguments left to right, so the first string read becomes the
                // first parameter.
                String loginResult = Callavel.login(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(loginResult);
                return true;
            case 8:
                String statusText = this.service.statusText;
                reply.writeNoException();
                reply.writeString(statusText);
                return true;
            case 9:
                String userbin = Callavel.getUserbin();
                reply.writeNoException();
                reply.writeString(userbin);
                return true;
            case 10:
                // The mode travels as a single byte.
                setMode(data.readByte());
                reply.writeNoException();
                return true;
            case 11:
                // Four longs are passed in the order read. No transaction code reaches
                // initDefaultCdnIp, so a remote caller always supplies all four values here.
                Callavel.initCdnIp(data.readLong(), data.readLong(), data.readLong(), data.readLong());
                reply.writeNoException();
                return true;
            case 12:
                String initData = data.readString();
                // The boolean is sent as an int: 1 for true, 0 for false.
                int preInit = Callavel.preInit(initData) ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(preInit);
                return true;
            case 13:
                long cdnIplen = getCdnIplen();
                reply.writeNoException();
                reply.writeLong(cdnIplen);
                return true;
            case 14:
                String updateInfo = getUpdateInfo();
                reply.writeNoException();
                reply.writeString(updateInfo);
                return true;
            case 15:
                String cdnList = getCdnList();
                reply.writeNoException();
                reply.writeString(cdnList);
                return true;
            case 16:
                String startHttpServer = Callavel.startHttpServer(data.readString());
                reply.writeNoException();
                reply.writeString(startHttpServer);
                return true;
            case 17:
                String url = data.readString();
                String cdn = data.readString();
                String host = data.readString();
                String id = data.readString();
                String name = data.readString();
                // Same effect as setCurrent; keep the two paths in step.
                Callavel.setCurrent(url, cdn, host, id, name);
                this.currentUrl = url;
                reply.writeNoException();
                return true;
            case 18:
                // Unlike code 17, this sets currentUrl without calling setCurrent.
                this.currentUrl = data.readString();
                reply.writeNoException();
                return true;
            case 19:
                String currentUrl = getCurrentUrl();
                reply.writeNoException();
                reply.writeString(currentUrl);
                return true;
            case 20:
                // The five strings go straight to Callavel.loginServer in the order read, the same
                // order the loginServer method uses: id, url, host, cdn, name.
                String serverLoginResult = Callavel.loginServer(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(serverLoginResult);
                return true;
            case 21:
                String stringHOST = Callavel.getHOST();
                reply.writeNoException();
                reply.writeString(stringHOST);
                return true;
            case 22:
                String prsFileName = getPrsFileName();
                reply.writeNoException();
                reply.writeString(prsFileName);
                return true;
            case 23:
                Callavel.loadPrsFromFile();
                reply.writeNoException();
                return true;
            case 24:
                // Three strings are read, in order name, url and cdn, and put into a CdnInfo by
                // measureLatency.
                long measureLatency = measureLatency(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeLong(measureLatency);
                return true;
            case 25: {
                // A null binder registers or unregisters null. A binder from another process is
                // wrapped in a new CallbackProxy.
                IBinder binder = data.readStrongBinder();
                IServiceCallback callback = null;
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.renvilia.fvpn.IServiceCallback");
                    if (localInterface != null && localInterface instanceof IServiceCallback) {
                        callback = (IServiceCallback) localInterface;
                    } else {
                        CallbackProxy proxy = new CallbackProxy();
                        callback = proxy;
                        proxy.remote = binder;
                    }
                }
                // Adds the callback to the service's shared callbacks, so every client registered
                // through any stub is in the same collection.
                registerCallback(callback);
                return true;
            }
            case 26: {
                IBinder binder = data.readStrongBinder();
                IServiceCallback callback = null;
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.renvilia.fvpn.IServiceCallback");
                    if (localInterface != null && localInterface instanceof IServiceCallback) {
                        callback = (IServiceCallback) localInterface;
                    } else {
                        CallbackProxy proxy = new CallbackProxy();
                        callback = proxy;
                        proxy.remote = binder;
                    }
                }
                // The binder is resolved the same way as in code 25 before being removed from the
                // service's callbacks.
                this.service.callbacks.unregister(callback);
                return true;
            }
            default:
                // Any code not handled above, including those outside the user call range, falls
                // back to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public final void setFlags(boolean ipv6Enabled, boolean keepAwake) {
        // Writes straight into the shared ProxyService, so code 6 and direct in-process calls
        // change the same values.
        this.service.ipv6Enabled = ipv6Enabled;
        this.service.keepAwake = keepAwake;
    }

    @Override
    public final void initDefaultCdnIp() {
        // Fixed default arguments for the same Callavel call that code 11 makes with
        // caller-supplied values.
        Callavel.initCdnIp(20L, 0L, 5L, 0L);
    }

    @Override
    public final void setMode(byte mode) {
        Callavel.setMode(mode);
    }

    @Override
    public final String loginServer(String id, String url, String host, String cdn, String name) {
        return Callavel.loginServer(id, url, host, cdn, name);
    }

    @Override
    public final void setCurrent(String url, String cdn, String host, String id, String name) {
        Callavel.setCurrent(url, cdn, host, id, name);
        // currentUrl is kept only in this stub. It is null until code 17, code 18 or this method
        // sets it.
        this.currentUrl = url;
    }

    @Override
    public final String getCurrentUrl() {
        // Returns the locally held value without asking Callavel.
        return this.currentUrl;
    }

    @Override
    public final void loadPrsFromFile() {
        Callavel.loadPrsFromFile();
    }

    @Override
    public final void registerCallback(IServiceCallback callback) {
        this.service.callbacks.register(callback);
    }

    @Override
    public final long getCdnIplen() {
        return Callavel.getCdnIplen();
    }

    @Override
    public final long measureLatency(String name, String url, String cdn) {
        // A new CdnInfo is built for each call, and the latency comes back as a long from
        // Callavel.getLatency.
        CdnInfo cdnInfo = new CdnInfo();
        cdnInfo.setName(name);
        cdnInfo.setUrl(url);
        cdnInfo.setCdn(cdn);
        return Callavel.getLatency(cdnInfo);
    }

    @Override
    public final String getPrsFileName() {
        return Callavel.getPrsFileName();
    }

    @Override
    public final boolean preInit(String initData) {
        return Callavel.preInit(initData);
    }

    @Override
    public final String getCdnList() {
        // The server list is fetched with a fixed version string.
        return Callavel.loadServerlist("16.6.91");
    }

}
