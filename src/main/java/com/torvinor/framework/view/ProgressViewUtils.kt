package com.torvinor.framework.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.landaRen.support.view.LoadingLayout

/**
 * The loading view over the game's activity.
 */
object ProgressViewUtils {

    /** Hides every loading view in the activity's window. */
    fun hide(activity: Activity?) {
        // View changes must run on the UI thread; a null activity does nothing.
        activity?.runOnUiThread { hideIn(activity.window.decorView) }
    }

    private fun hideIn(view: View) {
        if (view is LoadingLayout) view.visibility = View.GONE
        // Recursion reaches loading views nested at any depth.
        if (view is ViewGroup) (0 until view.childCount).forEach { hideIn(view.getChildAt(it)) }
    }
}
