package unnamed

/** Reply of the menu server's `item/get_items_output_data`. */
class MenuDetail : BaseResponse() {
    /** The items of the order with the values chosen (rows of the package details). */
    var data: List<MenuComponent>? = null
}
