/*
 * Runs a top-up screen where the user picks a saved card or wallet method from a bottom sheet,
 * enters an amount (plus phone and email for MOLPay), and submits the top-up through the
 * presenter. onViewCreated wires the listeners and presenter LiveData observers first, then asks
 * for the wallet balance, card list and default amounts. loadPaymentMethods rebuilds the shared
 * cards list with synthetic wallet entries of type 6, and setupBottomSheet lets the card icon open
 * that list. Item taps either select a card (refreshCardInfo) or, in selection mode, mark cards
 * for deletion, while validateInputs gates the confirm button. Results come back through the
 * topUpResult and gcashResult observers; a Stripe confirmation or third-party page hands control
 * to onActivityResult, which finishes the activity on success.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.woma.driver.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.top_up_frag.*
import org.json.JSONArray
import org.json.JSONObject

class TopUpFragment @Inject constructor() :
    BaseFragment<TopupViewModel>(),
    NotificationTouchListener.ItemClickListener {

    /**
     * Set by refreshCardInfo when the chosen entry's cardType is exactly "MOLPay"; while true,
     * validateInputs also requires a phone and a valid email.
     */
    private var isMolPay: Boolean = false
    /**
     * Created only when a top-up returns code 113; onActivityResult passes results to the Stripe
     * handler only while this is non-null.
     */
    private var stripe: Stripe? = null
    /**
     * Copied into creditWallet in onViewCreated; when it is null or hashes to 0, the balance is
     * fetched from the presenter instead.
     */
    @JvmField @Inject var injectedWallet: CreditWalletData? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Latest delivery of presenter.cards, assigned after loadPaymentMethods has run;
     * openAddCardScreen and the 113 Stripe branch read gateway data from it.
     */
    private var paymentData: PaymentListResponse? = null
    /**
     * The entry whose mask, icon and fee info are shown; selectedCardId tracks its _id separately
     * so the adapter can mark it.
     */
    private var selectedCard: Card? = null
    /**
     * Set only by openAddCardScreen; deleteSelectedCards falls back to the gateway name "Stripe"
     * while it is null.
     */
    private var selectedPayment: PaymentGateway? = null
    private var deleteMenuItem: MenuItem? = null
    /**
     * True while at least one card is marked for deletion; onItemClick then toggles marks instead
     * of selecting a card.
     */
    private var selectionMode = false
    /**
     * One of the conditions validateInputs needs to enable confirm; refreshCardInfo sets it and
     * resetCardForm clears it.
     */
    private var isCardSelected = false
    /**
     * Source of the current balance, currency, minimum and maximum; while null, validateInputs
     * keeps confirm disabled.
     */
    private var creditWallet: CreditWalletData? = null

    private val layoutId = R.layout.top_up_frag
    /**
     * Request codes that let onActivityResult tell a third-party payment page result apart from an
     * added card.
     */
    private val thirdPartyRequestCode = 102
    private val addCardRequestCode = 101

    /**
     * Filled only by openAddCardScreen from paymentData, so a card top-up sends an empty zoneId
     * until the add-card screen has been opened.
     */
    private var zoneId = ""
    /**
     * Overwritten by showAmountHint with the wallet currency; onViewCreated passes it to
     * getListCard after the wallet step.
     */
    private var currencyCode: String? = ""
    /**
     * Passed to each new CardAdapter to mark the current card; cleared when that card is deleted.
     */
    private var selectedCardId: String? = ""
    /**
     * Backs the card adapter; replaced by the server list when the credit account is active, then
     * extended with wallet entries of type 6.
     */
    private var cards: MutableList<Card> = ArrayList()
    /**
     * Cards marked for deletion; only cleared, added to or removed from, never reassigned, so it
     * stays the ArrayList that handleDeleteResult casts it to.
     */
    private var selectedCards: MutableList<Card> = ArrayList()
    private var cardAdapter: CardAdapter? = null
    /**
     * Kept so showCardList can detach the previous touch listener before attaching a new one.
     */
    private var cardTouchListener: NotificationTouchListener? = null

    /**
     * Matches the lowercased type (Locale.US) against known names, e.g. "MasterCard" becomes
     * "mastercard" and gets ic_master_round; null or unrecognised types fall back to the Visa
     * icon.
     */
    @DrawableRes
    fun getCardIcon(cardType: String?): Int = when (cardType?.lowercase(Locale.US)) {
        "master", "mastercard" -> R.drawable.ic_master_round
        "amex", "americanexpress", "american express" -> R.drawable.ic_amex_round
        "diners club" -> R.drawable.ic_dinner_club_round
        "discover" -> R.drawable.ic_discover_round
        "verve" -> R.drawable.ic_verve_round
        "jcb" -> R.drawable.ic_jcb_round
        "molpay" -> R.drawable.ic_razer_pay
        "gcash" -> R.drawable.ic_gcash
        else -> R.drawable.ic_visa_round
    }

    /**
     * Builds the request for presenter.topupGCash; url is "" from the confirm button and the
     * third-party URL from onActivityResult. It throws if creditWallet, its inner wallet or its
     * currencyISO is null. gateway and parameter are added only when non-empty, so a GCash entry
     * sends a gateway but no parameter.
     */
    fun buildThreeDsParams(url: String): HashMap<String, Any> = hashMapOf<String, Any>().apply {
        put("data3ds", url)
        put("osType", "Android ${Build.VERSION.RELEASE}")
        put("appVersion", "4.6.4611")
        put("amount", edtAmount.text.toString())
        put("currentAmount", creditWallet!!.creditWallet!!.value)
        put("currencyISO", creditWallet!!.creditWallet!!.currencyISO!!)
        put("email", edtEmail.text.toString())
        put("phone", edtPhone.text.toString())
        if (!selectedCard?.gateway.isNullOrEmpty()) {
            put("gateway", selectedCard?.gateway!!)
        }
        if (!selectedCard?.parameter.isNullOrEmpty()) {
            put("parameter", selectedCard?.parameter!!)
        }
    }

    /**
     * Request body for presenter.topUp on a non-wallet card; selectedCard must be non-null for
     * localToken.
     */
    fun buildCardJsonObject(): JSONObject = JSONObject().apply {
        put("amount", edtAmount.text.toString())
        put("currentAmount", creditWallet!!.creditWallet!!.value)
        put("currencyISO", creditWallet!!.creditWallet!!.currencyISO)
        put("zoneId", zoneId)
        put("localToken", selectedCard!!.localToken)
    }

    /**
     * Opens the add-card screen with a type-1 CardModel. With paymentData present, it fills
     * gateway details and records selectedPayment and zoneId; a missing payment gateway shows
     * error_415 and the screen is not opened. Without paymentData, a null gateway is passed.
     */
    fun openAddCardScreen() {
        val model = CardModel()
        model.type = 1
        var details: GatewayDetails? = null
        if (paymentData != null) {
            details = GatewayDetails()
            val payment = paymentData!!.payment
            selectedPayment = payment
            if (payment == null) {
                activity?.showMessage(R.string.error_415, true)
                return
            }
            details.gateway = payment
            details.stripe = paymentData!!.stripe
            details.zoneId = paymentData!!.zoneId
            zoneId = paymentData!!.zoneId
        }
        model.gateway = details
        // The added card comes back to onActivityResult under addCardRequestCode.
        startActivityForResult(
            AddCardActivity.createIntent(activity!!, model),
            addCardRequestCode
        )
    }

    fun showCardList() {
        if (cards.isEmpty()) return

        // A fresh adapter on each call, so the current selectedCardId and list contents are what
        // it marks; presenter.currency is the same value refreshCardInfo uses as the logo URL
        // prefix.
        cardAdapter = CardAdapter(cards, selectedCardId, presenter!!.currency)

        lvPaymentMethods.run {
            layoutManager = LinearLayoutManager(context)
            adapter = cardAdapter
            // Each opening of the sheet lists the cards again; the earlier listener goes, so a
            // gesture is handled once.
            cardTouchListener?.let { removeOnItemTouchListener(it) }
            cardTouchListener = NotificationTouchListener(context, this@TopUpFragment, this)
                .also { addOnItemTouchListener(it) }
        }
    }

    /**
     * Sets currencyCode and writes the amount hint; a maximum that is absent or not above 0 counts
     * as no upper limit, so the hint then names only the lowercased minimum.
     */
    fun showAmountHint(wallet: CreditWalletData) {
        currencyCode = wallet.creditWallet!!.currencyISO
        val min = CurrencyFormatter.format(wallet.minimum!!.currencyISO, wallet.minimum!!.value)
        val max = wallet.maximum
            ?.takeIf { it.value > 0 }
            ?.let { CurrencyFormatter.format(it.currencyISO, it.value) }

        if (max != null) {
            tilAmount.hint = String.format("%s (%s - %s)", getString(R.string.amount), min, max)
        } else {
            tilAmount.hint = String.format(
                "%s (%s: %s)", getString(R.string.amount),
                getString(R.string.minimum).lowercase(Locale.US), min
            )
        }
    }

    /**
     * Needs selectedCard with a non-null cardMask. It marks a card as chosen and revalidates
     * first, then updates the fee line, mask, icon and MOLPay fields for the new entry.
     */
    fun refreshCardInfo() {
        isCardSelected = true
        validateInputs()
        val mask = selectedCard?.cardMask!!

        // Discount/extra fee info; without a loaded wallet account there is none to show, and the
        // rest of the card info is still refreshed.
        val account = presenter!!.walletAccount
        // The fee line applies only to wallet entries (type 6): "discount" passes the fee before
        // the gateway name, "extra" passes the gateway first, and any other type hides the line.
        if (selectedCard?.type == 6 && account != null) {
            val gateway = selectedCard?.gateway
            val fee = account.chargeExtraAmount.toString()
            when (account.chargeExtraType) {
                "discount" -> {
                    tvDiscountExtra.show()
                    tvDiscountExtra.text = getString(
                        R.string.topup_wallet_charge_discount_fee, fee, gateway
                    )
                }
                "extra" -> {
                    tvDiscountExtra.show()
                    tvDiscountExtra.text = getString(
                        R.string.topup_wallet_charge_extra_fee, gateway, fee
                    )
                }
                else -> tvDiscountExtra.hide()
            }
        } else {
            tvDiscountExtra.hide()
        }

        // Card mask display
        if (selectedCard?.type == 6 || mask.length <= 4) {
            // Wallet entries and masks of four characters or fewer are shown whole; longer masks
            // keep only the last four, e.g. "XXXXXXXXXXXX1234" shows as "*1234".
            tvCardMask.text = mask
        } else {
            tvCardMask.text = String.format(
                Locale.US, "*%s",
                mask.substring(mask.length - 4, mask.length)
            )
        }

        // Card icon display
        if (selectedCard?.isSupportMethod == true) {
            // Entries built from MOLPay supported methods load a remote logo from the presenter's
            // currency value plus the method logo; all others use a bundled drawable from
            // getCardIcon.
            val logoUrl = "${presenter!!.currency}${selectedCard?.logo}"
            Glide.with(context).load(logoUrl).into(imvCardType)
        } else {
            imvCardType.setImageDrawable(
                ContextCompat.getDrawable(activity!!, getCardIcon(selectedCard?.cardType))
            )
        }

        // MOLPay EWallet handling
        if (selectedCard?.cardType.equals("MOLPay")) {
            // The equals check is case-sensitive and false for a null cardType; the phone and
            // email fields are marked required and prefilled from the selected account, or left
            // empty when it has none.
            isMolPay = true
            tilPhone.show()
            tilEmail.show()
            val account = presenter!!.selectedAccount
            edtPhone.hint = "${getString(R.string.phone)} *"
            edtEmail.hint = "${getString(R.string.email)} *"
            edtPhone.setText(account?.phoneFormat?.full.orEmpty())
            edtEmail.setText(account?.email.orEmpty())
        } else {
            isMolPay = false
            tilPhone.hide()
            tilEmail.hide()
        }
    }

    override fun isLoadingEnabled(): Boolean {
        // Collapses the sheet if it is expanded, restores the title, hides the delete action and
        // clears marked cards; it returns whether the sheet was expanded. deleteMenuItem must
        // already exist or this throws.
        val collapsed = bottomSheetBehavior != null
                && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED
        // The collapse fires the sheet callback from setupBottomSheet, which calls this again; by
        // then the sheet is no longer expanded, so it does not collapse again.
        if (collapsed) bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        setActivityTitle(getString(R.string.top_up))
        deleteMenuItem!!.isVisible = false
        selectedCards.clear()
        selectionMode = false
        return collapsed
    }

    fun loadPaymentMethods(response: PaymentListResponse?) {
        // Null deliveries are ignored; otherwise cards is rebuilt, the sheet is set up, and a lone
        // entry is auto-selected.
        if (response == null) return

        // Add new card option
        if (presenter!!.getCreditAccount()?.isActive == true) {
            // Only an active credit account shows "add new card" and takes the server card list;
            // otherwise the previous cards list is kept.
            tvAddNewCard.show()
            // The cast keeps the same list object, so later edits to cards also change the list
            // inside the delivered response.
            cards = response.data as MutableList<Card>
        } else {
            tvAddNewCard.hide()
        }
        // Wallet entries of an earlier delivery go first, so each wallet is listed once.
        cards.removeAll { it.type == 6 }

        // Add wallet payment methods
        presenter!!.getWalletList()?.forEach { wallet ->
            when {
                // Only wallets whose type is "Wallet" (any case) and whose gateway is exactly
                // "GCash" or "MOLPay" become entries; others are skipped. A null type throws.
                wallet.type!!.equals("Wallet", ignoreCase = true)
                        && wallet.gateway.equals("GCash") -> {
                    // GCash always yields one fixed entry whose id, holder, mask and type are all
                    // "GCash".
                    cards.add(Card().apply {
                        this.type = 6
                        this.gateway = "GCash"
                        this._id = "GCash"
                        this.cardHolder = "GCash"
                        this.cardMask = "GCash"
                        this.cardType = "GCash"
                    })
                }
                wallet.type!!.equals("Wallet", ignoreCase = true)
                        && wallet.gateway.equals("MOLPay") -> {
                    val methods = wallet.supportedMethods
                    // MOLPay with no supported methods gives a single "Razer Pay" entry; otherwise
                    // each method becomes its own entry (three methods give three entries), named
                    // by the method and flagged isSupportMethod so refreshCardInfo loads its logo.
                    if (methods.isNullOrEmpty()) {
                        cards.add(Card().apply {
                            this.type = 6
                            this.gateway = "Razer Pay"
                            this._id = "MOLPay"
                            this.cardHolder = "Razer Pay"
                            this.cardMask = "Razer Pay"
                            this.cardType = "MOLPay"
                        })
                    } else {
                        methods.forEach { method ->
                            cards.add(Card().apply {
                                this.type = 6
                                this.gateway = wallet.gateway
                                this._id = method.name
                                this.cardHolder = method.name
                                this.cardMask = method.name
                                this.cardType = "MOLPay"
                                this.logo = method.logo
                                this.parameter = method.parameter
                                this.isSupportMethod = true
                            })
                        }
                    }
                }
            }
        }

        // Wired after the list is final so the icon tap sees the current cards.
        setupBottomSheet()

        // Auto-select if only one card
        if (cards.size == 1) {
            // With exactly one entry, such as only a GCash wallet, it is selected without opening
            // the sheet.
            selectedCard = cards[0]
            selectedCardId = selectedCard!!._id
            refreshCardInfo()
        }
    }

    fun onCardSelected(position: Int) {
        // refreshCardInfo runs before selectedCardId is updated, then the presenter's removeCard
        // gets the new id and isLoadingEnabled closes the sheet; the entry must have a non-null
        // _id.
        selectedCard = cards[position]
        refreshCardInfo()
        selectedCardId = selectedCard!!._id
        presenter!!.removeCard(selectedCardId!!)
        isLoadingEnabled()
    }

    fun toggleCardSelection(position: Int) {
        // Cards are matched by equality; removing the last marked card ends selection mode and
        // hides the delete action. The adapter cast relies on showCardList having set a
        // CardAdapter.
        val card = cards[position]
        if (selectedCards.contains(card)) {
            selectedCards.remove(card)
        } else {
            selectedCards.add(card)
        }

        (lvPaymentMethods.adapter as CardAdapter).setSelectedCards(selectedCards)
        deleteMenuItem?.isVisible = selectedCards.size > 0
        selectionMode = selectedCards.size > 0
    }

    fun deleteSelectedCards() {
        // Sends one JSON object per marked card, all with the same gateway; the outcome arrives
        // through deleteCardResult in handleDeleteResult.
        if (selectedCards.size == 0) return

        val cardJSON = JSONArray()
        val gateway = if (selectedPayment != null) selectedPayment!!.gateway else "Stripe"

        for (i in 0 until selectedCards.size) {
            val card = selectedCards[i]
            cardJSON.put(JSONObject().apply {
                put("gateway", gateway)
                put("localToken", card.localToken)
                put("crossToken", card.crossToken)
            })
        }

        presenter!!.deleteCard(cardJSON)
    }

    fun resetCardForm() {
        // Clears the chosen-card flag so validateInputs disables confirm, and shows the add-card
        // placeholder text and icon.
        isCardSelected = false
        validateInputs()
        tvCardMask.text = getString(R.string.add_new_card)
        imvCardType.setImageDrawable(
            ContextCompat.getDrawable(activity!!, R.drawable.ic_add_card)
        )
    }

    override val layoutResId: Int get() = layoutId

    fun setupBottomSheet() {
        // Tapping the card icon opens the add-card screen when there are no cards; otherwise it
        // toggles the sheet and its title, fills selectedCardId from selectedCard if empty so the
        // list marks it, and rebuilds the list. refreshActivity runs in both cases.
        val behavior = BottomSheetBehavior.from(cdlPaymentMethod)
        bottomSheetBehavior = behavior

        imvCardType.onClick {
            if (cards.isEmpty()) {
                openAddCardScreen()
            } else {
                if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    setActivityTitle(getString(R.string.top_up))
                } else {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    setActivityTitle(getString(R.string.select_payment_method))
                }
                if (selectedCardId.isNullOrEmpty()) {
                    selectedCardId = selectedCard?._id
                }
                showCardList()
            }
            refreshActivity()
        }

        // Any collapse, including a user swipe, resets the marked cards; a Throwable from
        // isLoadingEnabled, such as a still-null deleteMenuItem, is discarded.
        behavior.onStateChanged { newState ->
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                try {
                    isLoadingEnabled()
                } catch (e: Throwable) {
                }
            }
        }
    }

    fun onPaymentResponse(response: PaymentIntentResponse?) {
        if (response == null) return
        // 113 means Stripe confirmation is needed: the publishable key comes from paymentData's
        // stripe details, an empty key shows error_415, and the confirmation result returns
        // through onActivityResult. 200 posts a "topup" LoadingState and closes the screen.
        when (response.returnCode) {
            113 -> {
                val details = GatewayDetails()
                details.stripe = paymentData?.stripe
                val key = details.getKey(false)
                if (key.isNullOrEmpty()) {
                    activity!!.showMessage(R.string.error_415, false)
                    return
                }
                PaymentConfiguration.init(context!!, key)
                stripe = Stripe(context!!, PaymentConfiguration.getInstance(context!!).publishableKey)
                FragmentHelper.confirmPayment(this, stripe!!, response.clientSecret!!)
            }
            200 -> {
                bus.post(LoadingState(true, "topup"))
                activity!!.finish()
            }
            476 -> {
                activity?.showToast(R.string.amount_invalid)
            }
            525 -> {
                activity?.showToast(R.string.error_server_unavailable)
            }
            else -> {
                // Other codes are mapped to a string; an empty mapped text shows nothing, and a
                // server message is appended in parentheses, as "text (server message)".
                var message = getString(ErrorCodeMapper.map(response.returnCode))
                if (message.isNotEmpty()) {
                    if (!TextUtils.isEmpty(response.message)) {
                        message = String.format(Locale.getDefault(), "%s (%s)", message, response.message)
                    }
                    activity?.showToast(message)
                }
            }
        }
    }

    @Subscribe
    fun onEventReceived(event: LoadingState) {
        // Only an event from "notify" closes the screen; all other sources are ignored.
        event.from?.run {
            if (this == "notify") {
                activity?.finish()
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // Position -1 is ignored; in selection mode a tap toggles the card's mark, otherwise it
        // selects the card.
        if (position == -1) return

        if (selectionMode) {
            toggleCardSelection(position)
        } else {
            onCardSelected(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Stripe handler sees every result once Stripe exists, before the request-code checks:
        // first == 0 posts LoadingState(false) and finishes, otherwise a non-empty second is
        // shown.
        stripe?.let { stripeInstance ->
            FragmentHelper.handleResult(stripeInstance, requestCode, data) { result ->
                if (result.first == 0) {
                    bus.post(LoadingState(false))
                    activity!!.finish()
                } else if (!result.second.isNullOrEmpty()) {
                    activity?.showMessage(result.second!!, true)
                }
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                addCardRequestCode -> {
                    // Into an empty list the added card becomes the selected one; otherwise it is
                    // put first and the list rebuilt, leaving the selection as it was. The cast
                    // throws if the "cardAdded" extra is missing.
                    if (cards.size == 0) {
                        selectedCard = data?.getSerializableExtra("cardAdded") as Card
                        cards.add(0, selectedCard!!)
                        refreshCardInfo()
                    } else {
                        cards.add(0, (data?.getSerializableExtra("cardAdded")) as Card)
                        showCardList()
                    }
                }
                thirdPartyRequestCode -> {
                    // The URL returned by the third-party page becomes data3ds for a second
                    // topupGCash call.
                    presenter!!.topupGCash(
                        buildThreeDsParams(data?.getSerializableExtra("new3rdUrl") as String)
                    )
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        deleteMenuItem = menu.findItem(R.id.actionDelete)
        // Stays hidden until a long press or toggle marks at least one card.
        deleteMenuItem!!.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId != R.id.actionDelete) {
            super.onOptionsItemSelected(item)
        } else {
            // Sends the delete request; the list is updated only when handleDeleteResult gets code
            // 200.
            deleteSelectedCards()
            true
        }
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners and observers are registered before the wallet, card and default-value
        // requests so that no delivery arrives unobserved.
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        setConfirmEnabled(false)

        tvAddNewCard.onClick {
            // With no cards, the sheet and marked cards are reset before the add-card screen
            // opens.
            if (cards.size == 0) isLoadingEnabled()
            openAddCardScreen()
        }

        btnConfirm.onClick {
            // Wallet entries (type 6) top up through topupGCash with an empty data3ds URL; cards
            // go through topUp.
            if (selectedCard != null && selectedCard?.type == 6) {
                presenter!!.topupGCash(buildThreeDsParams(""))
            } else {
                presenter!!.topUp(buildCardJsonObject())
            }
        }

        edtAmount.onTextChanged { validateInputs() }
        edtPhone.onTextChanged { validateInputs() }
        edtEmail.onTextChanged { validateInputs() }

        // paymentData is assigned after loadPaymentMethods, so during that call it still holds the
        // previous delivery.
        presenter!!.cards.observe(viewLifecycleOwner, Observer {
            loadPaymentMethods(it)
            paymentData = it
        })

        presenter!!.topUpResult.observe(viewLifecycleOwner, Observer {
            onPaymentResponse(it)
        })

        presenter!!.deleteCardResult.observe(viewLifecycleOwner, Observer {
            handleDeleteResult(it)
        })

        presenter!!.walletBalance.observe(viewLifecycleOwner, Observer {
            // Only the hint and creditWallet are updated here; confirm is re-evaluated the next
            // time validateInputs runs.
            if (it != null) {
                showAmountHint(it.response!!.creditWallet!!)
                creditWallet = it.response!!.creditWallet!!
            }
        })

        presenter!!.driverApps.observe(viewLifecycleOwner, DefaultValuesObserver())

        // 518 with a transaction id posts it and closes the screen; 518 without an id does
        // nothing. 200 with a URL opens ThirdPartyActivity, whose result returns under
        // thirdPartyRequestCode; 200 without a URL counts as finished. Other codes show the mapped
        // error, with the server message appended when present.
        presenter!!.gcashResult.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when {
                    it.returnCode == 518 -> {
                        if (it.response != null
                            && !it.response!!.transactionId.isNullOrEmpty()
                        ) {
                            bus.post(LoadingState(
                                false,
                                it.response!!.transactionId!!,
                                true))
                            activity!!.finish()
                        }
                    }
                    it.returnCode == 200 -> {
                        if (it.response != null && !it.response!!.url.isNullOrEmpty()) {
                            startActivityForResult(
                                ThirdPartyActivity.newIntent(
                                    context!!, it.response!!
                                ),
                                thirdPartyRequestCode)
                        } else {
                            bus.post(LoadingState(true, "topup"))
                            activity!!.finish()
                        }
                    }
                    it.returnCode == 525 -> {
                        activity?.showToast(R.string.error_server_unavailable)
                    }
                    else -> {
                        if (it.response?.message == null) {
                            activity!!.showMessage(ErrorCodeMapper.map(it.returnCode), true)
                        } else {
                            val errorText = "${getString(ErrorCodeMapper.map(it.returnCode))} (${it.response?.message})"
                            activity!!.showMessage(errorText, true)
                        }
                    }
                }
            }
        })

        creditWallet = injectedWallet
        // The injected wallet is used only when it is non-null and its hashCode is non-zero;
        // otherwise the balance is requested and shown through the walletBalance observer.
        if (creditWallet != null && (creditWallet?.hashCode() ?: 0) != 0) {
            showAmountHint(creditWallet!!)
        } else {
            presenter!!.getWalletBalance()
        }

        presenter!!.getListCard(currencyCode!!)
        presenter!!.getValueDefault()
    }

    override fun onItemLongClick(view: View, position: Int) {
        // Position -1 and wallet entries (type 6) are ignored, so wallets cannot be marked for
        // deletion; the first long press starts a fresh selection.
        if (position == -1) return
        if (cards[position].type == 6) return

        deleteMenuItem?.isVisible = true
        if (!selectionMode) {
            selectedCards.clear()
            selectionMode = true
        }
        toggleCardSelection(position)
    }

    /**
     * Confirm is enabled only when the amount parses and lies within [minimum, maximum], a card is
     * chosen, and, for MOLPay, the phone is filled and the email is valid. Example: minimum 10 and
     * maximum 0 make the upper bound Double.MAX_VALUE, so "5" disables confirm and turns red while
     * "50" passes.
     */
    @SuppressLint("ResourceType")
    fun validateInputs() {
        val amountStr = edtAmount.text.toString()
        val emailValid = (!edtEmail.text.isNullOrEmpty()
                && EmailValidator.isValid(edtEmail.text.toString()))
                || !isMolPay

        when {
            // A lone "." is rejected here because it cannot be parsed as a number; before the
            // wallet has loaded there are no limits to check the amount against.
            amountStr.isEmpty() || amountStr == "." || creditWallet == null -> {
                setConfirmEnabled(false)
            }
            else -> {
                val amount = amountStr.toDouble()
                val minAmount = creditWallet!!.minimum!!.value
                val maxAmount = creditWallet!!.maximum?.value
                    ?.takeIf { it > 0 } ?: Double.MAX_VALUE

                // The phone is required only for MOLPay; other entries pass with an empty phone.
                val phoneValid = !(edtPhone.text.isNullOrEmpty() && isMolPay)

                setConfirmEnabled(
                    amount >= minAmount && amount <= maxAmount
                            && isCardSelected && phoneValid && emailValid
                )

                // Style validation feedback
                if (amount < minAmount || amount > maxAmount) {
                    // Colouring runs only when an amount was parsed, so an empty amount keeps its
                    // previous colour.
                    edtAmount.setTextColor(ContextCompat.getColor(context!!, R.color.red_drop))
                    tilAmount.setHintTextAppearance(R.style.HintTextInvalid)
                } else {
                    tilAmount.setHintTextAppearance(R.style.HintText)
                    edtAmount.setTextColor(ContextCompat.getColor(context!!, R.color.text))
                }
            }
        }

        // Style email validation
        if (emailValid) {
            // Email styling runs in every case; when isMolPay is false the email always counts as
            // valid.
            edtEmail.setTextColor(ContextCompat.getColor(context!!, R.color.text))
            tilEmail.setHintTextAppearance(R.style.HintText)
        } else {
            edtEmail.setTextColor(ContextCompat.getColor(context!!, R.color.red_drop))
            tilEmail.setHintTextAppearance(R.style.HintTextInvalid)
        }
    }

    /**
     * Null is ignored; a non-200 code shows a connection error and leaves everything marked.
     */
    fun handleDeleteResult(response: DeleteCardResponse?) {
        when {
            response == null -> return
            response.returnCode != 200 -> {
                activity?.showMessage(R.string.error_connection, true)
            }
            else -> {
                // For each deleted card: if it is the one on display, the form is reset; if its id
                // is selectedCardId, the presenter's top-up state is cleared; then it is removed
                // from cards.
                for (card in selectedCards) {
                    if (selectedCard != null && selectedCard!!._id.equals(card._id)) {
                        resetCardForm()
                    }
                    if (card._id.equals(selectedCardId)) {
                        presenter!!.clearTopUpState()
                        selectedCardId = ""
                    }
                    cards.remove(card)
                }
                // The adapter drops the same cards, selection mode ends and the whole list is
                // redrawn.
                cardAdapter!!.removeCards(selectedCards as ArrayList<Card>)
                deleteMenuItem?.isVisible = false
                selectionMode = false
                cardAdapter!!.notifyDataSetChanged()
            }
        }
    }

    fun setConfirmEnabled(enabled: Boolean) {
        btnConfirm.isEnabled = enabled
    }

    // ========== INNER CLASSES ==========

    inner class DefaultValuesObserver : Observer<ArrayList<ValueDefaultResponse.DefaultValue>?> {
        /**
         * Adds one button per default value whose first value truncates to a positive Int, e.g.
         * 25.9 gives "25"; tapping a button copies its text into the amount field and puts the
         * cursor at the end. An entry whose value truncates to zero or less adds no button.
         */
        override fun onChanged(list: ArrayList<ValueDefaultResponse.DefaultValue>?) {
            if (list != null && list.size > 0) {
                for (defaultValue in list) {
                    llDefaultValue.show()

                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f)
                    params.setMarginEnd(20)

                    val button = layoutInflater.inflate(
                        R.layout.default_value_view,
                        null,
                        false) as Button
                    button.layoutParams = params

                    // Each default value must carry at least one value, or this throws.
                    val amount = defaultValue.values!![0].value.toInt()
                    if (0 < amount) {
                        button.text = amount.toString()
                        llDefaultValue.addView(button)
                        button.addOnClick { view ->
                            edtAmount.setText((view as TextView).text.toString())
                            edtAmount.setSelection(view.text.length)
                        }
                        continue
                    }
                    llDefaultValue.hide()
                }
            }
        }
    }
}
