// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: told by CardEditText when the brand of the typed number changes.
package com.mivitra.lib.ui.payment

interface CardTypeListener {
    fun onCardTypeChanged(cardType: CardType)
}
