/*
 * Supplies the one access token, built on Tink's insecure access, that KeyBytes.copyFrom requires;
 * the private constructor leaves INSTANCE as the only one.
 */
package secrets

import com.google.crypto.tink.InsecureSecretKeyAccess
import com.google.crypto.tink.SecretKeyAccess

/** Token that grants access to secret key bytes; wraps Tink's SecretKeyAccess. */
class KeyAccess private constructor(val access: SecretKeyAccess) {
    companion object {
        @JvmField
        val INSTANCE = KeyAccess(InsecureSecretKeyAccess.get())
    }
}
