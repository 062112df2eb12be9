package unnamed

import javax.inject.Inject

/** View model of the note/instructions viewer (NoteActivity): where the instruction images' relative paths point. */
class NotePresenter @Inject constructor() : AppViewModel() {

    /** Base URL of the server's images (the secure server address). */
    fun imageBaseUrl(): String = repository.getBaseUrl(true)
}
