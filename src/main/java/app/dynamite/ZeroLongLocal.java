/*
 * Thread-local whose value in each thread starts as the boxed Long 0 until set.
 */
package app.dynamite;

public final class ZeroLongLocal extends ThreadLocal {
    public ZeroLongLocal() {
    }

    @Override // java.lang.ThreadLocal
    public final Object initialValue() {
        return 0L;
    }
}
