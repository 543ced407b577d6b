package inject

/** A provider of untyped values. */
interface Provider : app.inject.Provider<Any>
