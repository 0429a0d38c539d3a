package com.dalteza.fusionapplication.feature.braxos

import com.dalteza.fusionapplication.data.model.ThemeModel

// The theme's two custom bottom-navigation slots (name and menu action), under the names the
// lift screens read them by.
val ThemeModel.primaryTitle: String? get() = mBottomNavCustomName1
val ThemeModel.primaryMenuId: String? get() = mBottomNavCustomAction1
val ThemeModel.secondaryTitle: String? get() = mBottomNavCustomName2
val ThemeModel.secondaryMenuId: String? get() = mBottomNavCustomAction2
