package com.dalteza.fusionapplication.feature.ordering.productoptions

import com.dalteza.fusionapplication.data.model.ThemeModel

/** The footer button's colour on the product options screen: the theme's big-button colour. */
internal val ThemeModel.footerColor: Int? get() = bigButtonColor
