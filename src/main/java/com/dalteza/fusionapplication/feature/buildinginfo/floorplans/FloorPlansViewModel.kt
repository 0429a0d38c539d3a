/*
 * Turns the repository's callback result into Resource states on LiveData for the fragment. Each
 * load first posts Loading, then either Success with a filtered list or Error.
 */
package com.dalteza.fusionapplication.feature.buildinginfo.floorplans

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.floorplans.FloorPlanResponse
import com.dalteza.fusionapplication.data.model.response.floorplans.FloorPlanType
import com.dalteza.fusionapplication.data.repository.FloorPlanRepository
import app.floorplan.FloorPlan
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.Resource

class FloorPlansViewModel(private val repository: FloorPlanRepository) : ViewModel() {

    private val stateLiveData: MutableLiveData<Resource<List<FloorPlan>>> = MutableLiveData()
    val state: LiveData<Resource<List<FloorPlan>>>
        get() = stateLiveData

    fun loadFloorPlans() {

        // Setting value must happen on the main thread, and the callbacks below also set value, so
        // they must run there too.
        stateLiveData.value = Resource.Loading()

        repository.getFloorPlans(object : ResponseCallback<List<FloorPlanResponse>> {
            override fun onSuccess(data: List<FloorPlanResponse>?) {

                // Only DEFAULT plans that have both a name and an image URL survive. For example,
                // if the list holds a DEFAULT "A" with a URL, a DEFAULT "B" with no URL and a plan
                // of another type, the result is just [A]. Null data gives an empty list.
                stateLiveData.value =
                    Resource.Success(data?.filter { it.type == FloorPlanType.DEFAULT }
                        ?.mapNotNull {
                            if (it.name != null && it.imageurl != null) {
                                FloorPlan(name = it.name, imageUrl = it.imageurl)
                            } else {
                                null
                            }
                        } ?: listOf())
            }
            override fun onError(errorResponse: ErrorResponse) {
                // The message is wrapped in a Throwable so the fragment's handleError can log it.
                stateLiveData.value = Resource.Error(Throwable(errorResponse.message))
            }
        })
    }
}
