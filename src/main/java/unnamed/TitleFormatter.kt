package unnamed

/** Formats a screen or tab title in title case: each word starts with a capital letter. */
object TitleFormatter {
    @JvmStatic
    fun format(title: String): String =
        title.split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }
}
