package app.proxy.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client proxy for the proxy service. Each call writes the interface token first, then its
 * arguments in the exact order the service reads them, then sends a fixed transaction code.
 */
public final class ProxyClient implements ProxyService2 {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void startProxy(String p1, String p2, String p3, String p4, String p5) throws RemoteException {
        // The finally block recycles both parcels even when transact or readException throws. Any
        // return value is read from the reply before that happens.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeString(p1);
            data.writeString(p2);
            data.writeString(p3);
            data.writeString(p4);
            data.writeString(p5);
            // Code 17 and the order of the five strings must match the service's start handler.
            remote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void stopProxy() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            remote.transact(23, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void registerCallback(CallbackService p1) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeStrongInterface(p1);
            // Flag 1 is FLAG_ONEWAY. The call returns without waiting, so no reply parcel is
            // passed and remote exceptions are never reported back.
            remote.transact(25, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final String getServerInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            remote.transact(19, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isRunning(String p1) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeString(p1);
            remote.transact(12, data, reply, 0);
            reply.readException();
            // Any nonzero int reads as true, matching how booleans travel as ints in a parcel.
            int result = reply.readInt();
            return result != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void configure() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            // Four fixed longs are sent, and the service reads them in this order.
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
    public final long measureLatency(String p1, String p2, String p3) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeString(p1);
            data.writeString(p2);
            data.writeString(p3);
            remote.transact(24, data, reply, 0);
            reply.readException();
            // Callers treat -1 as a timeout and any other value as milliseconds.
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getState() {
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
            // rethrow always throws, and writing throw means no return is needed after it.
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
    public final void setLevel(byte p1) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeByte(p1);
            remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final long getElapsed() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            remote.transact(13, data, reply, 0);
            reply.readException();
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
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getServerId() throws RemoteException {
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
    public final void setFlags(boolean p1, boolean p2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeInt(p1 ? 1 : 0);
            data.writeInt(p2 ? 1 : 0);
            remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String request(String p1, String p2, String p3, String p4, String p5) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.renvilia.fvpn.IProxyService");
            data.writeString(p1);
            data.writeString(p2);
            data.writeString(p3);
            data.writeString(p4);
            data.writeString(p5);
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
        throw (T) thrown;
    }
}
