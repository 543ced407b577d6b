/*
 * Gives app.core an abstract generic subclass of common.Base that adds no members of its own.
 */
package app.core;

public abstract class AbstractBase<T> extends common.Base<T> {}
