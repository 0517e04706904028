/*
 * Client side of the binder interface to the proxy service. Each method writes the interface token
 * and its arguments, calls transact on remote with a fixed code, checks the reply for a remote
 * exception and reads the result. Parcels are obtained per call and recycled in finally, so they
 * are released even when transact or readException throws. The codes and argument order must match
 * the service side exactly. registerCallback is one-way, and getState wraps failures so it
 * declares no checked exception.
 */
package app.proxy.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ProxyClient implements IProxyService {
    /**
     * Binder of the service. Every method dereferences it without a null check, so it must be
     * assigned before the first call.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void setCurrent(String url, String cdn, String host, String id, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeString(url);
            data.writeString(cdn);
            data.writeString(host);
            data.writeString(id);
            data.writeString(name);
            // Code 17 and the order of the five strings must match the service's setCurrent handler.
            remote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void loadPrsFromFile() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            // Code 23 sends only the token and expects nothing back but the exception status.
            remote.transact(23, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void registerCallback(IServiceCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            // Sends the callback's binder so the service can call into this process later. A null
            // callback is written as a null binder.
            data.writeStrongInterface(callback);
            // FLAG_ONEWAY: the call returns without waiting, so no reply parcel is passed and
            // remote exceptions are never reported back.
            remote.transact(25, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final String getCurrentUrl() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            remote.transact(19, data, reply, 0);
            reply.readException();
            // readString can return null if the service wrote a null string.
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean preInit(String dataDir) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeString(dataDir);
            remote.transact(12, data, reply, 0);
            reply.readException();
            // The boolean travels as an int. Any nonzero value gives true, so 1 gives true and 0
            // gives false.
            int result = reply.readInt();
            return result != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void initDefaultCdnIp() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            // The request is these four longs in this order. Their meaning is defined by the
            // service handler.
            data.writeLong(20);
            data.writeLong(0);
            data.writeLong(5);
            data.writeLong(0);
            remote.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final long measureLatency(String name, String url, String cdn) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeString(name);
            data.writeString(url);
            data.writeString(cdn);
            remote.transact(24, data, reply, 0);
            reply.readException();
            // ResultRunnable treats -1 as a timeout and shows any other value with "ms" appended.
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getState() {
        // Unlike the other methods, this one declares no RemoteException. rethrow lets any caught
        // throwable pass out unchanged without a throws clause.
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
                remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final String getUpdateInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            remote.transact(14, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setMode(byte mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            // The mode is sent as a single byte, so the service must read exactly one byte.
            data.writeByte(mode);
            remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final long getCdnIplen() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            remote.transact(13, data, reply, 0);
            reply.readException();
            // InitRunnable polls this count once a second and stops waiting once it exceeds 5.
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getCdnList() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            remote.transact(15, data, reply, 0);
            reply.readException();
            // The list is returned as text. ResultRunnable parses it as a JSON array of objects
            // with cdn, id, name, url and host fields.
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getPrsFileName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            remote.transact(22, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setFlags(boolean ipv6Enabled, boolean keepAwake) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            // Booleans are sent as ints 1 or 0, ipv6Enabled first. InitRunnable passes false for
            // both.
            data.writeInt(ipv6Enabled ? 1 : 0);
            data.writeInt(keepAwake ? 1 : 0);
            remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String loginServer(String id, String url, String host, String cdn, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            // The argument order here (id, url, host, cdn, name) differs from setCurrent's (url,
            // cdn, host, id, name). Each must match its own handler.
            data.writeString(id);
            data.writeString(url);
            data.writeString(host);
            data.writeString(cdn);
            data.writeString(name);
            remote.transact(20, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown as is. The RuntimeException return
        // type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
