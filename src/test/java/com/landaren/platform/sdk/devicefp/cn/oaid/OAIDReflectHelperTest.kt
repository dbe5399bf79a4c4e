/*
 * Runs OAIDReflectHelper through init, listener registration and fetch in that order. It expects
 * exactly one result, stage INIT with code 1001004, and all three ids read as "error_" followed by
 * that code. An OAID saved afterwards through OAIDSPUtils is what the next getOAID returns.
 */
package com.landaren.platform.sdk.devicefp.cn.oaid

import com.landaren.aerial.cn.OAIDStage
import com.landaren.platform.sdk.devicefp.cn.utils.OAIDSPUtils
import com.torvinor.host.SdkTest
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.assertEquals
import org.junit.Test

class OAIDReflectHelperTest : SdkTest() {

    @Test
    fun absentSdkAnswersTheReflectionErrorUnlessAnIdWasSaved() {
        val results = mutableListOf<String>()
        OAIDReflectHelper.init(ComboApplication.getContext())
        OAIDReflectHelper.registerListener(object : IOAIDHelperListener {
            override fun onResult(stage: OAIDStage, code: Int, msg: String?) {
                results.add("$stage $code")
            }
        })
        OAIDReflectHelper.fetchOAID()
        assertEquals(listOf("INIT 1001004"), results)
        val ids = "${OAIDReflectHelper.getOAID()} ${OAIDReflectHelper.getVAID()} ${OAIDReflectHelper.getAAID()}"
        assertEquals("error_1001004 error_1001004 error_1001004", ids)

        OAIDSPUtils.saveOAID(ComboApplication.getContext(), "saved-oaid")
        // The saved value wins over the error string, while the VAID and AAID reads are left as
        // they were.
        assertEquals("saved-oaid", OAIDReflectHelper.getOAID())
    }
}
