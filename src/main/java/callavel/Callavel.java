/*
 * Static native entry points into a library bridged by gomobile's Seq, with no instances allowed.
 * The static block runs once, when the class is first initialized. CdnInfo, Conn and HostIps call
 * the empty touch() from their own static blocks, so this setup happens before any of their native
 * methods run. Strings, booleans and longs cross the bridge directly, while CdnInfo and HostIps
 * cross as refnum-backed proxies.
 */
package callavel;

import go.Seq;

public abstract class Callavel {
    public static final long CHINA_COUNT = 8L;

    static {
        // Seq is initialized before the first native call, _init.
        Seq.touch();
        _init();
    }

    private Callavel() {
    }

    private static native void _init();

    public static native String checkUpdater(String versionClientURL, String osType);

    public static native long getCdnIplen();

    public static native String getGateWay(boolean isAllProxy);

    public static native String getHOST();

    public static native HostIps getIpByHost(String str);

    public static native String getLOCAL();

    public static native long getLatency(CdnInfo cdnInfo);

    public static native String getPrsFileName();

    public static native String getUserbin();

    public static native void initCdnIp(long maxDay, long maxCount, long timeoutSec, long maxPing);

    public static native void loadPrsFromFile();

    public static native String loadServerlist(String serverList);

    public static native String login(String userSession, String appSession);

    public static native String loginServer(String prsname, String userSession, String clientID, String trafficSession, String userbin);

    public static native boolean preInit(String userbin);

    public static native String server();

    public static native void setCurrent(String username, String system, String prsname, String userSession, String userbin);

    public static native void setHOST(String value);

    public static native void setLOCAL(String value);

    public static native void setMode(long val);

    public static native String startHttpServer(String addr);

    /**
     * The empty body is enough, because calling any static method initializes the class and runs
     * the static block above.
     */
    public static void touch() {
    }
}
