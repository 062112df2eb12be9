package unnamed

/** Reply of `api/setting/default_value_topup`. */
class TopUpDefaultResponse : ValueDefaultResponse()
