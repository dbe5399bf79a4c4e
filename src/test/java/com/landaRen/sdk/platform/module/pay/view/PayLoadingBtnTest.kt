/*
 * Checks that PayLoadingBtn starts in its pay state. It then checks that showLoading switches the
 * label to " Paying ", shows the spinner and blocks clicks, and that showPay restores the label,
 * hides the spinner and allows clicks again.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.view.View
import com.torvinor.host.SdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PayLoadingBtnTest : SdkTest() {

    @Test
    fun loadingSpinsAndBlocksClicksUntilPayShowsAgain() {
        val button = PayLoadingBtn(gameActivity())
        // Both labels carry a space on each side.
        assertEquals(" Pay now ", button.tvNotice.text.toString())
        assertEquals(View.GONE, button.ivLoading.visibility)
        button.showLoading()
        assertEquals(" Paying ", button.tvNotice.text.toString())
        assertEquals(View.VISIBLE, button.ivLoading.visibility)
        assertFalse(button.isClickable)
        button.showPay()
        assertEquals(" Pay now ", button.tvNotice.text.toString())
        assertEquals(View.GONE, button.ivLoading.visibility)
        assertTrue(button.isClickable)
    }
}
