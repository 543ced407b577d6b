/*
 * String lookup by key, with a caller-given default passed along.
 */
package app.measurement;

public interface ConfigLookup {
    String lookup(String key, String defaultValue);
}
