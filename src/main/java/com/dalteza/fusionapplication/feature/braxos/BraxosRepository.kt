/*
 * Wraps the Braxos elevator and host endpoints. callElevator and getLocations are suspend calls
 * that return a Resource directly. refreshToken, verifyPin and verifyUser each launch a flow on a
 * new IO scope that pushes Loading, then Success or Error, into one of three StateFlows that
 * callers observe. Error bodies pass through isExpiredError and toThrowable, and successful tokens
 * are saved to secure preferences under "Braxos". The reset methods restore each StateFlow to its
 * initial value.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.dalteza.fusionapplication.common.base.AppPreferences
import com.google.gson.Gson
import java.io.IOException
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

class BraxosRepository(private val hostService: BraxosHostApi, private val apiService: BraxosApiService, private val gson: Gson) {

    companion object {
        /**
         * Used only by isExpiredError; a status outside this list is never treated as expiry,
         * whatever its message.
         */
        private val errorCodes = listOf(400, 401)
    }

    private val _token = MutableStateFlow<Resource<BraxosToken>>(Resource.Loading())
    val token: StateFlow<Resource<BraxosToken>> = _token

    /**
     * The Long is a timestamp from System.currentTimeMillis(); 0L marks the initial or reset state
     * with no request made.
     */
    private val _userVerification = MutableStateFlow<Resource<Long>>(Resource.Loading(0L))
    val userVerification: StateFlow<Resource<Long>> = _userVerification

    /**
     * Pairs the request timestamp with the token, which stays null until a successful PIN check.
     */
    private val _pinVerification = MutableStateFlow<Resource<Pair<Long, BraxosToken?>>>(Resource.Loading(Pair(0L, null)))
    val pinVerification: StateFlow<Resource<Pair<Long, BraxosToken?>>> = _pinVerification

    /**
     * Example: (1312, anything) gives BraxosProfileNotMatchedException; (403, "Forbidden") gives
     * BraxosException(Pair(403, "Forbidden")); (null, "x") or (500, "") gives a plain Exception
     * carrying the message or an empty one.
     */
    private fun toThrowable(statusCode: Int?, errorMessage: String?): Throwable {
        return when (statusCode) {
            1312 -> BraxosProfileNotMatchedException()
            else -> if (statusCode != null && !errorMessage.isNullOrEmpty()) BraxosException(Pair(statusCode, errorMessage)) else Exception(errorMessage.orEmpty())
        }
    }

    // A 400/401 whose message mentions "expired" means the refresh token is no longer valid
    private fun isExpiredError(statusCode: Int?, errorMessage: String?): Boolean {
        // Matching is case-insensitive, and a null message is treated as empty, so it never
        // matches.
        return statusCode != null && errorCodes.contains(statusCode) && (errorMessage ?: "").contains("expired", true)
    }

    suspend fun callElevator(beacon: BraxosBeacon?, floor: BraxosFloor): Resource<Pair<String, String>> {

        // A missing beacon fails at once without a network call.
        if (beacon == null) return Resource.Error(Exception())

        val body = gson.toJsonTree(BraxosCallRequest(beacon.zone, beacon.id, floor.floorId, "")).asJsonObject

        val response = apiService.callCar(body)

        // Transport-level failure maps the HTTP code and message, e.g. 500 with "Internal Server
        // Error" becomes a BraxosException.
        if (!response.isSuccessful) {
            return Resource.Error(toThrowable(response.code(), response.message()))
        }

        val data = response.body()
        val errorApi = data?.error

        // Checked before the car, so an expiry error wins even if a car is also present.
        if (isExpiredError(errorApi?.statusCode, errorApi?.body)) return Resource.Error(BraxosRefreshTokenExpiredException())

        val car = data?.car

        // A blank car falls through to the body error; with no error object this is
        // toThrowable(null, null), a plain empty Exception.
        if (!car.isNullOrBlank()) return Resource.Success(Pair(floor.floorMarking, car))

        return Resource.Error(toThrowable(errorApi?.statusCode, errorApi?.body))
    }

    suspend fun getLocations(beacon: BraxosBeacon?): Resource<List<BraxosCarGroup>> {

        if (beacon == null) return Resource.Error(BraxosEmptyLocationException())

        val response = apiService.fetchLocations(beacon.zone, beacon.id)

        if (!response.isSuccessful) {
            return Resource.Error(toThrowable(response.code(), response.message()))
        }

        val data = response.body()
        val errorApi = data?.error

        if (isExpiredError(errorApi?.statusCode, errorApi?.body)) return Resource.Error(BraxosRefreshTokenExpiredException())

        // Flattens the car groups of every data entry; a null body or data gives an empty list and
        // so the empty-location error.
        val carGroups = data?.data?.flatMap { it.getCarGroups() }.orEmpty()

        if (carGroups.isNotEmpty()) return Resource.Success(carGroups)

        return Resource.Error(BraxosEmptyLocationException())
    }

    fun refreshToken(sharedPrefWrapper: AppPreferences) {

        flow {

            val storedToken = loadBraxosToken(sharedPrefWrapper, gson)

            // With no stored token, nothing is sent and no Loading is emitted.
            if (storedToken == null) {
                emit(Resource.Error<BraxosToken>(BraxosNotRegisteredException()))
                return@flow
            }

            emit(Resource.Loading())

            val response = apiService.refreshToken(gson.toJsonTree(storedToken).asJsonObject)
            val data = response.body()
            val errorApi = data?.error

            // A successful response with a body is Success only when it carries no error object; a
            // failed response or null body gives the generic refresh error.
            emit(
                if (response.isSuccessful && data != null) {
                    when {
                        errorApi == null -> Resource.Success(data)
                        isExpiredError(errorApi.statusCode, errorApi.body) -> Resource.Error(BraxosRefreshTokenExpiredException())
                        else -> Resource.Error(BraxosRefreshTokenException())
                    }
                } else {
                    Resource.Error(BraxosRefreshTokenException())
                }
            )

        }.flowOn(Dispatchers.IO)
            // retry up to three times on network errors
            .retryWhen { cause, attempt -> cause is IOException && attempt < 3 }
            .catch { emit(Resource.Error<BraxosToken>(it)) }
            .onEach {
                // Only Success is persisted, but every emission, including Loading and errors,
                // reaches _token.
                if (it is Resource.Success) sharedPrefWrapper.saveSecureString("Braxos", gson.toJson(it.data))
                _token.value = it
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    fun verifyPin(sharedPrefWrapper: AppPreferences, buildingId: String, pin: String) {

        flow<Resource<Pair<Long, BraxosToken?>>> {

            // Because the flow restarts on an IOException retry, each attempt emits a fresh
            // Loading with a new timestamp.
            emit(Resource.Loading(Pair(System.currentTimeMillis(), null)))

            val body = gson.toJsonTree(BraxosHostRequest("Braxos", "validateCode", buildingId, pin)).asJsonObject

            val response = hostService.validateCode(body)
            val serverResponse = response.body()
            val status = serverResponse?.status?.lowercase()

            // Status is lowercased first, so "SUCCESS" also matches.
            if (status == "success") {

                // If data is of another type, reading tokens throws and catch turns it into an Error.
                val tokens = serverResponse?.data?.tokens

                // return@flow ends the block right after emitting, skipping the error below.
                if (tokens != null) return@flow emit(Resource.Success<Pair<Long, BraxosToken?>>(Pair(System.currentTimeMillis(), tokens)))

                // A success status without tokens still yields an error.
                emit(Resource.Error<Pair<Long, BraxosToken?>>(BraxosException(null)))

            } else {

                emit(Resource.Error<Pair<Long, BraxosToken?>>(toThrowable(serverResponse?.statusCode, serverResponse?.errorMessage)))
            }

        }.flowOn(Dispatchers.IO)
            .retryWhen { cause, attempt -> cause is IOException && attempt < 3 }
            .catch { emit(Resource.Error<Pair<Long, BraxosToken?>>(it)) }
            .onEach {
                // Stores only the token half of the pair.
                if (it is Resource.Success) sharedPrefWrapper.saveSecureString("Braxos", gson.toJson(it.data?.second))
                _pinVerification.value = it
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    fun verifyUser(buildingId: String) {

        flow {

            emit(Resource.Loading(System.currentTimeMillis()))

            val body = gson.toJsonTree(BraxosHostRequest("Braxos", "requestUserVerification", buildingId)).asJsonObject

            // The retry predicate allows retries while attempt is 0, 1 or 2, so up to four
            // requests in total.
            val response = hostService.postIntegration(body)
            val serverResponse = response.body()
            val status = serverResponse?.status?.lowercase()

            if (status == "success") {
                emit(Resource.Success(System.currentTimeMillis()))
            } else {
                emit(Resource.Error(toThrowable(serverResponse?.statusCode, serverResponse?.errorMessage)))
            }

        }.flowOn(Dispatchers.IO)
            .retryWhen { cause, attempt -> cause is IOException && attempt < 3 }
            .catch { emit(Resource.Error<Long>(it)) }
            .onEach { _userVerification.value = it }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * Restores the initial Loading with 0L so an old result is not mistaken for a new one.
     */
    fun resetVerifyPin() {
        _pinVerification.value = Resource.Loading(Pair(0L, null))
    }

    /**
     * Sets Loading with no data, the same value _token starts with.
     */
    fun resetToken() {
        _token.value = Resource.Loading()
    }

    /**
     * Back to Loading(0L), the initial value.
     */
    fun resetVerifyUser() {
        _userVerification.value = Resource.Loading(0L)
    }
}
