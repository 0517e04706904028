/*
 * Java proxy for a native object identified by refnum, with five string fields read and written
 * through native getters and setters. The no-argument constructor asks the native side for a new
 * object through __New, while the int constructor wraps an existing refnum. Both constructors
 * register the pair with Seq.trackGoRef, and incRefnum adds a reference before handing the refnum
 * out. equals, hashCode and toString read all five fields through native calls, so equality
 * follows field values, not identity.
 */
package callavel;

import go.Seq;

import java.util.Arrays;

public final class CdnInfo implements Seq.Proxy {
    private final int refnum;

    static {
        // Calling touch() forces Callavel's static initializer to run before any native method
        // of this class is used.
        Callavel.touch();
    }

    public CdnInfo() {
        int newRefnum = __New();
        this.refnum = newRefnum;
        Seq.trackGoRef(newRefnum, this);
    }

    private static native int __New();

    /**
     * Takes an existing refnum without calling __New, so the proxy is registered but no new native
     * object is made.
     */
    public CdnInfo(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CdnInfo)) {
            return false;
        }
        // Fields are compared in the order Id, Name, Url, Host, Cdn. Two nulls match, and the
        // first mismatch returns false.
        CdnInfo cdnInfo = (CdnInfo) o;
        String id = getId();
        String otherId = cdnInfo.getId();
        if (id == null) {
            if (otherId != null) {
                return false;
            }
        } else if (!id.equals(otherId)) {
            return false;
        }
        String name = getName();
        String otherName = cdnInfo.getName();
        if (name == null) {
            if (otherName != null) {
                return false;
            }
        } else if (!name.equals(otherName)) {
            return false;
        }
        String url = getUrl();
        String otherUrl = cdnInfo.getUrl();
        if (url == null) {
            if (otherUrl != null) {
                return false;
            }
        } else if (!url.equals(otherUrl)) {
            return false;
        }
        String host = getHost();
        String otherHost = cdnInfo.getHost();
        if (host == null) {
            if (otherHost != null) {
                return false;
            }
        } else if (!host.equals(otherHost)) {
            return false;
        }
        String cdn = getCdn();
        String otherCdn = cdnInfo.getCdn();
        if (cdn == null) {
            if (otherCdn != null) {
                return false;
            }
        } else if (!cdn.equals(otherCdn)) {
            return false;
        }
        return true;
    }

    public final native String getCdn();

    public final native String getHost();

    public final native String getId();

    public final native String getName();

    public final native String getUrl();

    @Override
    public int hashCode() {
        // Hashes the same five fields in the same order as equals, so equal objects get equal
        // hashes.
        return Arrays.hashCode(new Object[]{getId(), getName(), getUrl(), getHost(), getCdn()});
    }

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        // Records one more reference to this refnum with Seq before returning it.
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public final native void setCdn(String str);

    public final native void setHost(String str);

    public final native void setId(String str);

    public final native void setName(String str);

    public final native void setUrl(String str);

    @Override
    public String toString() {
        return "CdnInfo{Id:" + getId() + ",Name:" + getName() + ",Url:" + getUrl() + ",Host:" + getHost() + ",Cdn:" + getCdn() + ",}";
    }
}
