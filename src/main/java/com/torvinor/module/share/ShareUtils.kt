/*
 * Tells whether at least one of the given app packages is installed, using the package manager of
 * the application context.
 */
package com.torvinor.module.share

import android.content.pm.PackageManager
import com.torvinor.openapi.ComboApplication

object ShareUtils {

    /**
     * Whether any of these apps (by package) is installed.
     */
    fun isValidClient(pkgs: Array<String>): Boolean {
        val packageManager = ComboApplication.getContext().packageManager
        // This stops at the first package that is found, and an empty array yields false.
        return pkgs.any {
            try {
                packageManager.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
