/*
 * Creates ChubbViewModel with the resource wrapper and app context holder it was given.
 * ViewModelProvider calls create when the fragment first asks for the view model.
 */
package com.dalteza.fusionapplication.feature.chubb

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.common.base.ResourceWrapper

class ChubbViewModelFactory(
    private val resourceWrapper: ResourceWrapper,
    private val contextWrapper: AppContextHolder
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes when ChubbViewModel is the requested class or a subtype of it; any other
        // class throws IllegalArgumentException before the cast.
        require(modelClass.isAssignableFrom(ChubbViewModel::class.java)) { "Unknown ViewModel class" }

        return ChubbViewModel(
            resourceWrapper,
            contextWrapper
        ) as T
    }
}
