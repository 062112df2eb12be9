package unnamed

import java.io.Serializable

/** A group of a menu component's modifiers (its options), with how many of them may be chosen (none when unset). */
class ModifierGroup(
    var name: String? = null,
    var description: String? = null,
    var modifiers: List<MenuComponent>? = null,
    var selectionMax: Int = 0
) : Serializable
