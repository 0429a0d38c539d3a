/*
 * Loads the user's mobile access codes from the repository and publishes the outcome as a Resource
 * for the QR screen to observe. fetchQRCode posts Loading at once and then runs the request in
 * viewModelScope. A repository failure becomes an Error holding the failure reason's message. A
 * missing or empty code list, or a blank first code, becomes BuildingAccessDenied, and anything
 * else becomes a Success with the first code.
 */
package com.dalteza.fusionapplication.feature.qrdisplay

import javax.inject.Inject as ViewModelInject
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.accesscode.AccessCode
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.response.mobileaccess.QrAccessCodesResponse
import com.dalteza.fusionapplication.data.repository.MobileAccessDataSource
import kotlinx.coroutines.launch

@HiltViewModel
class QrDisplayViewModel @ViewModelInject constructor(
        val repository: MobileAccessDataSource
) : ViewModel() {

    private var _state: MutableLiveData<Resource<AccessCode>> = MutableLiveData()
    val state: LiveData<Resource<AccessCode>>
        get() = _state

    fun fetchQRCode(refresh: Boolean = false) {
        // Set before the launch, so observers always see Loading before the result.
        _state.value = Resource.Loading()

        viewModelScope.launch {
            val value: Resource<AccessCode> = when (val result = repository.getMobileAccess(refresh)) {
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))

                is HostApi.Result.Success -> {
                    val response: QrAccessCodesResponse = result.value

                    // No codes at all, or a first code without value, means access to the building is denied
                    response.codes?.takeIf { it.isNotEmpty() }?.first().let {
                        when {
                            it == null -> Resource.Error(BuildingAccessDenied())

                            it.code.isBlank() -> {
                                Resource.Error(BuildingAccessDenied(it.accessRequestType))
                            }

                            else -> Resource.Success(it)
                        }
                    }
                }
            }
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            _state.value = value
        }
    }

    /**
     * Holds the code's accessRequestType when a blank code came back, and null when no code came
     * back at all.
     */
    class BuildingAccessDenied(val code: String? = null) : Throwable()
}
