package unnamed

/** Reply of `api/v3/check_stripe_ACHToken`. */
class BankingStatusResponse : VerifyBankResult()
