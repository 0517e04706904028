package app.proxy.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Single callback through which the service reports state changes back.
 */
public interface CallbackService extends IInterface {
    void onStateChanged(int p1) throws RemoteException;
}
