package unnamed

/**
 * Bus event of the wallet screens: a top-up, transfer or withdrawal finished (or a wallet push came).
 * [from] names what happened ("topup", "notify", a transfer method, or a transaction id when
 * [hasTransactionId]); [isUpdate] asks the wallet screens to fetch the balance again.
 */
class LoadingState @JvmOverloads constructor(
    val isUpdate: Boolean,
    val from: String? = null,
    val hasTransactionId: Boolean = false
)
