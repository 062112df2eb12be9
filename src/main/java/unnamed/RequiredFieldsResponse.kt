package unnamed

/** Reply of `api/v2/get_required_fields`. */
class RequiredFieldsResponse : VerificationResult()
