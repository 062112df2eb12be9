// Stand-in for Space-Navigation-View (com.luseen.spacenavigation, not served by the registry; the app
// uses a fork whose centre-button click carries the button view): clicks on the bar.
package com.luseen.spacenavigation

import android.view.View

interface SpaceOnClickListener {
    fun onCentreButtonClick(view: View)

    fun onItemClick(itemIndex: Int, itemName: String)

    fun onItemReselected(itemIndex: Int, itemName: String)
}
