/*
 * Holds one object reference, fixed at construction and readable directly.
 */
package accessibility;

/** Keeps the object whose state it stands for. */
public final class StateHolder {

    public final Object owner;

    public StateHolder(Object owner) {
        this.owner = owner;
    }
}
