/*
 * Builds and animates a badge view (a RelativeLayout holding a badge text view) from a BadgeItem.
 * bindBadge shows the view right away, paints its oval background in the item's color and sets its
 * text. showBadge sets the text, then grows the view from zero scale to full size over 200 ms;
 * ShowAnimatorListener calls ViewUtils.show when that ends. showBadge does not set a background,
 * so the view keeps whatever an earlier bindBadge call set. hideBadge shrinks the view to zero
 * scale over 200 ms, and HideAnimatorListener calls ViewUtils.hide only after the shrink has
 * finished.
 */
package unnamed

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import com.luseen.spacenavigation.BadgeItem
import com.woma.driver.R.id as BadgeViewIds

object BadgeViewHelper {
    /**
     * Returns a new oval drawable with a 10 by 10 pixel intrinsic size, painted in the given
     * color; the intrinsic size only matters when the view sizes itself from its background.
     */
    fun createBadgeBackground(color: Int): ShapeDrawable {
        val backgroundDrawable = ShapeDrawable(OvalShape())
        backgroundDrawable.intrinsicWidth = 10
        backgroundDrawable.intrinsicHeight = 10
        backgroundDrawable.paint.color = color

        return backgroundDrawable
    }

    /**
     * hideBadge attaches this listener so the view is hidden only after it has shrunk, not before.
     */
    class HideAnimatorListener : ViewPropertyAnimatorListenerAdapter() {
        override fun onAnimationEnd(view: View) {
            ViewUtils.hide(view)
        }
    }

    class ShowAnimatorListener : ViewPropertyAnimatorListenerAdapter() {
        override fun onAnimationEnd(view: View) {
            ViewUtils.show(view)
        }
    }

    fun bindBadge(mBadgeView: RelativeLayout, badgeItem: BadgeItem, useShortText: Boolean) {
        ViewUtils.show(mBadgeView)

        mBadgeView.setBackground(createBadgeBackground(badgeItem.badgeColor))

        // The cast throws if the badge_text_view id is missing from the layout or is not a
        // TextView.
        val badgeTextView = mBadgeView.findViewById<View>(BadgeViewIds.badge_text_view) as TextView
        // useShortText picks badgeText; otherwise the badge shows fullBadgeText.
        if (useShortText) {
            badgeTextView.text = badgeItem.badgeText
        } else {
            badgeTextView.text = badgeItem.fullBadgeText
        }
    }

    fun showBadge(mBadgeView: RelativeLayout, badgeItem: BadgeItem, useShortText: Boolean) {
        ViewUtils.show(mBadgeView)

        val badgeTextView = mBadgeView.findViewById<View>(BadgeViewIds.badge_text_view) as TextView
        if (useShortText) {
            badgeTextView.text = badgeItem.badgeText
        } else {
            badgeTextView.text = badgeItem.fullBadgeText
        }

        // Scale is forced to zero first so the animation always grows from nothing, even if the
        // badge was fully visible.
        mBadgeView.setScaleX(0f)
        mBadgeView.setScaleY(0f)

        ViewCompat.animate(mBadgeView).setDuration(200).scaleX(1f).scaleY(1f).setListener(ShowAnimatorListener()).start()
    }

    /**
     * Scale is not reset first, so a badge that is part way through showBadge shrinks from its
     * current scale.
     */
    fun hideBadge(mBadgeView: View) {
        ViewCompat.animate(mBadgeView).setDuration(200)
                .scaleX(0f)
                .scaleY(0f)
                .setListener(HideAnimatorListener())
                .start()
    }
}
