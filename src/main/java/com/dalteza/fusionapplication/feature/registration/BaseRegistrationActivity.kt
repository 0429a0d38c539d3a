/*
 * Base for registration activities: reads the theme from cbreConfig in onCreate and lets
 * subclasses apply it to their mainLayout view.
 */
package com.dalteza.fusionapplication.feature.registration

import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.TransparentStatusBarActivity
import com.dalteza.fusionapplication.utility.applyTheme
import com.dalteza.fusionapplication.data.model.ThemeModel

/**
 * Base activity for the registration screens.
 * Provides helper methods for common functionality.
 */
open class BaseRegistrationActivity : TransparentStatusBarActivity() {

    /**
     * Stays null until onCreate runs, or if the config holds no theme.
     */
    @JvmField protected var themeModel: ThemeModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeModel = cbreConfig.themeModel
    }

    /**
     * Call after the layout is set. With no mainLayout view or no theme nothing changes; the
     * colour is set only if present, but applyTheme always runs.
     */
    protected fun setMainLayoutBackground() {
        findViewById<CoordinatorLayout?>(R.id.mainLayout)
            ?.apply { themeModel?.let { model ->
                model.backgroundColor?.let { setBackgroundColor(it) }
                applyTheme(model)
            }
        }
    }
}
