/*
 * Holds the cart contents and checkout choices in one process-wide object, so every screen reads
 * and writes the same state. Products are appended through addProduct, and clearCart resets most
 * fields together.
 */
package app.ordering.ui

import com.dalteza.fusionapplication.data.model.response.ordering.Vendor
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod

object CartSession {
    @JvmStatic
    var cartProducts = arrayListOf<CartProduct>()

    @JvmStatic
    var cartVendor: Vendor? = null

    @JvmStatic
    var selectedVendor: Vendor? = null

    @JvmStatic
    var checkedOut: Boolean = false

    @JvmStatic
    var promoCode: String? = null

    @JvmStatic
    var storeCode: String? = null

    @JvmStatic
    var deliveryNote: String? = null

    var orderNote: String? = null

    var startHour: Int? = null

    var endHour: Int? = null

    var paymentMethod: PaymentMethod? = null

    @JvmStatic
    var cartExtras: Map<String, String>? = null

    @JvmStatic
    fun addProduct(cartProduct: CartProduct) {
        cartProducts.add(cartProduct)
    }

    @JvmStatic
    fun clearCart() {
        // clearCart assigns a new list instead of emptying the old one, so a reference taken
        // earlier still holds the old products. selectedVendor, orderNote, startHour and endHour
        // are not reset here.
        cartProducts = arrayListOf<CartProduct>()
        checkedOut = false
        cartVendor = null
        promoCode = null
        storeCode = null
        deliveryNote = null
        paymentMethod = null
        cartExtras= null
    }

}
