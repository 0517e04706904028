package app.proxy.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every method is a cross-process call and declares RemoteException. The exception is getState,
 * which lets it escape unchecked instead.
 */
public interface ProxyService2 extends IInterface {
    void startProxy(String p1, String p2, String p3, String p4, String p5) throws RemoteException;

    void stopProxy() throws RemoteException;

    void registerCallback(CallbackService p1) throws RemoteException;

    String getServerInfo() throws RemoteException;

    boolean isRunning(String p1) throws RemoteException;

    void configure() throws RemoteException;

    long measureLatency(String p1, String p2, String p3) throws RemoteException;

    int getState();

    String getUpdateInfo() throws RemoteException;

    void setLevel(byte p1) throws RemoteException;

    long getElapsed() throws RemoteException;

    String getCdnList() throws RemoteException;

    String getServerId() throws RemoteException;

    void setFlags(boolean p1, boolean p2) throws RemoteException;

    String request(String p1, String p2, String p3, String p4, String p5) throws RemoteException;
}
