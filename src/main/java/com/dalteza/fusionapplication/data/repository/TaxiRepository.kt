/*
 * Declares the two ways of loading taxi data: a listener-based fetch that yields a CBREList, and a
 * suspend fetch that returns a plain list or an ErrorResponse in HostApi.Result.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.CBREList
import com.dalteza.fusionapplication.data.model.response.taxi.TaxiDataModel
import com.dalteza.fusionapplication.data.model.ErrorResponse

interface TaxiRepository {
    fun fetchTaxiData(listener: ResponseCallback<CBREList<TaxiDataModel>>)
    suspend fun fetchTaxiList(): HostApi.Result<List<TaxiDataModel>, ErrorResponse>
}
