package com.dalteza.fusionapplication.utility

import android.content.Context
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import com.dalteza.fusionapplication.common.base.CbreApplication
import com.dalteza.fusionapplication.common.base.SessionCache

// The plain-function forms the form-field views import from this package.

fun dpToPx(dp: Float, context: Context): Float = UiUtils.dpToPx(dp, context)

/** The app's session config (building data, theme, user). */
fun getCbreConfig(context: Context): SessionCache = (context.applicationContext as CbreApplication).cbreConfig

/** Lets the view take touches up to extraPx beyond each of its edges, through its parent. */
fun expandTouchArea(view: View, extraPx: Float) {
    val parent = view.parent as? View ?: return
    parent.post {
        val bounds = Rect()
        view.getHitRect(bounds)
        val extra = extraPx.toInt()
        bounds.inset(-extra, -extra)
        parent.touchDelegate = TouchDelegate(bounds, view)
    }
}
