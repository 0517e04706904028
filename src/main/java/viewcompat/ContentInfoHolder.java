/*
 * Wraps one ContentInfoAccess, fixed at construction; readers go through access.
 */
package viewcompat;

/** A built content payload, read through its access. */
public final class ContentInfoHolder {

    public final ContentInfoAccess access;

    public ContentInfoHolder(ContentInfoAccess access) {
        this.access = access;
    }
}
