/*
 * Base type for adapter rows: provides its binder and binds holders.
 */
package ui.adapter

abstract class AdapterItem {

    abstract fun getBinder(): ViewBindingItem<*>

    abstract fun bindViewHolder(viewHolder: ItemAdapter.ItemViewHolder, position: Int)

}
