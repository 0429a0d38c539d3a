/*
 * RecyclerView adapter over a mixed list of AdapterItem rows. Each row's binder supplies the
 * layout, which also serves as its view type, creates the holder and binds the data.
 * getItemViewType stores the row it last saw, so onCreateViewHolder usually finds a row for the
 * requested type without scanning. updateItems diffs the current list against the new one, swaps
 * the contents and then dispatches the changes.
 */
package ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
    private val items = ArrayList<AdapterItem>()

    // Item whose view type was requested last; checked first when creating a view holder.
    private var lastItem: AdapterItem? = null

    /**
     * Any row with the requested view type can create the holder, so the first match is used. If
     * no row has that type, for example after the list changed between the type lookup and holder
     * creation, this throws.
     */
    private fun findItemByViewType(viewType: Int): AdapterItem {
        val last = lastItem
        if (last != null && last.getBinder().getViewType() == viewType) {
            return last
        }
        for (i in 0 until this.itemCount) {
            val item: AdapterItem = items[i]
            if (item.getBinder().getViewType() == viewType) {
                return item
            }
        }
        throw IllegalStateException("Could not find item for view type: $viewType")
    }

    /**
     * Returns the live backing list, not a copy; changing it directly skips diffing and change
     * notifications.
     */
    fun getItems(): ArrayList<AdapterItem> {
        return items
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        items[position].bindViewHolder(holder, position)
    }

    /**
     * Payloads are ignored and the row is fully rebound. Because getChangePayload always returns a
     * non-null row, RecyclerView routes changed rows through this overload.
     */
    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        items[position].bindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item: AdapterItem = items[position]
        // Stored for findItemByViewType, since RecyclerView asks for the view type just before it
        // creates a holder for that position.
        lastItem = item
        var binder: ViewBindingItem<*>?
        if ((item.getBinder().also { binder = it }) != null) {
            return binder!!.getViewType()
        }
        throw RuntimeException("Invalid position $position")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val item: AdapterItem = findItemByViewType(viewType)
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(item.getBinder().layoutRes, parent, false)
        return item.getBinder().createViewHolder(view)
    }

    fun updateItems(
        newList: List<AdapterItem>
    ) {
        // DiffCallback holds a reference to items itself, not a copy, so the diff must be
        // calculated before the list is cleared below.
        val diffResult = DiffUtil.calculateDiff(
            DiffCallback(
                oldItems = items,
                newItems = newList
            )
        )

        items.clear()
        items.addAll(newList)

        // Dispatched after the swap so that the rebinds these updates trigger read the new rows.
        diffResult.dispatchUpdatesTo(this)
    }

    open class ItemViewHolder(containerView: View) :
        RecyclerView.ViewHolder(containerView)

    open class BindingViewHolder<T : ViewBinding>(val binding: T) :
        ItemViewHolder(binding.root)

    private class DiffCallback(
        private val oldItems: ArrayList<AdapterItem>,
        private val newItems: List<AdapterItem>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Uses equals, which is reference identity unless a row class overrides it.
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows match only when view type and itemId are both equal; for example, the same row
            // with an unchanged itemId is not rebound.
            return if (oldItems[oldItemPosition].getBinder().getViewType() != newItems[newItemPosition].getBinder().getViewType()
            ) {
                false
            } else oldItems[oldItemPosition].getBinder().itemId == newItems[newItemPosition].getBinder().itemId
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
            return newItems[newItemPosition]
        }

    }

}
