// Stand-in for fragment's special effects controller: pending and running operations.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class N_2 {
    /** Pending operations. */
    public final List<c_2> b = new ArrayList<>();
    /** Running operations. */
    public final List<c_2> c = new ArrayList<>();

    /** Starts a pending operation. */
    public void a(c_2 operation) {
        if (b.remove(operation)) {
            c.add(operation);
        }
    }

    public static class c_2 {
        /** Effects still running. */
        public final Set<Object> effects = new HashSet<>();
        public boolean completed;

        /** One effect finished; the operation completes when none is left. */
        public void c(Object effect) {
            effects.remove(effect);
            completed = effects.isEmpty();
        }
    }

    public static class b_2 extends c_2 {
    }
}
