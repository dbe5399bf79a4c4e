package com.torvinor.support.base

/**
 * Asset paths of the SDK's common images.
 */
object Icon {
    /** A bare file name is one of sdk/image/common/; a path is kept. */
    fun getIcon(name: String): String = if (name.contains('/')) name else "sdk/image/common/$name"
}
