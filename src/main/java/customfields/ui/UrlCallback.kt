/*
 * Single-method interface that receives a selected URL and can be written as a Kotlin lambda.
 */
package customfields.ui

fun interface UrlCallback {
    fun onUrlSelected(url: String)
}
