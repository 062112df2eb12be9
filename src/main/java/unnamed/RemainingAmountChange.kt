package unnamed

/** A booking's remaining amount changed. */
class RemainingAmountChange {
    var bookId: String = ""
    var remainingAmount: Double = 0.0
}
