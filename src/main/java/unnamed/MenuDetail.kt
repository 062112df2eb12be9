package unnamed

/** Reply of the menu server's `item/get_items_output_data`. */
class MenuDetail : BaseResponse()
