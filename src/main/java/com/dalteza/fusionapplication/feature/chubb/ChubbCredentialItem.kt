/*
 * A list row that shows one user name and one tenant name in the item_chubb_credential layout. The
 * adapter takes the layout id, builds a binding from the inflated view with createBinding, and
 * then calls bind to copy the two strings into their text views. Equality and hash use only these
 * two strings, so rows with the same content compare equal.
 */
package com.dalteza.fusionapplication.feature.chubb

import ui.adapter.ViewBindingItem
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemChubbCredentialBinding

class ChubbCredentialItem(
    private val userName: String,
    private val tenantName: String
) : ViewBindingItem<ItemChubbCredentialBinding>() {

    private val layoutId = R.layout.item_chubb_credential
    private val type = "chubb"

    /**
     * Every instance returns the same fixed id, so the id does not tell two rows of this class
     * apart.
     */
    override val itemId: String get() {
        return type
    }

    override val layoutRes: Int get() {
        return layoutId
    }

    override fun createBinding(view: View): ItemChubbCredentialBinding {
        return ItemChubbCredentialBinding.bind(view)
    }

    override fun bind(viewBinding: ItemChubbCredentialBinding, position: Int) {
        viewBinding.run {
            // Inside run, the bare names refer to the binding's views, so the qualified this is
            // needed to reach the constructor values.
            userName.text = this@ChubbCredentialItem.userName
            tenantName.text = this@ChubbCredentialItem.tenantName
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChubbCredentialItem) return false
        if (userName != other.userName) return false
        if (tenantName != other.tenantName) return false
        return true
    }

    override fun hashCode(): Int {
        var result = userName.hashCode()
        result = 31 * result + tenantName.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChubbCredentialAdapterItem(userName=$userName, tenantName=$tenantName)"
    }
}
