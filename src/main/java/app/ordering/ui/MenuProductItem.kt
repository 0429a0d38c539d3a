/*
 * Shows one product row on a vendor's menu and reports a tap with the product's productID. The
 * adapter calls createBinding once per view and bind each time the row is shown. bind sets the
 * visibility of the description and the image in both cases, so a reused view keeps nothing from
 * an earlier product.
 */
package app.ordering.ui

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.ordering.Product
import com.dalteza.fusionapplication.databinding.RowMenuProductBinding
import com.squareup.picasso.Picasso
import ui.adapter.ViewBindingItem

/**
 * A product on a vendor's menu: name, description, its first price (or its sold-out text) and
 * picture. A tap reports the productID.
 */
class MenuProductItem(
    private val product: Product,
    private val currencySymbol: String,
    private val onClick: (String) -> Unit
) : ViewBindingItem<RowMenuProductBinding>() {

    override val layoutRes: Int get() = R.layout.row_menu_product

    /**
     * The productID is also the list id, so two rows of the same product share one id.
     */
    override val itemId: String get() = product.productID

    override fun createBinding(view: View): RowMenuProductBinding = RowMenuProductBinding.bind(view)

    override fun bind(viewBinding: RowMenuProductBinding, position: Int) {
        val context = viewBinding.root.context
        viewBinding.productName.text = product.productName
        viewBinding.productDescription.text = product.description
        viewBinding.productDescription.visibility = if (product.description.isNullOrBlank()) View.GONE else View.VISIBLE
        // Shows the first price-list entry, or 0 when the list is missing or empty; the product
        // counts as sold out only when soldOut is exactly "1", and a missing attribute list is
        // passed as an empty one.
        viewBinding.productPrice.text = OrderingUtils.formatPrice(
            product.priceList?.firstOrNull()?.price ?: 0f, product.soldOutText, product.soldOut == "1",
            product.attributes ?: arrayListOf(), currencySymbol, context
        )
        if (product.imgUrl.isNullOrBlank()) {
            viewBinding.productImage.visibility = View.GONE
        } else {
            viewBinding.productImage.visibility = View.VISIBLE
            // Picasso fills the image view in the background; only rows with a non-blank image URL
            // start a load.
            Picasso.get().load(product.imgUrl).into(viewBinding.productImage)
        }
        viewBinding.root.setOnClickListener { onClick(product.productID) }
    }
}
