package com.dalteza.fusionapplication.data.model.response.adhocorder

import dh.c_2
import java.io.Serializable

/**
 * totalCost is taken as given and is never computed from cost times quantity.
 */
class CustomFieldCost : Serializable {
    @c_2("cost")
    var cost: Float = 0f

    @c_2("name")
    var name: String? = null

    @c_2("qty")
    var quantity: Int = 0

    @c_2("total")
    var totalCost: Float = 0f

}
