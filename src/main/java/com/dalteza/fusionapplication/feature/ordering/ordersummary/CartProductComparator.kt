/*
 * Orders cart products by categoryIndex alone via compareValues, so products with the same index
 * compare equal; for example, index 1 sorts before index 3.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import com.dalteza.fusionapplication.feature.ordering.model.CartProduct
import java.util.Comparator

class CartProductComparator : Comparator<CartProduct> {

    override fun compare(left: CartProduct, right: CartProduct): Int {
       return compareValues(left.categoryIndex, right.categoryIndex)
    }

}
