package customfields.ui

/**
 * A fun interface, so a lambda taking the URL can be passed directly.
 */
fun interface UrlBindingCell {
    fun onUrlSelected(url: String)
}
