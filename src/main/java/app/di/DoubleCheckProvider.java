/*
 * Caches the first value a ScopedProvider returns, so later calls skip the factory; the factory
 * reference is dropped once the value is stored.
 */
package app.di;

import app.inject.Provider;

/** Memoizes the result of a {@link ScopedProvider} using double-check locking. */
public final class DoubleCheckProvider<T> implements Provider<T> {
    /**
     * This is a sentinel rather than null, so a factory that returns null still counts as
     * initialized.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile ScopedProvider<T> factory;
    public volatile Object instance;

    @SuppressWarnings("unchecked")
    public static Provider of(ScopedProvider scopedProvider) {
        if ((Object) scopedProvider instanceof DoubleCheckProvider) {
            return scopedProvider;
        }
        DoubleCheckProvider doubleCheckProvider = new DoubleCheckProvider();
        doubleCheckProvider.instance = UNINITIALIZED;
        doubleCheckProvider.factory = scopedProvider;
        return doubleCheckProvider;
    }

    @Override
    public T get() {
        Object result = instance;
        // The unlocked volatile read serves the cached value, and the second read under the lock
        // stops two threads from both calling the factory.
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = factory.get();
                    Object current = instance;
                    // If factory.get re-entered this provider on the same thread and cached a
                    // value, the outer result must be that same object.
                    if (current != UNINITIALIZED) {
                        if (current != result) {
                            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                                    + "different results: " + current + " & " + result + ". This is likely due to a "
                                    + "circular dependency.");
                        }
                    }
                    instance = result;
                    factory = null;
                }
            }
        }
        return (T) result;
    }
}
