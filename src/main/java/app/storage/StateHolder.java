/*
 * Holds one closed flag, initially false, that callers can test and set atomically.
 */
package app.storage;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public final class StateHolder {
   @NotNull
   public final AtomicBoolean closed = new AtomicBoolean(false);
}
