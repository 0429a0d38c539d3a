/*
 * Fetches a mobile token from the integration endpoint and passes it to the view model to
 * provision, publishing progress through one state flow. If the manager already reports being
 * provisioned, provision publishes Success at once. Otherwise it launches a flow that emits
 * Loading, posts the request, and then emits Success or Error.
 */
package com.dalteza.fusionapplication.feature.openpath

import com.dalteza.fusionapplication.data.model.request.integration.IntegrationRequest
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import com.dalteza.fusionapplication.data.model.Resource
import java.io.IOException

class OpenpathRepository (
    private val manager: OpenpathViewModel,
    private val service: OpenpathApi,
    private val gson: Gson
){
    /**
     * Starts as Loading, so collectors see a pending state before provision runs.
     */
    private val stateFlow = MutableStateFlow<Resource<Unit>>(Resource.Loading())
    val resultFlow: StateFlow<Resource<Unit>> = stateFlow

    fun provision(buildingId: String) {
        if (manager.isProvisioned()) {
            stateFlow.value = Resource.Success(Unit)
        } else {
            // The retry predicate counts attempts from zero. An IOException therefore reruns this
            // block up to three more times, and each rerun emits Loading again. Any other failure,
            // or a fourth IOException, is caught and published as Error.
            flow<Resource<Unit>> {
                emit(Resource.Loading())
                val req = gson.toJsonTree(
                    IntegrationRequest(
                        "Openpath",
                        "getMobileToken",
                        buildingId,
                    )
                ).asJsonObject

                val res = service.postIntegration(req)
                val body = res.body()
                // A missing body or missing data becomes the empty string, which the check below
                // treats as a failure.
                val token = body?.data?.token ?: ""

                if (token == "") {
                    emit(Resource.Error(Exception(res.body()?.errorMessage)))
                } else {
                    manager.provisionToken(token)
                    emit(Resource.Success(Unit))
                }
            }.flowOn(Dispatchers.IO)
                .retryWhen { cause, attempt ->
                    cause is IOException && attempt < 3
                }
                .catch { cause -> emit(Resource.Error(cause)) }
                .onEach { response -> stateFlow.value = response }
                .launchIn(CoroutineScope(Dispatchers.IO))
        }
    }
}
