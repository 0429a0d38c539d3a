/*
 * Abstract base for addon rows, generic over the row's view binding. It takes the full set of
 * addon fields but keeps only id, categoryId, isOutOfStock and the click callback as properties.
 */
package app.cart.addons

import com.dalteza.fusionapplication.data.model.response.ordering.SelectType
import androidx.viewbinding.ViewBinding
import ui.adapter.ViewBindingItem

abstract class BaseAddonItem<T : ViewBinding>(
    open val id: String,
    uniqueProductId: String,
    open val categoryId: String,
    categoryName: String?,
    name: String?,
    productCount: Int,
    cost: Float,
    currencySymbol: String,
    type: SelectType,
    open val isOutOfStock: Boolean,
    parentProductOutOfStock: Boolean,
    parentProductRemoved: Boolean,
    priceChange: Float,
    required: Boolean,
    private val onAddonClicked: (String) -> Unit
) : ViewBindingItem<T>()
