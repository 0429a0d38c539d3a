package com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering

import androidx.lifecycle.ViewModel
import com.dalteza.fusionapplication.feature.mobileaccess.BuildingAccessApiImpl

/**
 * The trouble-registering screen's view model, as the Hilt component builds it (over the building
 * access API). The screen itself only shows the code and opens the support e-mail, so it calls no
 * member of this yet.
 */
class MobileAccessTroubleRegisteringViewModel(
    private val repository: BuildingAccessApiImpl
) : ViewModel()
