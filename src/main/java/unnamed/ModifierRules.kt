package unnamed

import java.io.Serializable

/**
 * How a menu component's form row looks and checks its input (the "rules" of a MenuComponent): labels, icon,
 * style ("circle" radio or checkbox), divider, input hints and limits, the amount range with its error texts,
 * the price range a "price-range-row" stands for ([priceToCompare] with [rangeOperator] "lessThan",
 * "lessThanOrEqual", "greaterThan", "greaterThanOrEqual" or "equal"), the value and key the row fills in, how
 * many of its modifiers may be chosen, the free count of a counter ([threshold]) and a row's action ("back").
 */
class ModifierRules(
    var titleLabel: String? = null,
    var headerLabel: String? = null,
    var descriptionLabel: String? = null,
    var buttonLabel: String? = null,
    var primaryButtonText: String? = null,
    var secondaryButtonText: String? = null,
    var placeholder: String? = null,
    var urlHint: String? = null,
    var icon: String? = null,
    var style: String? = null,
    var showDivider: Boolean? = null,
    var keyboardType: String? = null,
    var characterLimit: Int? = null,
    var errorMessage: String? = null,
    var minAmount: List<Price>? = null,
    var maxAmount: List<Price>? = null,
    var minErrorMessage: String? = null,
    var maxErrorMessage: String? = null,
    var priceToCompare: List<Price>? = null,
    var rangeOperator: String? = null,
    var fieldKey: String? = null,
    var fieldValue: Any? = null,
    var selectionMin: Int? = null,
    var selectionMax: Int? = null,
    var threshold: Int? = null,
    var action: String? = null,
    var actionMessage: String? = null
) : Serializable
