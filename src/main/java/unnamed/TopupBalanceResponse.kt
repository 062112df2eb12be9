package unnamed

/** Reply of socket `topupDriverBalance`. */
class TopupBalanceResponse : BaseResponse()
