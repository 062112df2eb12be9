package unnamed

/*
 * Calls that the view models make on the repository under other names than the ones it declares: each goes on to the
 * store or the remote source method that does that work (the store's methods read the columns that their DAO names).
 */

fun LocalRemoteRepository.getDriverFields(): HashMap<String, String>? = getExtraParams()

fun LocalRemoteRepository.getMapsUrl(): String? = localDataSource.getDeviceName()

fun LocalRemoteRepository.getMapToken(): String? = localDataSource.getLoginLanguage()

fun LocalRemoteRepository.getGoogleKey(): String? = localDataSource.getPaymentKey()

suspend fun LocalRemoteRepository.trackNotify(query: HashMap<String, Any>) = remoteDataSource.trackNotify(query)

suspend fun LocalRemoteRepository.pushLanguage(query: HashMap<String, Any>) = remoteDataSource.pushLanguage(query)
