/*
 * Tests one precompiled pattern against the trimmed input; null or blank input fails before any
 * matching.
 */
package unnamed

import java.util.regex.Pattern

/** Checks an e-mail address's form (what android.util.Patterns.EMAIL_ADDRESS accepts). */
object EmailValidator {
    private val EMAIL: Pattern = Pattern.compile(
        "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
    )

    @JvmStatic
    fun isValid(email: String?): Boolean = !email.isNullOrBlank() && EMAIL.matcher(email.trim()).matches()
}
