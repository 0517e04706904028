/*
 * Immutable; the name is set at construction and never changes.
 */
package token;

/**
 * A token that is known by its name.
 */
public final class NamedToken {
    public final String name;

    public NamedToken(String name) {
        this.name = name;
    }
}
