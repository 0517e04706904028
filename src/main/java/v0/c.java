/*
 * Exposes one shared static instance and a one-element array holding it.
 */
package v0;

public abstract class c {
    public static final j0.d_2 a = new j0.d_2();
    public static final j0.d_2[] b = { a };
}
