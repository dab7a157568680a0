package app.util

/** Text checks used by AppHelpers. */
object StringChecks {

    /** True when the text is neither null nor empty. */
    @JvmStatic
    fun hasLength(text: String?): Boolean = !text.isNullOrEmpty()
}
