/*
 * Data class: equals and hashCode compare all three fields.
 */
package app.identity

data class Identity(val userId: String?, val deviceId: String?, val userProperties: Map<Any?, Any?>)
