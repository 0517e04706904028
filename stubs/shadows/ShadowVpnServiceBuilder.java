// Stand-in for the system's TUN device behind android.net.VpnService.Builder: a Robolectric shadow
// (the framework's builder needs Android's InetAddress and the VPN system service) that records the
// interface settings and gives a real descriptor.
package shadows;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The builder whose establish() ran last, or null. */
    public static volatile ShadowVpnServiceBuilder last;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();
    public int mtu;
    public String session;
    /** What establish() returned: the TUN descriptor, or null when the app is not the prepared VPN. */
    public ParcelFileDescriptor established;

    @RealObject
    private VpnService.Builder real;

    /** The VpnService this builder belongs to (an inner class's outer instance). */
    private VpnService service() {
        try {
            java.lang.reflect.Field outer = VpnService.Builder.class.getDeclaredField("this$0");
            outer.setAccessible(true);
            return (VpnService) outer.get(real);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Any string and prefix are kept, unlike the platform, which throws
        // IllegalArgumentException on a bad address or prefix length.
        addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        // Routes are recorded unchecked; the platform throws on a bad address or prefix length.
        routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        // Any address is kept; the platform rejects a wildcard address.
        dnsServers.add(address);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        service().getPackageManager().getApplicationInfo(packageName, 0);
        disallowedApps.add(packageName);
        return real;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // Any value is kept; the platform throws IllegalArgumentException when the MTU is not
        // positive.
        this.mtu = mtu;
        return real;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        established = null;
        if (VpnService.prepare(service()) == null) {
            File tun = File.createTempFile("tun", null);
            tun.deleteOnExit();
            established = new TunDescriptor(ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE));
        }
        last = this;
        return established;
    }

    /**
     * The TUN descriptor. Robolectric's ParcelFileDescriptor cannot detachFd on the JVM; here the fd
     * number is handed over and close() then leaves the file to its new owner, as on the platform.
     */
    static final class TunDescriptor extends ParcelFileDescriptor {
        private boolean detached;

        TunDescriptor(ParcelFileDescriptor file) {
            super(file);
        }

        @Override
        public int detachFd() {
            detached = true;
            return getFd();
        }

        @Override
        public void close() throws IOException {
            if (!detached) {
                super.close();
            }
        }
    }
}
