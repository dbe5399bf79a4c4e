package com.landaRen.sdk.platform.common.utils

import com.torvinor.support.base.BaseInfo

object MDKTools {
    /** The platform's text of that name. */
    @JvmStatic
    fun getString(name: String): String = BaseInfo.getInstance().getString(name)
}
