package unnamed

import java.io.Serializable

/** A passenger found by phone (`api/v3/get_customer_by_phone`), whom a driver may top up. */
class Customer : Serializable {
    var _id: String? = null
    var fullName: String? = null
    var phone: String? = null
}
