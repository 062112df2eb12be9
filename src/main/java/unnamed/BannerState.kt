package unnamed

import com.ralvalix.driver.AppActivity2

/*
 * How often the promotion banners were fetched for each screen since the app started, and when a banner was
 * last applied (tapped or closed); MainViewModel.shouldShowBanner limits the pop-ups with them.
 */
private var homeBanners = 0
private var otherBanners = 0
private var homeBannerApplied = 0L
private var otherBannerApplied = 0L

var AppActivity2.Companion.homeBannerCount: Int
    get() = homeBanners
    set(value) {
        homeBanners = value
    }

var AppActivity2.Companion.otherBannerCount: Int
    get() = otherBanners
    set(value) {
        otherBanners = value
    }

val AppActivity2.Companion.homeBannerTime: Long get() = homeBannerApplied

val AppActivity2.Companion.otherBannerTime: Long get() = otherBannerApplied

fun AppActivity2.Companion.saveHomeBannerTime(time: Long) {
    homeBannerApplied = time
}

fun AppActivity2.Companion.saveOtherBannerTime(time: Long) {
    otherBannerApplied = time
}

/** The fleet's banner limits (stopDisplayBannerAfter, displayBannerAgainAfter[Type]) of its general setting. */
fun LocalRemoteRepository.getBannerSetting(): FleetInfo.GeneralSetting? = getGeneralSetting()
