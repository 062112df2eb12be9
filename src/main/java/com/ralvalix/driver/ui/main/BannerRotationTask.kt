package com.ralvalix.driver.ui.main

import android.webkit.WebView
import java.util.concurrent.TimeUnit
import unnamed.Banner
import unnamed.BannerDialog
import com.woma.driver.R.id as ViewIds
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable

/**
 * Shows a banner in the promo dialog and, when there are several banners,
 * schedules the switch to the next one after the banner's duration.
 */
class BannerRotationTask(
    private val activity: MainActivity,
    private val banners: List<Banner>,
    private val banner: Banner,
    private val imageUrl: String,
    private val url: String
) : () -> Unit {
    override fun invoke() {
        // Any activity state other than 3, 1 or 2 neither shows a banner nor schedules rotation.
        if (!arrayOf(3, 1, 2).contains(activity.state)) {
            return
        }

        // Rotation needs two or more banners; the timer fires after banner.duration seconds.
        if (banners.size > 1) {
            activity.imageTimer = Observable
                .timer(banner.duration, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Move on to the next one and show the image at that index
                    activity.currentTabIndex += 1
                    activity.selectImageIndex(activity.currentTabIndex, banners, imageUrl)
                }, {
                    // Errors are ignored
                })
        }

        if (activity.bannerDialog == null) {
            // Built once and reused; later runs only load the new banner into the existing dialog.
            activity.bannerDialog = BannerDialog {
                when (it) {
                    0 -> {
                        // First cancel the timer if it exists
                        activity.imageTimer?.run {
                            if (!isDisposed) {
                                dispose()
                            }
                        }

                        activity.startBannerTimerTask()
                    }
                    -2 -> {
                        // Reload the current banner
                        activity.bannerDialog?.loadBanner(url, banner, banners.size, banners.indexOf(banner))
                    }
                    else -> {
                        // Move on by the given offset
                        activity.currentTabIndex += it
                        activity.selectImageIndex(activity.currentTabIndex, banners, imageUrl)
                    }
                }
                return@BannerDialog true
            }

            // Skipped while the web view is visible; the banner is still loaded below.
            if (!activity.findViewById<WebView>(ViewIds.mWebView).isShown) {
                activity.bannerDialog?.show(activity.supportFragmentManager, "")
            }
        }
        activity.bannerDialog?.loadBanner(url, banner, banners.size, banners.indexOf(banner))
    }
}
