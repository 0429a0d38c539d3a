/*
 * Runs the splash-screen startup: startForCountry can fetch and store app configurations and
 * reports through startupStateLive, then refresh starts several repository requests at once. Each
 * request writes its result into its own LiveData holder. mergedState listens to all seven holders
 * and reruns combineState on every change, reducing them to one Resource<SplashState>. Whether the
 * cached user counts as registered decides both which requests refresh sends and which holders
 * combineState reads. Successful responses are also written to SessionCache, AppPreferences or
 * UserUtils before their holder is updated, so anything reacting to the merged state can read them
 * there.
 */
package com.dalteza.fusionapplication.feature.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.SessionCache
import com.dalteza.fusionapplication.common.consts.AppSettings
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.AuthModel
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.ClientModel
import com.dalteza.fusionapplication.data.model.ThemeModelResponseData
import com.dalteza.fusionapplication.data.model.UserModel
import com.dalteza.fusionapplication.data.model.response.AppConfiguration
import com.dalteza.fusionapplication.data.model.response.AppMenuResponse
import com.dalteza.fusionapplication.data.repository.AppConfigRepository
import com.dalteza.fusionapplication.data.repository.AppDataRepository
import com.dalteza.fusionapplication.data.repository.AppMenuRepository
import com.dalteza.fusionapplication.data.repository.HomeRepository
import com.dalteza.fusionapplication.feature.home.model.HomeModel
import com.dalteza.fusionapplication.feature.walkthrough.WalkthroughModel
import com.dalteza.fusionapplication.feature.walkthrough.WalkthroughViewModel
import com.dalteza.fusionapplication.utility.UserUtils
import app.ordering.ui.OrderingUtils
import policy.PolicyManager
import timber.log.Timber
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource

