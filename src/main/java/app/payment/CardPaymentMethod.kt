package app.payment

import dh.c_2

/**
 * The c_2 strings keep snake_case keys while properties use camelCase.
 */
data class CardPaymentMethod(
    @c_2("id") var id: String,
    @c_2("requires_setup") var requiresSetup: Boolean,
    @c_2("deleted") private var deleted: Boolean
)
