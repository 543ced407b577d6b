package config

// App configuration handed to tasks and callbacks.
class AppConfig(@JvmField val trackingEnabled: Boolean)
