// Stand-in for Space-Navigation-View (com.luseen.spacenavigation, not served by the registry): the badge
// shown on an item; the short text caps at "9+".
package com.luseen.spacenavigation

class BadgeItem(val badgeIndex: Int, val intBadgeText: Int, val badgeColor: Int) {
    val badgeText: String
        get() = if (intBadgeText > 9) "9+" else intBadgeText.toString()

    val fullBadgeText: String
        get() = intBadgeText.toString()
}
