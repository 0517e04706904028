/*
 * Proxy for a native object addressed by refnum whose single field is the long T;
 * Callavel.getIpByHost returns one. Construction and reference counting match CdnInfo. equals,
 * hashCode and toString all read T through the native getT, so two proxies with the same T are
 * equal.
 */
package callavel;

import go.Seq;

import java.util.Arrays;

public final class HostIps implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Callavel's native setup before this class is used.
        Callavel.touch();
    }

    public HostIps() {
        int newRefnum = __New();
        this.refnum = newRefnum;
        Seq.trackGoRef(newRefnum, this);
    }

    private static native int __New();

    public HostIps(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof HostIps) && getT() == ((HostIps) o).getT();
    }

    public final native long getT();

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Long.valueOf(getT())});
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public final native void setT(long value);

    @Override
    public String toString() {
        return "HostIps{T:" + getT() + ",}";
    }
}
