// Stand-in for Play services location's priority check.
package A3;

public final class b_2 {
    /** Throws unless priority is high accuracy (100), balanced (102), low power (104) or passive (105). */
    public static void i(int priority) {
        if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
            throw new IllegalArgumentException("priority " + priority + " must be a Priority.PRIORITY_* constant");
        }
    }
}
