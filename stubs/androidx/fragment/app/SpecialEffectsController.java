// Stand-in for fragment's special effects controller: pending and running operations.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpecialEffectsController {
    public final List<Operation> pendingOperations = new ArrayList<>();
    public final List<Operation> runningOperations = new ArrayList<>();

    /** Starts a pending operation. */
    public void a(Operation operation) {
        if (pendingOperations.remove(operation)) {
            runningOperations.add(operation);
        }
    }

    public static class Operation {
        /** Effects still running. */
        public final Set<Object> effects = new HashSet<>();
        public boolean completed;

        /** One effect finished; the operation completes when none is left. */
        public void completeEffect(Object effect) {
            effects.remove(effect);
            completed = effects.isEmpty();
        }
    }

    public static class FragmentStateManagerOperation extends Operation {
    }
}
