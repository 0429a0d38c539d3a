/*
 * Drives an elevator-call screen from beacon scanning. refreshBeacons polls the scanner for the
 * nearest usable beacon and stores it in callCarState; on success it starts refreshCargroups,
 * which fills cargroupsState, and callCar sends a call whose outcome lands in specialState.
 * doorItems combines these three states with Bluetooth, location and permission checks: device
 * error rows come first, then a scanning row while anything is loading, otherwise one elevator
 * item whose callbacks post one-shot LiveData events. cargroupsStateFlow folds the same three
 * states into one error-or-success signal for dialogs, and resetCallCar and stopRefresh cancel the
 * running poll.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.SelectionOption
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.feature.mobileaccess.BaseMobileAccessViewModel
import com.dalteza.fusionapplication.feature.mobileaccess.items.MobileAccessItem
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.transform
import com.dalteza.fusionapplication.data.model.Resource

/**
 * The constructor parameters are not declared val, so they are copied into private properties
 * below; only context.resources goes to the base class.
 */
class BraxosElevatorViewModel(
    repository: BraxosRepository,
    beaconManager: BraxosBeaconScanner,
    context: Context
) : BaseMobileAccessViewModel(context.resources) {

    /**
     * The poll started by refreshBeacons; it is replaced on each refresh and cancelled by
     * stopRefresh and resetCallCar.
     */
    private var refreshJob: Job? = null
    private val repository = repository
    private val beaconManager = beaconManager

    /**
     * Built once at construction, with the service name inserted into the shared enable and error
     * format strings; the location items below share icon and title and differ only in their
     * message.
     */
    private val bluetoothItemData = MobileAccessItem(
        ResourcesCompat.getDrawable(resources, R.drawable.ic_elevator_bluetooth, null),
        resources.getString(
            R.string.mobile_access_enable_service,
            resources.getString(R.string.mobile_access_bluetooth)
        ),
        resources.getString(
            R.string.mobile_access_error_service_text,
            resources.getString(R.string.mobile_access_bluetooth)
        )
    )

    private val locationItemData = MobileAccessItem(
        ResourcesCompat.getDrawable(resources, R.drawable.ic_elevator_location_service, null),
        resources.getString(
            R.string.mobile_access_enable_service,
            resources.getString(R.string.mobile_access_location_service)
        ),
        resources.getString(
            R.string.mobile_access_error_service_text,
            resources.getString(R.string.mobile_access_location_service)
        )
    )

    private val locationFgPermissionItem = MobileAccessItem(
        ResourcesCompat.getDrawable(resources, R.drawable.ic_elevator_location_service, null),
        resources.getString(
            R.string.mobile_access_enable_service,
            resources.getString(R.string.mobile_access_location_service)
        ),
        resources.getString(R.string.location_fg_permission_msg)
    )

    private val locationBgPermissionItem = MobileAccessItem(
        ResourcesCompat.getDrawable(resources, R.drawable.ic_elevator_location_service, null),
        resources.getString(
            R.string.mobile_access_enable_service,
            resources.getString(R.string.mobile_access_location_service)
        ),
        resources.getString(R.string.location_bg_permission_msg)
    )

    /**
     * The first failing check wins: Bluetooth off hides any location or permission problem, and
     * location off hides permissions, so Bluetooth and location both off yields only the Bluetooth
     * rows. An empty list means no device error; debounce(250) lets a burst of changes settle
     * before the rows update.
     */
    private val deviceErrorItems = combine(
        bleStateFlow, locationEnabledFlow, requiredPermissionsFlow
    ) { bleEnabled, locationEnabled, permissions ->
        when {
            !bleEnabled -> listOf(bluetoothItem, bluetoothButton)
            !locationEnabled -> listOf(locationItem, locationButton)
            else ->
                if (permissions.isNotEmpty()) {
                    // Matches by list equality, so a permission list equal to neither AppConsts
                    // list falls to else and shows no row.
                    when(permissions) {
                        AppConsts.locationPermissions ->
                            listOf(locationFgPermission, settingsButton)
                        AppConsts.backgroundLocationPermissions ->
                            listOf(locationBgPermission, settingsButton)
                        else -> emptyList()
                    }
                } else {
                    emptyList()
                }
        }
    }.debounce(250)

    /**
     * Starts as Loading so doorItems shows the scanning row until the first poll result arrives;
     * specialState starts as an empty Success so it does not hold the screen in scanning.
     */
    private val callCarState = MutableStateFlow<Resource<BraxosBeacon>>(Resource.Loading())
    private val specialState = MutableStateFlow<Resource<Pair<String, String>>>(
        Resource.Success(Pair("", ""))
    )

    /**
     * Forwards only Success values, including the initial empty pair and the one restored by
     * resetSpecial; Loading and Error never reach this LiveData.
     */
    private val specialLiveData = specialState
        .transform { if (it is Resource.Success) emit(it.data) }
        .asLiveData()

    private val cargroupsState = MutableStateFlow<Resource<List<BraxosCarGroup>>>(Resource.Loading())

    /**
     * Errors are checked in priority order: call, then car groups, then the special call. Loading
     * counts as Success here, so only errors change the signal.
     */
    private val cargroupsStateFlow =
        combine(callCarState, cargroupsState, specialState) { call, groups, special ->
            when {
                call is Resource.Error -> Resource.Error(call.error)
                groups is Resource.Error -> Resource.Error(groups.error)
                special is Resource.Error -> Resource.Error(special.error)
                else -> Resource.Success(Unit)
            }
        }.debounce(250).distinctUntilChanged { old, new ->
            // errors of the same type count as unchanged
            when {
                // Any two successes are equal, so Success(Unit) passes once until an error comes
                // between. Two errors with the same exception class are also equal, so a repeated
                // failure of the same kind is not emitted again.
                old is Resource.Success && new is Resource.Success -> true
                old is Resource.Error && new is Resource.Error ->
                    old.error?.javaClass == new.error?.javaClass
                else -> false
            }
        }

    private val dialogErrorStateLiveData = cargroupsStateFlow.asLiveData()

    // true once there are no device errors and no dialog error is pending
    private val callCarErrorFlag = combine(deviceErrorItems, cargroupsStateFlow) { items, dialogError ->
        items.isEmpty() && dialogError is Resource.Success
    }.filter { it }.distinctUntilChanged().asLiveData()

    // events
    private val floorLiveData = MutableLiveData<BraxosFloor>()
    /**
     * Event streams fed by the elevator item's callbacks; each postValue delivers the latest value
     * to observers.
     */
    private val cargroupsLiveData = MutableLiveData<List<SelectionOption>>()
    private val refreshDoneLiveData = MutableLiveData<Unit>()
    private val callCarDoneLiveData = MutableLiveData<Unit>()
    /**
     * A single scanning row shared by every loading emission of doorItems.
     */
    private val scanningItems = listOf(BraxosScanningItem())

    override val bluetoothItem = bluetoothItemData
    override val locationItem = locationItemData
    override val locationFgPermission = locationFgPermissionItem
    override val locationBgPermission = locationBgPermissionItem

    /**
     * Device error rows replace everything else. With no device error, any Loading among the three
     * states shows the scanning row; errors still produce the elevator item, because errors reach
     * the UI through getCallCarLiveData instead.
     */
    override val doorItems = combine(
        deviceErrorItems,
        callCarState,
        cargroupsState,
        specialState
    ) { items, call, groups, special ->

        val floor = groups.selectedFloor()
        val list = groups.getFloorsFrom()

        if (items.isEmpty()) {
            when {
                call is Resource.Loading -> scanningItems
                groups is Resource.Loading -> scanningItems
                special is Resource.Loading -> scanningItems
                else -> listOf(
                    BraxosElevatorItem(
                        selectedFloor = floor,
                        floors = list,
                        onCallCar = { options -> cargroupsLiveData.postValue(options) },
                        onFloor = { f -> floorLiveData.postValue(f) },
                        onCallCarAgain = { callCarDoneLiveData.postValue(Unit) },
                        onRefreshBeacons = { refreshDoneLiveData.postValue(Unit) }
                    )
                )
            }
        } else items
    }.debounce(250).asLiveData()

    /**
     * Concatenates sourceFloors across groups in order, e.g. groups with [1, 2] and [3] give [1,
     * 2, 3]; any non-Success state gives an empty list.
     */
    private fun Resource<List<BraxosCarGroup>>.getFloorsFrom(): List<BraxosFloor> {
        return when(val state = this) {
            is Resource.Success -> state.data.map { it.sourceFloors }.flatten()
            else -> emptyList()
        }
    }

    /**
     * The first destination floor across all groups in order, or null when the groups are not
     * loaded or all destination lists are empty.
     */
    private fun Resource<List<BraxosCarGroup>>.selectedFloor(): BraxosFloor? {
        return when(val state = this) {
            is Resource.Success -> state.data.map { it.destinationFloors }.flatten().firstOrNull()
            else -> null
        }
    }

    /**
     * Emits Loading, then the repository result, on Dispatchers.IO. retryWhen reruns the whole
     * flow, Loading included, for IOException on attempts 0 to 2, so the load runs at most four
     * times; other exceptions or a fourth IOException become Error. Its scope is separate from
     * refreshJob, so stopRefresh does not cancel it.
     */
    private fun refreshCargroups(beacon: BraxosBeacon) {
        flow<Resource<List<BraxosCarGroup>>> {
            emit(Resource.Loading())
            emit(repository.getLocations(beacon))
        }
            .flowOn(Dispatchers.IO)
            .retryWhen { cause, attempt -> cause is IOException && attempt < 3 }
            .catch { e ->
                emit(Resource.Error(e))
            }.onEach { result ->
                cargroupsState.value = result
            }.launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * Picks the beacon with the smallest smoothedDistance from all scanned beacons, without the
     * nearby and stale filters used by refreshBeacons; with no beacons minByOrNull gives null,
     * which is passed on to callElevator. Retry and error handling match refreshCargroups.
     */
    fun callCar(destinationFloor: BraxosFloor) {
        flow<Resource<Pair<String, String>>> {
            emit(Resource.Loading())
            val nearest = beaconManager.getBeacons().toList().minByOrNull { it.smoothedDistance }
            emit(repository.callElevator(nearest, destinationFloor))
        }
            .flowOn(Dispatchers.IO)
            .retryWhen { cause, attempt -> cause is IOException && attempt < 3 }
            .catch {
                emit(Resource.Error(it))
            }
            .onEach { result ->
                specialState.value = result
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * Cancelling first stops a late poll result from overwriting the Loading states set here;
     * specialState is left as it is.
     */
    fun resetCallCar() {
        refreshJob?.cancel()
        refreshJob = null
        callCarState.value = Resource.Loading()
        cargroupsState.value = Resource.Loading()
    }

    fun getSpecialLiveData(): LiveData<Pair<String, String>> = specialLiveData
    fun getCallCarLiveData(): LiveData<Resource<Unit>> = dialogErrorStateLiveData
    fun getFloorLiveData(): LiveData<BraxosFloor> = floorLiveData
    fun getCargroupsResultLiveData(): LiveData<List<SelectionOption>> = cargroupsLiveData
    fun getRefreshDoneLiveData(): LiveData<Unit> = refreshDoneLiveData
    fun getCallDoneLiveData(): LiveData<Unit> = callCarDoneLiveData
    fun getCallCarErrorFlag(): LiveData<Boolean> = callCarErrorFlag

    // region beacons handling
    fun refreshBeacons() {
        // Cancelling the previous poll first keeps a single poll writing callCarState at a time.
        refreshJob?.cancel()
        refreshJob = flow<Resource<BraxosBeacon>> {
            // This poll's own job, read once when collection starts; the loop stops once it is
            // cancelled.
            val job = currentCoroutineContext()[Job]

            // Counts only passes in which no beacon was found.
            var time = 0L

            emit(Resource.Loading())

            // poll once a second until a nearby beacon is found or 15 s have passed
            var scanning = true
            while (scanning && job?.isCancelled != true) {
                // A beacon counts only if it is nearby, not stale, and not flagged by
                // isMajorMinorZero.
                val nearbyBeacons = beaconManager.getBeacons().toList().filter {
                    it.isNearby && it.isStale.not() && it.isMajorMinorZero.not()
                }

                val nearest = nearbyBeacons.minByOrNull { it.smoothedDistance }

                if (nearest != null) {
                    emit(Resource.Success(nearest))
                    scanning = false
                } else {
                    // Each miss adds 1000; the check below ends the poll on the 15th miss, when
                    // time reaches 15000.
                    time += 1000
                }

                // The 15th miss emits the error without a final delay, and the first check runs
                // with no delay, so the error comes after 14 one-second waits.
                if (time >= 15000) {
                    emit(Resource.Error(BraxosBeaconsTooFarAwayException()))
                    scanning = false
                } else {
                    delay(1000)
                }
            }
        }
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                val job = currentCoroutineContext()[Job]
                // Reads this poll's own job, so after stopRefresh or a new refresh a late result
                // neither overwrites callCarState nor starts a car group load.
                if (job?.isCancelled != true) {
                    // Stored only while this poll's job is still active; a Success also starts
                    // loading the car groups for that beacon.
                    callCarState.value = result
                    if (result is Resource.Success) {
                        refreshCargroups(result.data)
                    }
                }
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * Restores the empty pair, which specialLiveData forwards to observers again.
     */
    fun resetSpecial() {
        specialState.value = Resource.Success(Pair("", ""))
    }
    // endregion

    fun startBeaconScanning(context: Context)  {
        // Configures the scanner only when it reports that it is not running, so a second call
        // while scanning changes nothing.
        if (beaconManager.isRunning() == false) {
            beaconManager.setDwellTime(1)
            beaconManager.updateBluetoothState(context)
        }
    }

    /**
     * Cancels only the poll: refreshJob keeps its reference, the states keep their values, and car
     * group loads or calls already in flight keep running.
     */
    fun stopRefresh() {
        refreshJob?.cancel()
    }

}
