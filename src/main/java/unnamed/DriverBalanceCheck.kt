package unnamed

/** Reply of socket `checkDriverBalance`: the deposit warning's model (code, zone currency, the deposit needed). */
typealias DriverBalanceCheck = DepositInfo
