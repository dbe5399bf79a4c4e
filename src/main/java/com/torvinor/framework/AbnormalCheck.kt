package com.torvinor.framework

import android.os.Build
import java.io.File

/**
 * The environment gate before the SDK's init: a rooted device (a test-keys build or an su binary)
 * or a hooking framework in the process is abnormal. Checked anew at each read.
 */
object AbnormalCheck {

    enum class AbnormalCode { NORMAL, ROOT, HOOK }

    class CheckResult(val code: AbnormalCode, val msg: String)

    private val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/vendor/bin/su")

    private val hookClasses = listOf("de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS")

    val checkResult: CheckResult
        get() = when {
            // Root is tested first, so a rooted device with a hooking framework reports ROOT.
            // Build.TAGS can be null, hence the == true.
            Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() } ->
                CheckResult(AbnormalCode.ROOT, "the device is rooted")
            hookClasses.any { loadable(it) } -> CheckResult(AbnormalCode.HOOK, "a hooking framework is loaded")
            else -> CheckResult(AbnormalCode.NORMAL, "")
        }

    private fun loadable(name: String): Boolean = try {
        // With false the class is only looked up; its static initializer does not run.
        Class.forName(name, false, ClassLoader.getSystemClassLoader())
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
