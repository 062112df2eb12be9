package unnamed

import javax.inject.Inject

/**
 * View model of EarningActivity: the earnings figures come with the intent; this tells which
 * optional rows the fleet shows (cash, transaction fee, driver deduction, referral earnings).
 */
class EarningViewModel @Inject constructor() : AppViewModel() {

    /** Cash payments are shown when the fleet's cash wallet is on. */
    fun isCashEnabled(): Boolean = FleetInfoStore.INSTANCE.getCashWalletSetting(repository.fleetDb)?.enable == true

    fun isTransactionFeeEnabled(): Boolean = FleetInfoStore.INSTANCE.isEnableTransactionFee(repository.fleetDb)

    fun isDeductionEnabled(): Boolean = FleetInfoStore.INSTANCE.isEnableDriverDeduc(repository.fleetDb)

    /** Referral earnings are shown while the driver's referral programme is active. */
    fun isReferralActive(): Boolean = repository.isReferralActive()
}
