/*
 * Shows payment cards in a RecyclerView, one row per card, with a brand image, the last four
 * digits and the holder name, and a tick radio that is checked for the card whose _id matches
 * cardKey. The row gets its image in one of two ways: a card with isSupportMethod loads a logo
 * from urlImage with Glide, and any other card picks a bundled drawable by its cardType. Once the
 * caller passes a non-empty list to setSelectedCards, rows whose card type is 0 swap the tick for
 * a second radio that shows whether the card is selected. removeCards takes cards out of both the
 * shown list and the selection.
 */
package unnamed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

import com.woma.driver.R

import kotlinx.android.synthetic.main.card_item.view.*

import java.util.Locale

class CardAdapter(
    private var cards: MutableList<Card>,
    private var cardKey: String?,
    private var urlImage: String
): RecyclerView.Adapter<CardAdapter.CardViewHolder>() {

    /**
     * The list the caller passed to setSelectedCards, not a copy, so its changes show up when rows
     * are next bound; while it is non-empty, rows with card type 0 are in delete mode.
     */
    private var selectedCards: MutableList<Card> = mutableListOf()
    /**
     * Only the most recently bound holder; removeCards resets this one row, and other rows change
     * only when they are bound again.
     */
    private var lastHolder: CardViewHolder? = null

    /**
     * Every branch sets the mode explicitly because recycled holders keep the radio visibility
     * from their previous card; for example, with an empty selection even a type 0 card is shown
     * in select mode.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        lastHolder = holder
        holder.bind(cards[position])
        if(selectedCards.size > 0){
            if(cards[position].type == 0) {
                showDeleteMode(holder)
                // contains uses Card equality, so the delete radio is checked only for selected
                // cards equal to this row's card.
                holder.itemView.findViewById<RadioButton>(R.id.imvTickDelete).isChecked = selectedCards.contains(cards[position])
            } else {
                showSelectMode(holder)
            }
        }
        else{
            showSelectMode(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_item, parent, false), cardKey, urlImage)
    }

    override fun getItemCount(): Int {
        return cards.size
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which is what moves rows into or out of
     * delete mode.
     */
    fun setSelectedCards(cardSelected: MutableList<Card>) {
        selectedCards = cardSelected
        notifyDataSetChanged()
    }

    /**
     * Both removeAll calls match by equality, so every card equal to one in the list is dropped
     * from the shown list and from the selection.
     */
    fun removeCards(credit: ArrayList<Card>) {
        selectedCards.removeAll(credit)
        cards.removeAll(credit)
        showSelectMode(lastHolder!!)
    }

    private fun showDeleteMode(holder: CardViewHolder) {
        holder.itemView.findViewById<RadioButton>(R.id.imvTick).gone()
        holder.itemView.findViewById<RadioButton>(R.id.imvTickDelete).visibility()
    }

    private fun showSelectMode(holder: CardViewHolder) {
        holder.itemView.findViewById<RadioButton>(R.id.imvTick).visibility()
        holder.itemView.findViewById<RadioButton>(R.id.imvTickDelete).gone()
    }


    /**
     * cardKey and urlImage are fixed per holder when it is created, so every row compares against
     * the same key and builds logo URLs from the same base.
     */
    class CardViewHolder(view: View, private val cardKey: String?, private val urlImage: String) : RecyclerView.ViewHolder(view) {
        fun bind(card: Card) {
            itemView.apply {
                if(card.isSupportMethod) {
                    // Plain concatenation with no separator added: a base of "img/" and a logo of
                    // "a.png" give "img/a.png".
                    val url = "$urlImage${card.logo}"
                    Glide.with(this.context).load(url).into(imvCardType)
                    tvCardMask.hide()
                    tvCardHolder.text = card.cardHolder
                }
                else {
                    // Lowercasing with Locale.US makes "VISA" and "Visa" both match "visa";
                    // several spellings share one icon, and any unlisted type falls back to the
                    // visa icon.
                    val drawable = when (card.cardType!!.lowercase(Locale.US)) {
                        "visa" -> ContextCompat.getDrawable(this.context, R.drawable.ic_visa_round)
                        "master" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_master_round
                        )
                        "mastercard" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_master_round
                        )
                        "amex" -> ContextCompat.getDrawable(this.context, R.drawable.ic_amex_round)
                        "americanexpress" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_amex_round
                        )
                        "american express" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_amex_round
                        )
                        "diners club" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_dinner_club_round
                        )
                        "jcb" -> ContextCompat.getDrawable(this.context, R.drawable.ic_jcb_round)
                        "unionpay" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_union_round
                        )
                        "discover" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_discover_round
                        )
                        "gcash" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_gcash
                        )
                        "verve" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_verve_round
                        )
                        "molpay" -> ContextCompat.getDrawable(
                            this.context, R.drawable.ic_razer_pay
                        )
                        else -> ContextCompat.getDrawable(this.context, R.drawable.ic_visa_round)
                    }
                    imvCardType!!.setImageDrawable(drawable)

                    val cardMask = card.cardMask
                    // A card of type 6 never shows digits; any other card shows a star and the
                    // last four characters, so "4111111111111111" is shown as "*1111".
                    if(6 == card.type)
                        tvCardMask.hide()
                    else if (!TextUtils.isEmpty(cardMask))
                        tvCardMask.text = String.format(
                            Locale.US, "*%s", cardMask!!.substring(cardMask.length - 4, cardMask.length)
                        )
                    else
                        tvCardMask.hide()

                    // Only null falls back to the default label string; an empty holder name is
                    // shown as empty text.
                    val cardHolder = card.cardHolder ?: this.context.getString(R.string.personal_card)
                    tvCardHolder.text = cardHolder
                }
                // This is Kotlin's nullable equals ignoring case, so a null cardKey counts as a
                // match only when the card's _id is also null.
                imvTick.isChecked = (cardKey.equals(card._id, true))
            }

        }
    }
}
