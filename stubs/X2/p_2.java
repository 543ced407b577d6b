// Stand-in for Play services' argument check.
package X2;

public final class p_2 {
    public static void b(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
