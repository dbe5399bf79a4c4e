package com.landaRen.sdk.analysis.internal

/**
 * Gson shape of an event's common part (common_info of UploadContent).
 */
class CommonInfo
