package unnamed

/** Reply of `api/v3/setting/check_facemask`: [mask] is true when the photo shows the driver wearing a mask. */
class RegionsResponse : BaseResponse() {
    var mask: Boolean = false
}
