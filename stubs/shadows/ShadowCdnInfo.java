// Stand-in for the native Go core behind callavel.CdnInfo: a Robolectric shadow; each object's
// fields live in the core's table (ShadowCallavel.objects) under its refnum.
package shadows;

import callavel.CdnInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CdnInfo.class)
public class ShadowCdnInfo {
    private static final int CDN = 0, HOST = 1, ID = 2, NAME = 3, URL = 4;

    @RealObject
    private CdnInfo real;

    @Implementation
    protected static int __New() {
        int refnum = ShadowCallavel.nextRef.getAndIncrement();
        ShadowCallavel.objects.put(refnum, new String[5]);
        return refnum;
    }

    private String[] fields() {
        try {
            java.lang.reflect.Field f = CdnInfo.class.getDeclaredField("refnum");
            f.setAccessible(true);
            return ShadowCallavel.objects.computeIfAbsent(f.getInt(real), k -> new String[5]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An unset field gives null in this stub, unlike the Go struct, whose string fields start
     * empty and come back to Java as "".
     */
    @Implementation
    protected String getCdn() {
        return fields()[CDN];
    }

    @Implementation
    protected String getHost() {
        return fields()[HOST];
    }

    @Implementation
    protected String getId() {
        return fields()[ID];
    }

    @Implementation
    protected String getName() {
        return fields()[NAME];
    }

    @Implementation
    protected String getUrl() {
        return fields()[URL];
    }

    @Implementation
    protected void setCdn(String value) {
        fields()[CDN] = value;
    }

    @Implementation
    protected void setHost(String value) {
        fields()[HOST] = value;
    }

    @Implementation
    protected void setId(String value) {
        fields()[ID] = value;
    }

    @Implementation
    protected void setName(String value) {
        fields()[NAME] = value;
    }

    @Implementation
    protected void setUrl(String value) {
        fields()[URL] = value;
    }
}
