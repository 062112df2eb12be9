package unnamed

/** The "notify" push: a campaign message with its images, deep link and sound. */
class NotifyModel {
    var title: String? = null
    var body: String? = null
    var thumbnail: String? = null
    var image: String? = null
    var imageMode: String? = null
    var deeplink: String? = null
    var campaignId: String? = null
    var sound: String? = null
}
