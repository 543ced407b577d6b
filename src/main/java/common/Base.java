/*
 * Abstract generic base class without members; subclasses supply all behavior.
 */
package common;

public abstract class Base<T> {
}
