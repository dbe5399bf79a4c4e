/*
 * Shows a ConfirmLayout as the whole screen of a full-screen activity without an action bar,
 * setting the theme before the view is set.
 */
package com.torvinor.support.base

import android.os.Bundle
import com.torvinor.support.base.view.ConfirmLayout

class ConfirmActivity: BaseUIEventActivity() {

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        super.onCreateSafe(savedInstanceState)
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        setContentView(ConfirmLayout(this))
    }
}
