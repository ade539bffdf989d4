/*
 * Returns the object a WrappedObject holds by reading its package-private field directly.
 */
package dynamic;

public final class ObjectUnwrapper {
    public static Object unwrap(WrappedObject wrapped) {
        return wrapped.held;
    }
}
