package app.ordering.ui

import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct

// The ordering screens call CartSession in its Java form (getX()/setX(...)); these route those
// calls to the properties. setVendor sets the cart's vendor.

fun CartSession.getCartProducts(): ArrayList<CartProduct> = cartProducts

fun CartSession.setCartProducts(products: ArrayList<CartProduct>) {
    cartProducts = products
}

fun CartSession.getSelectedVendor(): Vendor? = selectedVendor

fun CartSession.setSelectedVendor(vendor: Vendor?) {
    selectedVendor = vendor
}

fun CartSession.getCartVendor(): Vendor? = cartVendor

fun CartSession.setVendor(vendor: Vendor?) {
    cartVendor = vendor
}
