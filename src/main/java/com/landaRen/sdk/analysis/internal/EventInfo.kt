package com.landaRen.sdk.analysis.internal

/**
 * Gson shape of an event's own part (event_info of UploadContent).
 */
class EventInfo
