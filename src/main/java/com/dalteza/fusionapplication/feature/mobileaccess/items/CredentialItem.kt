package com.dalteza.fusionapplication.feature.mobileaccess.items

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.ItemMobileAccessCredentialBinding
import ui.adapter.ViewBindingItem

/**
 * One access credential (card) in a mobile-access list: the credential's id, the tenant it belongs
 * to, its number (may be null), its title and a subtitle such as the registration date.
 */
class CredentialItem(
    val id: String,
    val tenant: String?,
    val number: String?,
    val title: String?,
    val subtitle: String?
) : ViewBindingItem<ItemMobileAccessCredentialBinding>() {

    override val itemId: String get() = id
    override val layoutRes: Int get() = R.layout.item_mobile_access_credential

    override fun createBinding(view: View) = ItemMobileAccessCredentialBinding.bind(view)

    override fun bind(itemBinding: ItemMobileAccessCredentialBinding, position: Int) {
        itemBinding.credentialTenant.text = tenant.orEmpty()
        itemBinding.credentialTitle.text = title.orEmpty()
        itemBinding.credentialNumber.text = number.orEmpty()
        itemBinding.credentialNumber.visibility = if (number.isNullOrEmpty()) View.GONE else View.VISIBLE
        itemBinding.credentialSubtitle.text = subtitle.orEmpty()
        itemBinding.credentialSubtitle.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
