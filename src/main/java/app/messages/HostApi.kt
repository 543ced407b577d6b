package app.messages

// Host API whose channels FeatureHandler answers.
interface HostApi
