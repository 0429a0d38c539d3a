/*
 * Lists the two modes, ADD and UPDATE, that a product edit can run in.
 */
package com.dalteza.fusionapplication.feature.ordering.productoptions.model

enum class ProductEditMode {
    ADD,
    UPDATE
}
