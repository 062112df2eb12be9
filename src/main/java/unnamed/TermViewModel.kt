package unnamed

import javax.inject.Inject

/** The terms page's view model: what the fleet set as its terms of use and privacy policy. */
class TermViewModel @Inject constructor() : AppViewModel() {

    /**
     * The address of the fleet's own page for the terms ([privacy] false) or the privacy policy, when the fleet
     * customised them; null when the app's default text applies.
     */
    fun getCustomPage(privacy: Boolean): String? {
        val config = repository.getTermsAndPolicy() ?: return null
        if (!config.contentFrom.equals("customized", ignoreCase = true)) return null
        val page = if (privacy) config.policy else config.termOfUse
        return page?.takeIf { it.isNotBlank() }
    }

    /** The sign-up page of the server settings (`driver_signup`). */
    val signUpPage: String? get() = repository.getSignUpUrl()
}
