/*
 * Connects SpaceAvailabilityPresenter to the calendar screen. The presenter reports through the
 * CalendarView methods, and this class turns each report into LiveData for day slots, month
 * decorators, errors and a combined loading flag. loadAvailability must be called before
 * onDateSelected or onTimeSelected, because both use the lateinit interactor it creates. The
 * presenter callbacks use postValue, so they may arrive from any thread. A chosen slot and date
 * are turned into a FormInputModel for the booking form.
 */
package com.dalteza.fusionapplication.feature.sharedspace.calendar

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalteza.fusionapplication.data.Timer
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository
import com.dalteza.fusionapplication.feature.sharedspace.model.FormInputModel
import com.dalteza.fusionapplication.utility.DateTimeUtil
import com.prolificinteractive.materialcalendarview.CalendarDay

import java.util.HashMap

import app.calendar.DayEventViewModel

class SpaceCalendarViewModel : ViewModel(), SpaceAvailabilityPresenter.CalendarView {

    private val isDayLoading = MutableLiveData<Boolean>()
    private val isSlotLoading = MutableLiveData<Boolean>()

    // True while either the day items or the month decorators are loading
    @JvmField
    val isLoading: MediatorLiveData<Boolean>

    @JvmField
    val availableSpaces: MutableLiveData<Map<String, DayEventViewModel>> = MutableLiveData()
    /**
     * Both day and month failures write here, so observers cannot tell which load failed.
     */
    @JvmField
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    /**
     * Holds the selected hour and its slots, or (null, null) when the presenter found no slots.
     */
    @JvmField
    val availabilityResult = MutableLiveData<Pair<Int?, List<SpaceAvailabilityItem>?>>()

    private lateinit var interactor: SpaceAvailabilityPresenter

    init {
        isLoading = MediatorLiveData<Boolean>()
        // Starts as true so the screen shows loading before either flag has been set.
        isLoading.value = true
        // Each source recomputes the OR of both flags and reads the other flag as false if it is
        // unset. For example, day false while slot is true still yields true.
        isLoading.addSource(isDayLoading) { combineWithSlotLoading(isLoading, this, it) }
        isLoading.addSource(isSlotLoading) { combineWithDayLoading(isLoading, this, it) }
    }

    companion object {
        private fun combineWithSlotLoading(
                isLoading: MediatorLiveData<Boolean>,
                viewModel: SpaceCalendarViewModel,
                isDayLoading: Boolean
        ) {
            isLoading.value = viewModel.isAnyTrue(isDayLoading, viewModel.isSlotLoading.value ?: false)
        }

        private fun combineWithDayLoading(
                isLoading: MediatorLiveData<Boolean>,
                viewModel: SpaceCalendarViewModel,
                isSlotLoading: Boolean
        ) {
            isLoading.value = viewModel.isAnyTrue(isSlotLoading, viewModel.isDayLoading.value ?: false)
        }
    }

    override fun showDecorators(decoratorData: HashMap<String, DayEventViewModel>?) {
        isSlotLoading.postValue(false)
        // A null decorator map is replaced by an empty one so observers never receive null.
        availableSpaces.postValue(decoratorData ?: emptyMap())
    }

    override fun showMonthError(message: String) {
        isSlotLoading.postValue(false)
        errorMessage.postValue(message)
    }

    override fun showDayItems(hour: Int, spaceItems: List<SpaceAvailabilityItem>?) {
        isDayLoading.postValue(false)
        // Null and empty lists are treated alike, and the hour is dropped along with them.
        if (spaceItems.isNullOrEmpty()) {
            availabilityResult.postValue(Pair(null, null))
        } else {
            availabilityResult.postValue(Pair(hour, spaceItems))
        }
    }

    override fun showDayError(message: String) {
        isDayLoading.postValue(false)
        errorMessage.postValue(message)
    }

    fun buildFormInput(day: CalendarDay?, selectedItem: SpaceAvailabilityItem): FormInputModel? {
        // Returns null when no day is selected. Otherwise the form gets the slot's start time and
        // a duration measured between its end and start.
        return day?.let {
            // CalendarDay months count from 0, as createDate's do.
            val bookingDate = DateTimeUtil.createDate(it.year, it.month, it.day)
            val startTime = Timer(selectedItem.startTime)
            val endTime = Timer(selectedItem.endTime)
            val duration = Timer(endTime.minutesBetween(startTime))

            FormInputModel(bookingDate, startTime, duration, -1, null, null)
        }
    }

    fun loadAvailability(
            repository: SharedSpaceRepository,
            spaceId: String,
            dateFormats: DateFormats
    ) {
        interactor = SpaceAvailabilityPresenter(repository, spaceId, dateFormats)
        interactor.setView(this)
    }

    fun onDateSelected(calendarDay: CalendarDay) {
        // CalendarDay months are 0-based, so one is added: January, 0, is passed as 1. A cached
        // month skips the loading flag.
        val isCached = interactor.isCached(calendarDay.year, calendarDay.month + 1)
        if (!isCached) isDayLoading.postValue(true)
        interactor.loadDay(isCached, calendarDay.year, calendarDay.month + 1, calendarDay.day)
    }

    fun onTimeSelected(selectedHour: Int, selectedMinute: Int) {
        val isCached = interactor.isCached(selectedHour, selectedMinute)
        // As with dates, the slot loading flag is raised only on a cache miss.
        if (!isCached) isSlotLoading.postValue(true)
        interactor.loadMonth(isCached, selectedHour, selectedMinute)
    }

    private fun isAnyTrue(value1: Boolean, value2: Boolean): Boolean {
        return value1 || value2
    }
}
