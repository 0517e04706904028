/*
 * Binder callback passed to registerCallback; state changes arrive as plain ints through
 * onStateChanged.
 */
package app.proxy.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Single callback through which the service reports state changes back.
 */
public interface IServiceCallback extends IInterface {
    void onStateChanged(int state) throws RemoteException;
}
