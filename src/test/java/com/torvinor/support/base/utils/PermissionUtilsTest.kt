/*
 * Runs PermissionUtils.requestPermission for the camera on the game activity and plays the
 * activity's part by calling onRequestPermissionsResult and onActivityResult by hand. Each
 * request's code labels its callback, which adds "success N" or "failure N" to answers, so one
 * list shows which requests settled, how they settled and in what order.
 */
package com.torvinor.support.base.utils

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import com.torvinor.host.SdkTest
import com.torvinor.host.content
import com.torvinor.host.latestDialog
import com.torvinor.host.shownTexts
import com.torvinor.host.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PermissionUtilsTest : SdkTest() {

    private lateinit var game: Activity
    private val answers = mutableListOf<String>()

    @Before
    fun openGame() {
        game = gameActivity()
    }

    /**
     * The tip dialog shows the first text with a "Next" button; the settings dialog shows its
     * message with Cancel and Settings.
     */
    private fun request(code: Int) = PermissionUtils.requestPermission(
        game, PermissionUtils.RequestPermissionParam(code, CAMERA, object : PermissionUtils.RequestPermissionResultCallback {
            override fun onSuccess() { answers.add("success $code") }
            override fun onFailure() { answers.add("failure $code") }
        }, PermissionUtils.TipsUIParam("The camera scans codes.", "Next"),
            PermissionUtils.GotoSettingUIParam("", "Allow the camera in Settings."))
    )

    /** Shows the tip, goes on to the system's request, and gives the system's answer. */
    private fun askAndAnswer(code: Int, result: Int) {
        request(code)
        val tip = latestDialog()
        assertEquals(listOf("The camera scans codes.", "Next"), tip.content().shownTexts())
        tip.content().withText("Next").performClick()
        // The tip is dismissed before the system request starts.
        assertFalse(tip.isShowing)
        assertEquals(code, shadowOf(game).lastRequestedPermission.requestCode)
        PermissionUtils.onRequestPermissionsResult(game, code, arrayOf(CAMERA), intArrayOf(result))
    }

    @Test
    fun grantedAfterTheTipAndTheSystemRequest() {
        askAndAnswer(1, PERMISSION_GRANTED)
        // A second answer for the settled request is ignored.
        PermissionUtils.onRequestPermissionsResult(game, 1, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        assertEquals(listOf("success 1"), answers)
    }

    @Test
    fun grantedAlreadyNeedsNoTip() {
        // With the permission already held, success is given at once, with no tip to click.
        shadowOf(game.application).grantPermissions(CAMERA)
        request(2)
        assertEquals(listOf("success 2"), answers)
    }

    @Test
    fun deniedOnceFails() {
        // With the rationale allowed, a denial is a plain refusal and fails straight away; in the
        // next test the same denial without the rationale opens the settings dialog instead.
        shadowOf(game.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        askAndAnswer(3, PERMISSION_DENIED)
        assertEquals(listOf("failure 3"), answers)
    }

    @Test
    fun deniedForGoodLeadsToSettingsAndIsCheckedOnReturn() {
        askAndAnswer(4, PERMISSION_DENIED)
        val settings = latestDialog()
        assertEquals(listOf("Allow the camera in Settings.", "Cancel", "Settings"), settings.content().shownTexts())
        settings.content().withText("Settings").performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).nextStartedActivityForResult.intent.action)
        shadowOf(game.application).grantPermissions(CAMERA)
        // On return from Settings the permission itself is checked, not the result code:
        // RESULT_CANCELED still yields success 4 because the camera is now granted.
        PermissionUtils.onActivityResult(game, 4, Activity.RESULT_CANCELED, null)

        shadowOf(game.application).denyPermissions(CAMERA)
        // After the grant is revoked, a new request is denied again, and Cancel on the settings
        // dialog fails it.
        askAndAnswer(5, PERMISSION_DENIED)
        latestDialog().content().withText("Cancel").performClick()
        idle()
        assertEquals(listOf("success 4", "failure 5"), answers)
    }

    @Test
    fun cancellingTheTipFails() {
        request(6)
        // Cancelling the tip dialog, and not only clicking its button, settles the request as a
        // failure.
        latestDialog().cancel()
        idle()
        assertEquals(listOf("failure 6"), answers)
    }
}
