/*
 * Gson model of one stored analytics upload; each property maps to a snake_case JSON key and is
 * marked @Expose for serialization.
 */
package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadContent {
    @SerializedName("common_info")
    @Expose
    var commonInfo: CommonInfo? = null

    @SerializedName("event_info")
    @Expose
    var eventInfo: EventInfo? = null

    @SerializedName("page_info")
    @Expose
    val pageInfo: Void? = null

}
