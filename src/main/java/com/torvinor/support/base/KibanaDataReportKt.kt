/*
 * Defines shared settings for the log upload code: four base URLs for the log service, the
 * application context set by init, and two date formats fixed to GMT.
 */
@file:JvmName("KibanaDataReportKt")

package com.torvinor.support.base

import android.content.Context
import java.text.SimpleDateFormat
import java.util.TimeZone

const val KIBANA_CHINA = "https://api.sdk-log.example/"

const val KIBANA_DEV = "https://dev-api.sdk-log.example/"

const val KIBANA_OS = "https://api-global.sdk-log.example/"

const val KIBANA_DEV_OS = "https://dev-api-global.sdk-log.example/"


/**
 * KibanaDataReport.init assigns this, and it must run before anything reads it, or the read
 * throws.
 */
lateinit var applicationContext: Context

val timestampDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
    timeZone = TimeZone.getTimeZone("GMT")
}

val recordLogTimeDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").apply {
    timeZone = TimeZone.getTimeZone("GMT")
}
