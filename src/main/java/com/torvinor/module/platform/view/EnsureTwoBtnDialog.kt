/*
 * Shows a confirmation dialog whose whole content is an EnsureTwoBtnLayout. Taps on the layout's
 * buttons reach leftCallback and rightCallback, and a back press reaches cancelCallback. These
 * callbacks can be assigned after construction, because the layout calls them only when a button
 * is tapped.
 */
package com.torvinor.module.platform.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.ViewGroup
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.utils.WindowUtils
import com.landaRen.sdk.webview.common.utils.ScreenUtils

class EnsureTwoBtnDialog(activity: Activity?, notice: String, leftBtn: String = PlatformTools.getString("combo_platform_cancel"), rightBtn: String = PlatformTools.getString("combo_platform_ensure"), private val canBackCancel:Boolean = false) : android.app.AlertDialog(activity) {

    var mLayout: EnsureTwoBtnLayout = EnsureTwoBtnLayout(activity?.applicationContext, notice, leftBtn, rightBtn)

    var leftCallback : () -> Unit = {}
    var rightCallback : () -> Unit = {}

    var cancelCallback : () -> Unit = {}

    init {
        // These wrappers look up the dialog's property on each tap, so replacing leftCallback or
        // rightCallback later still takes effect.
        mLayout.leftCallback = {leftCallback()}
        mLayout.rightCallback = {rightCallback()}

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(mLayout)

        // Touching outside never dismisses the dialog; only back can cancel it, and only when
        // canBackCancel is true.
        if (canBackCancel) {
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        } else {
            setCancelable(false)
        }

        WindowUtils.onWindowCreate(window!!)

        // The window is 650 design units wide, which holds the 580-unit card that the layout
        // centres.
        window!!.setLayout(getPx(650), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

   override fun onBackPressed() {
        super.onBackPressed()
       // This runs after super.onBackPressed on every back press, whatever canBackCancel is set
       // to.
       cancelCallback()
   }

    private fun getPx(size: Int): Int {
        return ScreenUtils.getDesignPx(context, size)
    }
}
