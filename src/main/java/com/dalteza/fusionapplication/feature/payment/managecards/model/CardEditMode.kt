package com.dalteza.fusionapplication.feature.payment.managecards.model

/**
 * A way of describing how card items should be edited/manipulated
 */
enum class CardEditMode {
    /**
     * Edit mode so that card items can be edited
     */
    EDIT,

    /**
     * Select mode so that card items can be selected
     */
    SELECT
}
