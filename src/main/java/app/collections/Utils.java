/*
 * Static helpers for the models: requireNonNull throws a NullPointerException naming the null
 * argument, and equal treats two nulls as equal.
 */
package app.collections;

/**
 * Null checks and equality for the data models.
 */
public final class Utils {

    public static void requireNonNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static boolean equal(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
