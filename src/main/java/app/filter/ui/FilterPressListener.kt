/*
 * Single-method callback that is invoked when a filter press happens.
 */
package app.filter.ui

interface FilterPressListener {
    fun onFilterPressed()
}
