/*
 * Loads HomeModel data with a single GET to the getHomeV3 handler, decoding the payload through a
 * Gson type token and passing the listener to a new ApiRequestClient.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.feature.home.model.HomeModel
import com.google.gson.reflect.TypeToken

class HomeRepository : ApiRequest() {

    private companion object {
        const val HomeHandler = "getHomeV3"
    }

    private class HomeTypeToken : TypeToken<ServerResponseModel<HomeModel>>()

    fun getHome(listener: ResponseCallback<HomeModel>) {
        /**
         * An empty map is passed here for the query parameters, where the other calls with no
         * parameters in these repositories pass null.
         */
        val url = buildRequestUrl(emptyMap<String, Any>(), HomeHandler, listener)
        val type = HomeTypeToken().type
        ApiRequestClient()
            .configure(
                0, // GET
                url,
            )
            .get(HomeHandler, type, listener)
    }
}
