package com.landaren.aerial.core

/** Stand-in (attribution core): the app's id with the attribution service. */
class SDKParam(val appId: String)
