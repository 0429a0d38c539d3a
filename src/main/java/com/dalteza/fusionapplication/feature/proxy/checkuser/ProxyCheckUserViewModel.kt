/*
 * Decides which proxy screen the user reaches. It fetches the user's proxy status from the
 * repository, then logs in with the returned token, reports the user as unregistered, or reports
 * an error. Each outcome is published as a Resource on one LiveData, after an initial Loading.
 * auth retries the login only when the host cannot be resolved, with a delay that grows on each
 * attempt.
 */
package com.dalteza.fusionapplication.feature.proxy.checkuser

import javax.inject.Inject as ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.repository.ProxyUserDataSource
import com.dalteza.fusionapplication.feature.proxy.ProxyManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.UnknownHostException

class ProxyCheckUserViewModel @ViewModelInject constructor(
    val repository: ProxyUserDataSource
) : ViewModel() {

    sealed class UiState {
        object Authorized : UiState()
        object Unregistered : UiState()
    }

    /**
     * Counts login attempts made by this view model. Once it reaches 3, auth publishes an error
     * instead of calling the login.
     */
    private var retryCount = 0

    private var stateData = MutableLiveData<Resource<UiState>>()
    val stateLiveData: LiveData<Resource<UiState>>
        get() = stateData

    private fun auth(token: String) {
        if (retryCount < 3) {
            retryCount++
            ProxyManager.loginWithToken(
                token,
                { throwable ->
                    // Retry with a growing delay when the host can't be resolved
                    if (throwable is UnknownHostException) {
                        viewModelScope.launch {
                            // Worked example: failures after attempts 1, 2 and 3 wait 1000, 2000
                            // and 3000 ms. The fourth auth call then finds retryCount at 3 and
                            // publishes the multiple-times error.
                            delay(retryCount * 1000L)
                            auth(token)
                        }
                    } else {
                        stateData.value = Resource.Error(Throwable("Failed to authenticate Proxy using the token"))
                    }
                },
                {
                    stateData.value = Resource.Success(UiState.Authorized)
                }
            )
        } else {
            stateData.value = Resource.Error(Throwable("Failed to authenticate Proxy using the token multiple times"))
        }
    }

    fun checkUser() {
        stateData.value = Resource.Loading()

        viewModelScope.launch {
            when (val result = repository.getProxyUserStatus()) {
                is HostApi.Result.Success -> {
                    result.value.let {
                        // A user with a blank token is treated as Unregistered. A non-user always
                        // yields an Error built with no arguments.
                        if (it.isUser && !it.token.isBlank()) {
                            auth(it.token)
                        } else {
                            stateData.value = if (it.isUser) Resource.Success(UiState.Unregistered) else Resource.Error()
                        }
                    }
                }
                is HostApi.Result.Failure -> {
                    stateData.value = Resource.Error(Throwable(result.reason.message))
                }
            }
        }
    }
}
