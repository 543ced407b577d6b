/*
 * Supplies an untyped flag value as a bare Object.
 */
package app.measurement;

public interface FlagSupplier {
    Object get();
}
