package com.dalteza.fusionapplication.feature.documents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.Resource
import com.dalteza.fusionapplication.data.model.response.documents.Document
import com.dalteza.fusionapplication.data.model.response.documents.Library
import com.dalteza.fusionapplication.data.repository.DocumentRepositoryImpl
import dagger.hilt.android.lifecycle.HiltViewModel
import items.DocumentItem
import items.HeaderItem
import kotlinx.coroutines.launch
import ui.adapter.ViewBindingItem
import javax.inject.Inject

/**
 * The document library (getLibrary): the building's and the tenant's shelves, each a header and
 * one row per category. Tapping a category emits its title and documents on [documents], which
 * DocumentLibraryFragment opens as a DocumentCategoryFragment. A shelf without a title is headed
 * by the building's name (building shelf) or "Company documents" (tenant shelf).
 */
@HiltViewModel
class DocumentLibraryViewModel @Inject constructor(
    private val repository: DocumentRepositoryImpl,
    private val resources: ResourceProvider,
    private val buildingData: BuildingDataModel
) : ViewModel() {

    private val stateLiveData = MutableLiveData<Resource<List<ViewBindingItem<*>>>>()
    val state: LiveData<Resource<List<ViewBindingItem<*>>>> get() = stateLiveData

    private val documentsLiveData = MutableLiveData<Pair<String, List<Document>>>()
    val documents: LiveData<Pair<String, List<Document>>> get() = documentsLiveData

    private val emailStateLiveData = MutableLiveData<Resource<String>>()
    /** The e-mail request of DocumentOptionsSheet: the server's message once the document is sent. */
    val emailState: LiveData<Resource<String>> get() = emailStateLiveData

    fun emailDocument(documentId: String) {
        emailStateLiveData.value = Resource.Loading()
        viewModelScope.launch {
            emailStateLiveData.value = when (val result = repository.getEmailDocument(documentId)) {
                is HostApi.Result.Success -> Resource.Success(result.msg)
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }

    fun loadDocuments() {
        stateLiveData.value = Resource.Loading()
        viewModelScope.launch {
            stateLiveData.value = when (val result = repository.getLibrary()) {
                is HostApi.Result.Success -> Resource.Success(
                    shelf(result.value.building, buildingData.buildingName) +
                        shelf(result.value.tenant, resources.getString(R.string.documents_company_documents))
                )
                is HostApi.Result.Failure -> Resource.Error(Throwable(result.reason.message))
            }
        }
    }

    /** A library with no categories shows nothing, not even its header. */
    private fun shelf(library: Library?, fallbackTitle: String?): List<ViewBindingItem<*>> {
        val categories = library?.documents.orEmpty().filterValues { it.isNotEmpty() }
        if (categories.isEmpty()) return emptyList()
        val items = mutableListOf<ViewBindingItem<*>>(HeaderItem(library!!.title.ifBlank { fallbackTitle.orEmpty() }))
        categories.forEach { (category, documents) ->
            items += DocumentItem(category) { documentsLiveData.value = category to documents }
        }
        return items
    }
}
