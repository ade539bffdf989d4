/*
 * Holds one object in a package-private field that only code in package dynamic can read.
 */
package dynamic;

/* Holds one object while it crosses from one side to the other. */
public final class WrappedObject {
    final Object held;

    public WrappedObject(Object held) {
        this.held = held;
    }
}
