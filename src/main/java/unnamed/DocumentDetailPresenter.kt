package unnamed

import javax.inject.Inject

/**
 * The document viewer's view model: only the server address the document paths are relative to.
 */
class DocumentDetailPresenter @Inject constructor() : AppViewModel() {

    /** The dispatch server's address, the `$baseUrl` RemoteDataSource sends to. */
    fun getBaseUrl(): String? = repository.getServerKey()
}
