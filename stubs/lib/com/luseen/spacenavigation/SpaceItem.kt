// Stand-in for Space-Navigation-View (com.github.armcha:Space-Navigation-View, package
// com.luseen.spacenavigation, not served by the registry; the app uses a fork): one item of the bar.
package com.luseen.spacenavigation

class SpaceItem(var itemName: String, var itemIcon: Int)
