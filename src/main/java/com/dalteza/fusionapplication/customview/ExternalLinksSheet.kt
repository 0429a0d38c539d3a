/*
 * A bottom sheet that lists external links, each row showing the link's button text and an icon
 * picked by linkIconRes. The links travel in the fragment arguments set by create. The selection
 * listener is a plain field that the caller assigns after create. Tapping a row reports the link
 * to that listener and then dismisses the sheet.
 */
package com.dalteza.fusionapplication.customview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import ui.adapter.ViewBindingItem
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.ExternalLinksFieldsModel
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import com.dalteza.fusionapplication.databinding.BottomSheetExternalLinksBinding
import com.dalteza.fusionapplication.databinding.ItemExternalLinkBinding
import app.format.linkIconRes
import app.format.setItems

internal class ExternalLinksSheet : CustomBottomSheet() {
    companion object {
        private const val ARG_LINKS = "links"

        /**
         * Use this factory instead of the constructor, since onViewCreated needs the links
         * argument to be present.
         */
        fun create(links: List<ExternalLinksFieldsModel>) = ExternalLinksSheet().apply {
            arguments = bundleOf(
                ARG_LINKS to links
            )
        }
    }

    var listener: ExternalLinksView.Listener? = null

    /**
     * Bound from the fragment's view, so access it only while that view exists.
     */
    private val binding by viewBinding(BottomSheetExternalLinksBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_external_links, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // getParcelableArrayList returns null if the argument is missing, and the !! below then
        // throws.
        val links = requireArguments().getParcelableArrayList<ExternalLinksFieldsModel>(ARG_LINKS)
        val items = links!!.map { link ->
            LinkAdapterItem(link.btnText, link.linkIconRes()) {
                // Notifies before dismissing; with no listener set, the sheet still closes.
                listener?.onSelected(link)
                dismiss()
            }
        }
        binding.linksList.setItems(items)
    }

    internal data class LinkAdapterItem(
        private val title: String,
        @DrawableRes private val icon: Int,
        private val onClick: () -> Unit
    ) : ViewBindingItem<ItemExternalLinkBinding>() {

        /**
         * The row id is the title, so two links with the same button text get the same id.
         */
        override var itemId: String = title

        override val layoutRes = R.layout.item_external_link

        override fun createBinding(view: View) = ItemExternalLinkBinding.bind(view)

        override fun bind(viewBinding: ItemExternalLinkBinding, position: Int) {
            viewBinding.linkIcon.setImageDrawable(
                ContextCompat.getDrawable(viewBinding.root.context, icon)
            )
            viewBinding.linkTitle.text = title
            // Each bind replaces the click listener, so a recycled row calls the callback of the
            // item it currently shows.
            viewBinding.root.setOnClickListener { onClick() }
        }
    }
}
