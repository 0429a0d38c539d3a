package com.dalteza.fusionapplication.data.model.response.ordering

import dh.c_2

/**
 * ritual is a mutable JvmField, so it can be replaced after construction.
 */
data class VendorIntegrations(@JvmField @c_2("Ritual") var ritual: RitualIntegration)
