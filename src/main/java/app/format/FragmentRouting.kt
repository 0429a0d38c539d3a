@file:JvmName("ImageLoader")
@file:JvmMultifileClass

package app.format

import android.view.View
import com.dalteza.fusionapplication.utility.FragmentRouter

/** The activity that routes to the features, when the view sits in one. */
fun findFragmentRouter(view: View): FragmentRouter? = view.context.findActivity() as? FragmentRouter

fun getFragmentRouter(view: View): FragmentRouter? = findFragmentRouter(view)
