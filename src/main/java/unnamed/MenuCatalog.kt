package unnamed

import java.io.Serializable

/** A merchant's menu (menu server `menu/{id}`): its categories and their items with each item's rules. */
class MenuCatalog : Serializable {
    var id: String? = null
    var name: String? = null
    var categories: List<Category>? = null

    class Category : Serializable {
        var id: String? = null
        var name: String? = null
        var items: List<MenuComponent>? = null
    }

    /** The link of the first cash-on-pick-up or cash-on-delivery item (its rules' URL hint). */
    fun cashUrlHint(): String? = categories?.firstNotNullOfOrNull { category ->
        category.items?.firstOrNull { it.rules?.fieldKey == "cashOnPickup" || it.rules?.fieldKey == "cashOnDelivery" }
    }?.rules?.urlHint
}
