/*
 * Returns its argument unchanged, or throws NullPointerException with a fixed message when the
 * argument is null.
 */
package util;

public final class Checks {
    public static <T> T notNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
