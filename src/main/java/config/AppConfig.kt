package config

// App configuration handed to tasks and callbacks; also imported as events.AppConfig.
class AppConfig(@JvmField val trackingEnabled: Boolean)
