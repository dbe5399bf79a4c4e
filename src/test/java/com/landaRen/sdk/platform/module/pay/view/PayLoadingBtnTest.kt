package com.landaRen.sdk.platform.module.pay.view

import android.view.View
import com.torvinor.host.SdkTest
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PayLoadingBtnTest : SdkTest() {

    @Test
    fun loadingSpinsAndBlocksClicksUntilPayShowsAgain() {
        val button = PayLoadingBtn(Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get())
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
