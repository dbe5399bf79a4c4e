/*
 * Checks how OAIDHelper records the device's OAID. initOn sets or clears the
 * MdidSdkHelper.DEVICE_OAID system property, registers a listener that records each result as
 * "stage code", runs init and returns what was heard. A stored OAID outlives a later failed init,
 * while a failure with nothing stored makes getOAID answer "error_" plus the code.
 */
package com.landaren.aerial.cn

import com.bun.miitmdid.core.MdidSdkHelper
import com.torvinor.host.SdkTest
import com.torvinor.openapi.ComboApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class OAIDHelperTest : SdkTest() {

    private val heard = mutableListOf<String>()

    private fun initOn(deviceOaid: String?): List<String> {
        // A null id clears the property, the no-SDK case that ends at INIT with
        // REFLECT_INIT_ERROR_OTHER; an empty string stays set and reaches INIT_END with
        // REFLECT_INIT_ERROR_ID_EMPTY.
        if (deviceOaid == null) System.clearProperty(MdidSdkHelper.DEVICE_OAID)
        else System.setProperty(MdidSdkHelper.DEVICE_OAID, deviceOaid)
        // Cleared first so that the returned copy holds only this init's results.
        heard.clear()
        OAIDHelper.registerListener(object : IOAIDHelperListener {
            override fun onResult(stage: OAIDStage, code: Int, msg: String) {
                heard.add("$stage $code")
            }
        })
        OAIDHelper.init(ComboApplication.getContext())
        return heard.toList()
    }

    @After
    fun noOaidSdk() {
        System.clearProperty(MdidSdkHelper.DEVICE_OAID)
    }

    @Test
    fun theDevicesOaidIsStoredAndOutlivesALaterFailure() {
        assertEquals(listOf("INIT_END $GET_OAID_SUCCEED_CODE"), initOn("6c1e2f0a-0001"))
        assertEquals("6c1e2f0a-0001", OAIDHelper.getOAID())
        assertEquals(listOf("INIT $REFLECT_INIT_ERROR_OTHER"), initOn(null))
        assertEquals("6c1e2f0a-0001", OAIDHelper.getOAID())
    }

    @Test
    fun withoutTheSdkOrWithAnEmptyIdGetOaidAnswersTheErrorCode() {
        assertEquals(listOf("INIT $REFLECT_INIT_ERROR_OTHER"), initOn(null))
        assertEquals("error_$REFLECT_INIT_ERROR_OTHER", OAIDHelper.getOAID())
        assertEquals(listOf("INIT_END $REFLECT_INIT_ERROR_ID_EMPTY"), initOn(""))
        assertEquals("error_$REFLECT_INIT_ERROR_ID_EMPTY", OAIDHelper.getOAID())
    }
}
