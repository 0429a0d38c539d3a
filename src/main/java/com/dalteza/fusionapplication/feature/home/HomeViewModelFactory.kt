/*
 * Creates HomeViewModel for ViewModelProvider, passing in its three repositories and the
 * SessionCache.
 */
package com.dalteza.fusionapplication.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalteza.fusionapplication.common.base.SessionCache
import com.dalteza.fusionapplication.data.repository.AppDataRepository
import com.dalteza.fusionapplication.data.repository.AppMenuRepository
import com.dalteza.fusionapplication.data.repository.HomeRepository

class HomeViewModelFactory(
    private val homeRepository: HomeRepository,
    private val appMenuRepository: AppMenuRepository,
    private val buildingRepository: AppDataRepository,
    private val cbreConfig: SessionCache
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true for HomeViewModel or any supertype of it, such as ViewModel itself.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return HomeViewModel(homeRepository, appMenuRepository, buildingRepository, cbreConfig) as T
        }
        // Any unrelated class requested from this factory fails here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
