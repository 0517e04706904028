/*
 * Proxy for a native object addressed by refnum, exposing one boolean field P plus native close,
 * read and write over byte arrays; read and write return a long. Construction and reference
 * counting work as in CdnInfo. equals and hashCode look only at P, so any two Conn objects with
 * the same P compare equal.
 */
package callavel;

import go.Seq;

import java.util.Arrays;

public final class Conn implements Seq.Proxy {
    private final int refnum;

    static {
        // Forces Callavel's native setup before this class is used.
        Callavel.touch();
    }

    public Conn() {
        int newRefnum = __New();
        this.refnum = newRefnum;
        Seq.trackGoRef(newRefnum, this);
    }

    private static native int __New();

    public Conn(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public native void close();

    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof Conn) && getP() == ((Conn) o).getP();
    }

    public final native boolean getP();

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(getP())});
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public native long read(byte[] buffer);

    public final native void setP(boolean value);

    @Override
    public String toString() {
        return "Conn{P:" + getP() + ",}";
    }

    public native long write(byte[] buffer);
}
