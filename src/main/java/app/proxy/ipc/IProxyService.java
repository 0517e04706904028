/*
 * Contract for driving the proxy service across processes: callers sign in to and select a server,
 * poll getState, or register an IServiceCallback to be told of state changes. Since getState
 * throws no checked exception, ActivityHolder catches Exception around it and tests for
 * RemoteException itself.
 */
package app.proxy.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every method is a cross-process call and declares RemoteException. The exception is getState,
 * which lets it escape unchecked instead.
 */
public interface IProxyService extends IInterface {
    void setCurrent(String url, String cdn, String host, String id, String name) throws RemoteException;

    void loadPrsFromFile() throws RemoteException;

    void registerCallback(IServiceCallback callback) throws RemoteException;

    String getCurrentUrl() throws RemoteException;

    boolean preInit(String dataDir) throws RemoteException;

    void initDefaultCdnIp() throws RemoteException;

    long measureLatency(String name, String url, String cdn) throws RemoteException;

    int getState();

    String getUpdateInfo() throws RemoteException;

    void setMode(byte mode) throws RemoteException;

    long getCdnIplen() throws RemoteException;

    String getCdnList() throws RemoteException;

    String getPrsFileName() throws RemoteException;

    void setFlags(boolean ipv6Enabled, boolean keepAwake) throws RemoteException;

    /**
     * Callers treat an empty reply as success and any other text as the message to show.
     */
    String loginServer(String id, String url, String host, String cdn, String name) throws RemoteException;
}
