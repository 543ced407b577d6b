/*
 * Provider subtype that DoubleCheckProvider.of accepts for caching.
 */
package app.di;

import app.inject.Provider;

public interface ScopedProvider<T>
        extends Provider<T> {}
