package unnamed

/** Reply of `api/v3/about/get_content`. */
class AboutSettingResponse : BaseResponse()
