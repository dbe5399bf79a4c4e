package com.torvinor.module.platform.utils

import com.torvinor.support.base.BaseInfo

/**
 * A name with no text comes back unchanged, as BaseInfo.getString does.
 */
object PlatformTools {
    /** The platform's text of that name. */
    @JvmStatic
    fun getString(name: String): String = BaseInfo.getInstance().getString(name)
}
