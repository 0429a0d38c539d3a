/*
 * Builds EventScanViewModel instances for ViewModelProvider, passing in the repository, resource
 * wrapper and building data that the factory holds.
 */
package app.scan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.repository.EventRepository
import com.dalteza.fusionapplication.feature.scanservice.event.EventScanViewModel

class EventScanViewModelFactory(
	private val repository: EventRepository,
	private val resourceWrapper:ResourceWrapper,
  private val buildingData: BuildingDataModel,
) : ViewModelProvider.Factory {
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		// isAssignableFrom also accepts any supertype of EventScanViewModel, such as ViewModel
		// itself.
		if(modelClass.isAssignableFrom(EventScanViewModel::class.java)) {
			@Suppress("UNCHECKED_CAST")
			return EventScanViewModel(repository, resourceWrapper, buildingData) as T
		}
		// Requesting any other class throws an IllegalArgumentException.
		throw IllegalArgumentException("Unknown ViewModel class")
	}
}
