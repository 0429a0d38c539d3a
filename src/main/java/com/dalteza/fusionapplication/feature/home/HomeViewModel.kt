/*
 * Loads the home screen. It gathers the theme, user roles, building data and menu into
 * SessionCache, and loads the home model. refresh clears four completion flags, posts an empty
 * Loading and starts all five requests. Each side-request success stores its data and calls
 * emitState. emitState posts Success only when every flag is set and a home model exists;
 * otherwise it posts Loading. Errors post Error directly and still mark their request done. A
 * later success can then replace that Error. Callbacks must arrive on the main thread, because
 * they assign LiveData.value.
 */
package com.dalteza.fusionapplication.feature.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.common.base.SessionCache
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.AuthModel
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.ThemeModelResponseData
import com.dalteza.fusionapplication.data.model.response.AppMenuResponse
import com.dalteza.fusionapplication.data.repository.AppDataRepository
import com.dalteza.fusionapplication.data.repository.AppMenuRepository
import com.dalteza.fusionapplication.data.repository.HomeRepository
import com.dalteza.fusionapplication.feature.home.model.HomeModel
import com.dalteza.fusionapplication.utility.UserUtils
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val appMenuRepository: AppMenuRepository,
    private val buildingRepository: AppDataRepository,
    private val cbreConfig: SessionCache
) : ViewModel() {

    private val _state = MutableLiveData<Resource<HomeModel>>()
    val state: LiveData<Resource<HomeModel>>
        get() = _state

    /**
     * Null until getHome succeeds with data, and cleared again by each loadHomeModel.
     */
    private var homeModel: HomeModel? = null
    /**
     * The flags start as true, so a lone loadHomeModel call reaches Success as soon as the model
     * arrives.
     */
    private var loadedTheme = true
    private var loadedAuth = true
    private var loadedBuilding = true
    private var loadedMenu = true

    // Success only once every request has finished and the home model is present
    private fun emitState() {
        // Example: theme, auth and menu are done but building is pending, so Loading(homeModel) is
        // posted even when the model is present.
        if (loadedTheme && loadedAuth && loadedBuilding && loadedMenu && homeModel != null) {
            _state.value = Resource.Success(homeModel!!)
        } else {
            // Loading carries whatever model is present, possibly null, so the screen can show
            // partial content.
            _state.value = Resource.Loading(homeModel)
        }
    }

    private fun loadAppMenu() {
        appMenuRepository.getAppMenu(object : ResponseCallback<AppMenuResponse> {
            override fun onSuccess(data: AppMenuResponse?) {
                loadedMenu = true
                // A null response still counts as loaded. It just stores nothing.
                data?.let { cbreConfig.setMenuItems(it.menuList) }
                emitState()
            }

            override fun onError(errorResponse: ErrorResponse) {
                loadedMenu = true
                // This bypasses emitState. Any later emitState call overwrites the Error with
                // Loading or Success.
                _state.value = Resource.Error(Throwable(errorResponse.errorMessage))
            }
        })
    }

    private fun loadBuilding() {
        buildingRepository.fetchBuildingData(object : ResponseCallback<BuildingDataModel> {
            override fun onSuccess(data: BuildingDataModel?) {
                loadedBuilding = true
                data?.let {
                    // Copies the user's name, phone, email and the building-toggle flag into the
                    // session before the building data itself.
                    UserUtils.saveToSession(
                        cbreConfig,
                        it.userFirstName,
                        it.userLastName,
                        it.userMobileNumber,
                        it.userEmail,
                        it.userCanToggleBuilding
                    )
                    UserUtils.saveInviteUrl(it)
                    cbreConfig.setBuildingData(it)
                }
                emitState()
            }

            override fun onError(errorResponse: ErrorResponse) {
                loadedBuilding = true
                _state.value = Resource.Error(Throwable(errorResponse.errorMessage))
            }
        })
    }

    private fun loadTheme() {
        buildingRepository.fetchClientTheme(listener = object : ResponseCallback<ThemeModelResponseData> {
            override fun onSuccess(data: ThemeModelResponseData?) {
                loadedTheme = true
                data?.let { cbreConfig.setTheme(it) }
                emitState()
            }

            override fun onError(errorResponse: ErrorResponse) {
                loadedTheme = true
                _state.value = Resource.Error(Throwable(errorResponse.errorMessage))
            }
        })
    }

    private fun loadAuth() {
        buildingRepository.fetchUserRoles(object : ResponseCallback<AuthModel> {
            override fun onSuccess(data: AuthModel?) {
                loadedAuth = true
                data?.let { cbreConfig.setAuthModel(it) }
                emitState()
            }

            override fun onError(errorResponse: ErrorResponse) {
                loadedAuth = true
                _state.value = Resource.Error(Throwable(errorResponse.errorMessage))
            }
        })
    }

    fun loadHomeModel() {
        // Cleared first so emitState cannot report a model from an earlier load.
        homeModel = null
        homeRepository.getHome(object : ResponseCallback<HomeModel> {
            override fun onError(errorResponse: ErrorResponse) {
                _state.value = Resource.Error(Throwable(errorResponse.errorMessage))
            }

            override fun onSuccess(data: HomeModel?) {
                // With null data nothing is emitted, and the previous Loading or Error stays.
                data?.let {
                    homeModel = it
                    emitState()
                }
            }
        })
    }

    fun refresh() {
        loadedTheme = false
        loadedAuth = false
        loadedBuilding = false
        loadedMenu = false
        // Posted before any request starts, so observers see Loading with no data first.
        _state.value = Resource.Loading()
        loadTheme()
        loadAuth()
        loadBuilding()
        loadAppMenu()
        // The requests are started in this order. They may finish in any order, and emitState
        // handles that.
        loadHomeModel()
    }
}
