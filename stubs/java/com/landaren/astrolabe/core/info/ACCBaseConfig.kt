package com.landaren.astrolabe.core.info

/** Stand-in (the APM core, not served here): a plugin's settings from the APM server; none here. */
open class ACCBaseConfig
