/*
 * Runs a runtime-permission request for one permission at a time. On API 23 and above it first
 * shows an explanation dialog and then asks the system for the permission. If the user denies it
 * and the system will no longer show a rationale, it offers to open the app's settings page.
 * Pending requests are held in a shared map keyed by request code, so the host activity must
 * forward its onRequestPermissionsResult and onActivityResult calls using that same code.
 * onSuccess and onFailure each run the callback and then drop the map entry, so any later result
 * for that code is ignored.
 */
package com.torvinor.support.base.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.view.OneButtonDialog
import com.torvinor.support.base.view.OneButtonDialogView
import com.torvinor.support.base.view.TwoButtonDialog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class PermissionUtils {
    companion object {
        /**
         * A second request that uses the same requestCode overwrites the earlier entry, so only
         * the newer callback can be reached.
         */
        private val map: ConcurrentMap<Int, RequestPermissionParam> = ConcurrentHashMap()

        fun requestPermission(activity: Activity?, param: RequestPermissionParam?) {
            // Below API 23, permissions are granted at install time, so success is reported at
            // once and no dialog is shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  // < 6.0
                param?.callback?.onSuccess()
                return
            }

            if (activity == null || param?.permission == null) {
                param?.callback?.onFailure()
                return
            }

            // If the permission is already granted, the callback fires without storing the param
            // or showing any dialog.
            if (checkSelfPermission(activity, param.permission)) {
                param.callback?.onSuccess()
                return
            }

            // The param is stored before the dialog appears because the cancel listener and the
            // later result handlers look it up by request code.
            map[param.requestCode] = param

            // The dialog is declared as a nullable var first so that the listener, which is built
            // inside the constructor call, can refer to it and dismiss it.
            var dialog: OneButtonDialog? = null
            dialog = OneButtonDialog(activity, object : OneButtonDialogView.OnClickListener {
                override fun onClick() {
                    dialog?.dismiss()

                    requestSelfPermissions(activity, arrayListOf(param.permission), param.requestCode)
                }
            }, param.tipsUIParam?.tipsText, param.tipsUIParam?.buttonText)
            // Cancelling the dialog, for example with back, ends the request as a failure. The
            // button path only dismisses the dialog and goes on to the system prompt.
            dialog.setOnCancelListener {
                onFailure(param.requestCode)
            }
            dialog.show()
        }

        fun checkSelfPermission(activity: Activity?, permission: String?): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  // < 6.0
                return true
            }

            if (activity == null || permission == null) {
                return false
            }

            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }

        fun requestSelfPermissions(activity: Activity?, permissions: List<String?>?, requestCode:Int) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  // < 6.0
                return
            }

            if (activity == null || permissions == null || permissions.isEmpty()) return

            activity.requestPermissions(permissions.toTypedArray(), requestCode)
        }

        fun onRequestPermissionsResult(activity: Activity?, requestCode: Int, permissions: Array<out String>?,
                                       grantResults: IntArray?) {
            // Request codes that requestPermission did not store are ignored, so the host can pass
            // every result through this method.
            map[requestCode] ?: return

            if (grantResults == null || permissions == null || permissions.isEmpty() || activity == null) {
                onFailure(requestCode)
                return
            }

            // Only the first entry is checked, because requestPermission asks for a single
            // permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onSuccess(requestCode)
            } else {
                // A rationale of false right after a denial means the system will not prompt
                // again, so the only remaining route is the settings page.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    gotoSetting(activity, requestCode)
                } else {
                    onFailure(requestCode)
                }
            }
        }

        fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
            map[requestCode] ?: return

            // The settings screen returns no useful result, so the stored permission string is
            // checked again instead of reading resultCode or data.
            if (activity != null && checkSelfPermission(activity, map[requestCode]?.permission)) {
                onSuccess(requestCode)
            } else {
                onFailure(requestCode)
            }
        }

        /**
         * The entry stays in the map here, so the dialog texts can be read from it and
         * onActivityResult can finish the request later.
         */
        private fun gotoSetting(activity: Activity, requestCode: Int) {
            map[requestCode] ?: return

            var dialog: TwoButtonDialog? = null
            // The left button gives up. The right button opens the app's details page with the
            // same requestCode, so onActivityResult receives the return.
            dialog = TwoButtonDialog(activity, object : TwoButtonDialog.OnClickListener{
                override fun onLeftButtonClick() {
                    onFailure(requestCode)
                    dialog?.dismiss()
                }

                override fun onRightButtonClick() {
                    //请求 跳转 到设置权限页面 的请求码
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.data = Uri.fromParts("package", activity.packageName, null)
                    activity.startActivityForResult(intent, requestCode)

                    dialog?.dismiss()
                }
            }, map[requestCode]?.gotoSettingUIParam?.titleText,
                map[requestCode]?.gotoSettingUIParam?.tipsText,
                map[requestCode]?.gotoSettingUIParam?.cancelButtonText,
                map[requestCode]?.gotoSettingUIParam?.confirmButtonText)
            // Touching outside the dialog does not close it, but back still cancels it, which
            // counts as a failure.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(true)
            dialog.setOnCancelListener {
                onFailure(requestCode)
            }
            dialog.show()
        }

        /**
         * The callback runs first and the entry is removed after it, so the callback still sees
         * the request as pending.
         */
        private fun onSuccess(requestCode: Int) {
            map[requestCode]?.callback?.onSuccess()
            map.remove(requestCode)
        }

        /**
         * This is internal, so other code in the module can end a pending request as failed.
         */
        internal fun onFailure(requestCode: Int) {
            map[requestCode]?.callback?.onFailure()
            map.remove(requestCode)
        }
    }

    class RequestPermissionParam(
        var requestCode: Int,
        var permission: String?,
        var callback: RequestPermissionResultCallback?,
        var tipsUIParam: TipsUIParam?,
        var gotoSettingUIParam: GotoSettingUIParam?
    )

    class GotoSettingUIParam(
        var titleText: String?,
        var tipsText: String?,
        var cancelButtonText: String?,
        var confirmButtonText: String?
    ) {
        /**
         * The two-argument form fills both button texts from BaseInfo strings. The four-argument
         * form takes one custom text, and isCancelButton decides whether that text goes on the
         * cancel button or the confirm button; the other button gets its default text.
         */
        constructor(titleText: String?, tipsText: String?) : this(titleText, tipsText,
            BaseInfo.getInstance().getString("file_upload_setting_cancel"),
            BaseInfo.getInstance().getString("file_upload_setting_confirm"))

        /**
         * @param isCancelButton 决定buttonText是取消按钮文案还是确认按钮文案
         */
        constructor(titleText: String?, tipsText: String?, buttonText: String?, isCancelButton: Boolean) : this(titleText, tipsText,
            if (isCancelButton) buttonText else BaseInfo.getInstance().getString("file_upload_setting_cancel"),
            if (isCancelButton) BaseInfo.getInstance().getString("file_upload_setting_confirm") else buttonText)
    }

    class TipsUIParam @JvmOverloads constructor(
        var tipsText: String?,
        var buttonText: String? = BaseInfo.getInstance().getString("tips_button_confirm")
    )

    /**
     * For one request, the callback receives either onSuccess or onFailure.
     */
    interface RequestPermissionResultCallback {
        fun onSuccess()
        fun onFailure()
    }
}
