/*
 * Supplies a collected value named lib_version; doCollect always returns one fixed version string
 * and never reads the context.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece

/**
 * 获取sdk当前使用中的版本号
 */
class LibVersionPiece : CollectPiece {
    override val name: String
        get() = "lib_version"

    override fun doCollect(context: Context): String {
        return "0.1.6.7"
    }
}
