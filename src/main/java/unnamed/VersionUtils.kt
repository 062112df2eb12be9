package unnamed

/** Compares dotted revisions such as "4.6.4611" part by part as numbers; a missing or non-numeric part counts as 0. */
object VersionUtils {
    @JvmStatic
    fun isVersionAtLeast(version: String, minimum: String): Boolean {
        val parts = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val minParts = minimum.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(parts.size, minParts.size)) {
            val a = parts.getOrElse(i) { 0 }
            val b = minParts.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return true
    }
}