class SplashViewModel(private val homeRepository: HomeRepository,
                      private val appMenuRepository: AppMenuRepository,
                      private val buildingRepository: AppDataRepository,
                      private val configRepository: AppConfigRepository,
                      private val cbreConfig: SessionCache,
                      private val sharedPrefWrapper: AppPreferences) : ViewModel() {

    /**
     * Starts as Loading and changes only through startForCountry and the configuration request it
     * may start; mergedState never reads it.
     */
    private val _startupState = MutableLiveData<Resource<SplashState>>(Resource.Loading())
    val startupStateLive: LiveData<Resource<SplashState>> get() = _startupState

    /**
     * Read from preferences once, at construction; after that only saveConfigurations replaces it.
     */
    var configurations: ArrayList<AppConfiguration>? =
        if (sharedPrefWrapper.hasConfiguration()) sharedPrefWrapper.getAppConfigurations() else null
        private set

    /**
     * Can become null in saveConfigurations when no entry matches; the preference value saved
     * earlier is then left as it was.
     */
    var selectedConfiguration: AppConfiguration? =
        if (sharedPrefWrapper.hasConfiguration()) sharedPrefWrapper.getConfiguration() else null
        private set

    /**
     * Every holder starts as Loading, so combineState treats a request that has not answered, or
     * was never sent, as pending. That is why the registered branch reads authLiveData only under
     * the same condition that sends the auth request.
     */
    private val homeLiveData = MutableLiveData<Resource<HomeModel>>(Resource.Loading())
    private val authLiveData = MutableLiveData<Resource<AuthModel>>(Resource.Loading())
    private val walkthroughLiveData = MutableLiveData<Resource<ArrayList<WalkthroughViewModel>>>(
        Resource.Loading()
    )
    private val clientLiveData = MutableLiveData<Resource<ClientModel>>(Resource.Loading())
    private val themeLiveData = MutableLiveData<Resource<ThemeModelResponseData>>(Resource.Loading())
    private val appMenuLiveData = MutableLiveData<Resource<AppMenuResponse>>(Resource.Loading())
    private val buildingLiveData = MutableLiveData<Resource<BuildingDataModel>>(Resource.Loading())
    /**
     * Snapshot taken from SessionCache at construction; loadClient and loadAuthModel change it and
     * write it back. isRegistered reads it on every combine, so such changes can move combineState
     * to the other branch.
     */
    private var user: UserModel? = cbreConfig.getUserModel()
    val mergedState = MediatorLiveData<Resource<SplashState>>()

    init {
        // MediatorLiveData runs a source callback once it has an active observer, and again on
        // each later change to that source, so the first combine reads the initial Loading values.
        mergedState.value = Resource.Loading()
        mergedState.addSource(homeLiveData) { mergedState.value = combineState() }
        mergedState.addSource(authLiveData) { mergedState.value = combineState() }
        mergedState.addSource(walkthroughLiveData) { mergedState.value = combineState() }
        mergedState.addSource(clientLiveData) { mergedState.value = combineState() }
        mergedState.addSource(themeLiveData) { mergedState.value = combineState() }
        mergedState.addSource(appMenuLiveData) { mergedState.value = combineState() }
        mergedState.addSource(buildingLiveData) { mergedState.value = combineState() }
    }

    fun startForCountry(countryIso: String) {
        // The configuration request is sent only when debug is enabled and the user is not
        // registered; in every other case Idle is posted at once, with no request.
        if (AppSettings.debugEnabled && !isRegistered()) {
            loadAppConfigurations(countryIso)
        } else {
            _startupState.value = Resource.Success(SplashState.Idle)
        }
    }

    /**
     * Holders are not reset to Loading here, so until the new responses arrive a second call
     * combines the results of the previous one.
     */
    fun refresh(latitude: Double?, longitude: Double?) {
        if (isRegistered()) {
            loadRegisteredData()
        } else {
            loadUnregisteredData(latitude, longitude)
        }
    }

    private fun loadAppConfigurations(countryIso: String) {
        configRepository.getAppConfigurations(object : ResponseCallback<ArrayList<AppConfiguration>> {
            override fun onError(errorResponse: ErrorResponse) {
                _startupState.value = Resource.Error(
                    Throwable(
                        "getAppConfigurations failed ${errorResponse.code} : ${errorResponse.message}"
                    )
                )
            }

            override fun onSuccess(configs: ArrayList<AppConfiguration>?) {
                // A null list and an empty list both become Error; the message ends in true for
                // null and false for empty.
                if (configs != null && configs.isNotEmpty()) {
                    saveConfigurations(countryIso, configs)
                    _startupState.value = Resource.Success(SplashState.Idle)
                } else {
                    _startupState.value = Resource.Error(
                        Throwable(
                            "getAppConfigurations success but returned invalid list: ${configs == null}"
                        )
                    )
                }
            }
        })
    }

    private fun saveConfigurations(countryIso: String, configs: ArrayList<AppConfiguration>) {
        configurations = configs
        sharedPrefWrapper.saveAppConfigurations(configs)
        // If nothing matches, neither preferences nor UserUtils are written, but the in-memory
        // selection is still set to null.
        selectedConfiguration = findConfigurationByCountry(countryIso, configs)?.also { selectedConfig ->
            sharedPrefWrapper.saveAppConfiguration(selectedConfig)
            UserUtils.saveConfiguration(selectedConfig)
        }
    }

    // Last configuration matching the country, otherwise the last one marked as default.
    private fun findConfigurationByCountry(
        countryIso: String,
        configs: ArrayList<AppConfiguration>
    ): AppConfiguration? {
        // Worked example with entries GB, US (default) and gb: "GB" returns the third entry,
        // because the match ignores case and the last one wins; "FR" returns US; with no default,
        // "FR" returns null.
        return configs.lastOrNull { config ->
            countryIso.equals(config.countryCode, ignoreCase = true)
        } ?: configs.lastOrNull { config -> config.isDefault }
    }

    private fun loadWalkthrough() {
        val uuid = cbreConfig.appUUID
        buildingRepository.fetchWalkthrough(uuid, object : ResponseCallback<WalkthroughModel> {
            override fun onError(errorResponse: ErrorResponse) {
                walkthroughLiveData.value = mapError(errorResponse)
            }

            override fun onSuccess(response: WalkthroughModel?) {
                if (response != null) {
                    // An empty steps list still gives Success with an empty list; combineState
                    // then takes the Registration path instead of Walkthrough.
                    walkthroughLiveData.value = Resource.Success(
                        response.steps.map {
                            WalkthroughViewModel(
                                it.icon_url,
                                it.image_url,
                                it.title,
                                it.body
                            )
                        } as ArrayList<WalkthroughViewModel>
                    )
                } else {
                    // A null body becomes an Error with no throwable attached.
                    walkthroughLiveData.value = Resource.Error()
                }
            }
        })
    }

    /**
     * Theme is requested with the app UUID here and with null on the registered path.
     */
    private fun loadUnregisteredData(latitude: Double?, longitude: Double?) {
        loadClient(latitude, longitude)
        loadWalkthrough()
        loadTheme(cbreConfig.appUUID)
    }

    private fun loadRegisteredData() {
        loadAppMenu()
        loadBuildingData()
        loadTheme(null)
        loadHomeData()
        // When the flag is anything other than "0", authLiveData stays Loading, and combineState
        // ignores it because it checks the same condition.
        if (user?.isEmailValidated == "0") loadAuthModel()
    }

    private fun loadHomeData() {
        homeRepository.getHome(object : ResponseCallback<HomeModel> {
            override fun onError(errorResponse: ErrorResponse) {
                homeLiveData.value = mapError(errorResponse)
            }

            override fun onSuccess(model: HomeModel?) {
                if (model != null) {
                    // The model is cached before the holder changes, so observers of the merged
                    // Success find it in SessionCache.
                    cbreConfig.setHomeModel(model)
                    homeLiveData.value = Resource.Success(model)
                } else {
                    homeLiveData.value = Resource.Error()
                }
            }
        })
    }

    private fun loadAuthModel() {
        buildingRepository.fetchEmailValidationStatus(object : ResponseCallback<AuthModel> {
            override fun onError(errorResponse: ErrorResponse) {
                authLiveData.value = mapError(errorResponse)
            }

            override fun onSuccess(model: AuthModel?) {
                if (model != null) {
                    // If the new flag is no longer "0", combineState stops looking at authLiveData
                    // from the next combine on.
                    user?.isEmailValidated = model.isEmailValidated
                    cbreConfig.setUserModel(user)
                    cbreConfig.setPendingAuthModel(model)
                    authLiveData.value = Resource.Success(model)
                } else {
                    authLiveData.value = Resource.Error()
                }
            }
        })
    }

    private fun loadTheme(businessUnit: String?) {
        buildingRepository.fetchClientTheme(businessUnit, object : ResponseCallback<ThemeModelResponseData> {
            override fun onError(errorResponse: ErrorResponse) {
                themeLiveData.value = mapError(errorResponse)
            }

            override fun onSuccess(model: ThemeModelResponseData?) {
                if (model != null) {
                    cbreConfig.setTheme(model)
                    themeLiveData.value = Resource.Success(model)
                } else {
                    themeLiveData.value = Resource.Error()
                }
            }
        })
    }

    private fun loadClient(latitude: Double?, longitude: Double?) {
        val uuid = cbreConfig.appUUID
        // Reads the country from preferences rather than selectedConfiguration; it is the value
        // saveConfigurations stored, or an earlier one, and it is null when none was saved.
        val configuration = sharedPrefWrapper.getConfiguration()

        buildingRepository.fetchClientBuildings(
            uuid,
            latitude,
            longitude,
            configuration?.countryCode,
            object : ResponseCallback<ClientModel> {
                override fun onError(errorResponse: ErrorResponse) {
                    clientLiveData.value = mapError(errorResponse)
                }

                override fun onSuccess(clientModel: ClientModel?) {
                    if (clientModel != null) {
                        // Creates a user if none is cached, so the auth token from the response
                        // has somewhere to be stored.
                        if (user == null) {
                            user = UserModel()
                        }
                        user?.authToken = clientModel.authToken
                        cbreConfig.setUserModel(user)
                        clientLiveData.value = Resource.Success(clientModel)
                    } else {
                        clientLiveData.value = Resource.Error()
                    }
                }
            }
        )
    }

    private fun loadBuildingData() {
        buildingRepository.fetchBuildingData(object : ResponseCallback<BuildingDataModel> {
            override fun onError(errorResponse: ErrorResponse) {
                buildingLiveData.value = mapError(errorResponse)
            }

            override fun onSuccess(model: BuildingDataModel?) {
                if (model != null) {
                    // Copies the user's details into SessionCache through UserUtils, then stores
                    // the building data in UserUtils and SessionCache.
                    UserUtils.setUserDetails(
                        cbreConfig,
                        model.userFirstName,
                        model.userLastName,
                        model.userMobileNumber,
                        model.userEmail,
                        model.userCanToggleBuilding
                    )
                    UserUtils.saveBuildingData(model)
                    cbreConfig.setBuildingData(model)
                    // Policies are replaced only when the response has a policy block; vendor
                    // policies gathered from vendorList are passed into the conversion.
                    model.policy?.let { policyResponse ->
                        val vendorPolicies = OrderingUtils.collectPolicies(model.vendorList)
                        val policies = policyResponse.convertToPolicies(vendorPolicies)
                        PolicyManager.getInstance().setPolicies(policies)
                    }
                    buildingLiveData.value = Resource.Success(model)
                } else {
                    buildingLiveData.value = Resource.Error()
                }
            }
        })
    }

    private fun loadAppMenu() {
        appMenuRepository.getAppMenu(object : ResponseCallback<AppMenuResponse> {
            override fun onError(errorResponse: ErrorResponse) {
                appMenuLiveData.value = mapError(errorResponse)
            }

            override fun onSuccess(model: AppMenuResponse?) {
                if (model != null) {
                    // Only the menu list goes to SessionCache; the whole response goes to the
                    // holder.
                    cbreConfig.setMenuItems(model.menuList)
                    appMenuLiveData.value = Resource.Success(model)
                } else {
                    appMenuLiveData.value = Resource.Error()
                }
            }
        })
    }

    // Folds the individual request states into one splash state, depending on whether the user is registered.
    private fun combineState(): Resource<SplashState> {
        // Registered branch: errors are checked before loading, in the order home, theme, menu,
        // building, auth, and the first error wins. Example: home Loading and menu Error gives
        // Error with menu's throwable. An Unregistered throwable from mapError passes through
        // unchanged.
        return if (isRegistered()) {
            val home = homeLiveData.value
            val theme = themeLiveData.value
            val menu = appMenuLiveData.value
            val building = buildingLiveData.value
            val auth = authLiveData.value

            when {
                home is Resource.Error -> Resource.Error(home.throwable)
                theme is Resource.Error -> Resource.Error(theme.throwable)
                menu is Resource.Error -> Resource.Error(menu.throwable)
                building is Resource.Error -> Resource.Error(building.throwable)
                user?.isEmailValidated == "0" && auth is Resource.Error ->
                    Resource.Error(auth.throwable)
                home is Resource.Loading ||
                        theme is Resource.Loading ||
                        menu is Resource.Loading ||
                        building is Resource.Loading ||
                        (user?.isEmailValidated == "0" && auth is Resource.Loading) ->
                    Resource.Loading()
                else -> Resource.Success(SplashState.Done)
            }
        } else {
            val walkthrough = walkthroughLiveData.value
            val client = clientLiveData.value

            // Unregistered branch: loading is checked before errors. Theme only has to stop
            // loading; a theme Error does not block a result. Client and walkthrough errors are
            // emitted without their throwable.
            when {
                themeLiveData.value is Resource.Loading ||
                        walkthrough is Resource.Loading ||
                        client is Resource.Loading -> Resource.Loading()
                client is Resource.Error || walkthrough is Resource.Error -> Resource.Error()
                // Example: a walkthrough with two steps and a client Success gives Walkthrough; a
                // walkthrough with zero steps and a client Success falls through to Registration
                // on the next case.
                walkthrough is Resource.Success &&
                        walkthrough.data!!.isNotEmpty() &&
                        client is Resource.Success -> Resource.Success(
                    SplashState.Walkthrough(walkthrough.data!!, client.data!!)
                )
                client is Resource.Success -> Resource.Success(SplashState.Registration(client.data!!))
                else -> Resource.Loading()
            }
        }
    }

    /**
     * Registered means a cached user exists and hasEmailAddress returns true.
     */
    private fun isRegistered(): Boolean {
        return user != null && user!!.hasEmailAddress()
    }

    /**
     * Logs the message, then wraps code 604 in Unregistered so observers can tell it apart by
     * type; every other code becomes a plain Throwable.
     */
    private fun <T> mapError(errorResponse: ErrorResponse): Resource.Error<T> {
        Timber.d(errorResponse.message)
        return if (errorResponse.code == 604) {
            Resource.Error(Unregistered(errorResponse.message))
        } else {
            Resource.Error(Throwable(errorResponse.message))
        }
    }
}
