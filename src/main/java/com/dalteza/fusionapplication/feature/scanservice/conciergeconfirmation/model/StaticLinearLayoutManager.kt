/*
 * A LinearLayoutManager built without a context that reports it cannot scroll vertically.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.model

import androidx.recyclerview.widget.LinearLayoutManager

class StaticLinearLayoutManager protected constructor() :
    LinearLayoutManager(null) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
