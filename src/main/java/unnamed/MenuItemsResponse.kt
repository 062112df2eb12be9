package unnamed

/** Reply of the menu server's `menu/{id}`. */
class MenuItemsResponse : BaseResponse() {
    var data: MenuCatalog? = null
}
