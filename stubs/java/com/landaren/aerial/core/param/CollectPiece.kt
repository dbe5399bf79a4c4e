package com.landaren.aerial.core.param

import android.content.Context

/** Stand-in (attribution core): one value the SDK collects from the device for its reports. */
interface CollectPiece {
    val name: String

    fun doCollect(context: Context): String
}
