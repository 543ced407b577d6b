package events

// Key of an event queue state: events of one app sent with one access token.
data class AccessTokenAppIdPair(val accessToken: String?, val applicationId: String)
