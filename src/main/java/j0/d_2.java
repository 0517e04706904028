package j0;

/**
 * The value v0.c holds; its callers use no members.
 */
public final class d_2 {
}
