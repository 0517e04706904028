// Stand-in for the native gVisor netstack (gvisor_netstack.Gvisor_netstack): records what it was given.
package gvisor_netstack;

public abstract class Gvisor_netstack {
    public static volatile int fd = -1;
    public static volatile long fakeStart;
    public static volatile long fakeSize;
    public static volatile long mtu;
    public static volatile long option;
    public static volatile boolean running;

    private Gvisor_netstack() {
    }

    public static void setFd(int tunFd) {
        fd = tunFd;
    }

    public static void setFakeRange(long start, long size) {
        fakeStart = start;
        fakeSize = size;
    }

    public static void start(long mtuValue, long optionValue) {
        mtu = mtuValue;
        option = optionValue;
        running = true;
    }

    public static void stop() {
        running = false;
    }
}
