package unnamed

import javax.inject.Inject

/** The update screen's view model (what its fragment called `UpdatePresenter`). */
class UpdateViewModel @Inject constructor() : AppViewModel() {

    /**
     * "No thanks" to the new revision's notice: the terms it brings count as accepted, so neither the
     * launcher nor sign-in opens this screen for it again.
     */
    fun dismiss() {
        repository.setTermsAccepted(true)
    }
}
