/*
 * Shows a product's attributes in an alert dialog. newInstance puts the list into the fragment
 * arguments, and onCreateDialog reads it back and turns each entry into one line of text.
 */
package com.dalteza.fusionapplication.feature.ordering.productoptions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.ordering.ProductAttribute

/** Lists a product's attributes (allergens, nutrition, ...), one "name: value" line each. */
class ProductAttributesDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(attributes: ArrayList<ProductAttribute>) = ProductAttributesDialogFragment().apply {
            arguments = bundleOf("attributes" to attributes)
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing argument, or one that is not a list, yields an empty list, so the dialog then
        // has only its title and OK button.
        val attributes = requireArguments().getSerializable("attributes") as? ArrayList<ProductAttribute> ?: arrayListOf()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.feat_ordering_product_info)
            .setItems(attributes.map { "${it.name}: ${it.value}" }.toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
