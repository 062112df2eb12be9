package unnamed

/** Reply of `api/v3/about/get_content`: the About content the fleet set for the driver app. */
class AboutSettingResponse : BaseResponse() {
    var response: AboutResponse.About? = null
}
