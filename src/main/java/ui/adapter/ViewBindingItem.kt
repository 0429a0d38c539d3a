package ui.adapter

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * Base for rows backed by a ViewBinding. Each subclass gives a stable itemId for diffing, a
 * layout, a binding factory and the bind logic. The adapter uses the row itself as its binder.
 */
abstract class ViewBindingItem<T : ViewBinding> : AdapterItem() {
    abstract val itemId: String
    abstract val layoutRes: Int

    protected abstract fun createBinding(view: View): T
    abstract fun bind(
        itemBinding: T,
        position: Int
    )

    override fun getBinder(): ViewBindingItem<T> {
        return this
    }

    override fun bindViewHolder(viewHolder: ItemAdapter.ItemViewHolder, position: Int) {
        // The unchecked cast holds because every holder comes from createViewHolder for the same
        // layout. Two row classes that share a layoutRes but use different binding types can fail
        // here with ClassCastException.
        bind((viewHolder as ItemAdapter.BindingViewHolder<T>).binding, position)
    }

    fun createViewHolder(itemView: View): ItemAdapter.BindingViewHolder<T> {
        return ItemAdapter.BindingViewHolder(createBinding(itemView))
    }

    // The layout resource doubles as the view type.
    fun getViewType(): Int {
        return layoutRes
    }

}
