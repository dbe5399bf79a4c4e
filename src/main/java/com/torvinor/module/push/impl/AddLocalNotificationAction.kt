/*
 * Builds a JPush local notification from a JSON parameter text and schedules it, or only logs a
 * warning when "notification_id" or "time" is absent. JPushPush.addLocalNotification creates this
 * action and runs it at once. The action parses with JPushPush.json2Map and reads
 * JPushPush.context, so JPushPush.init must run first.
 */
package com.torvinor.module.push.impl

import android.text.TextUtils

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushLocalNotification

import com.torvinor.framework.utils.ComboLog

import org.json.JSONObject

class AddLocalNotificationAction(private val params: String) :
    () -> Unit {

    override fun invoke() {
        val paramObj = JPushPush.json2Map(params)
        // Only key presence is checked: a JSON null still passes, is interpolated as the text
        // "null", and getLongSafe turns that into 0.
        if (paramObj.keys.contains("notification_id") && paramObj.keys.contains("time")) {
            val notification = JPushLocalNotification()
            notification.builderId = 1
            // A missing content or title is interpolated as the literal text "null", not left
            // empty.
            notification.content = "${paramObj["content"]}"
            notification.title = "${paramObj["title"]}"
            notification.notificationId = JPushPush.getLongSafe("${paramObj["notification_id"]}")
            // time 以秒为单位，转换为毫秒
            notification.broadcastTime =
                JPushPush.getLongSafe("${paramObj["time"]}") * 1000
            // A missing or empty "ext" yields "{}".
            notification.extras = if (!TextUtils.isEmpty(paramObj["ext"]?.toString())) {
                val extras = JSONObject()
                extras.put("mihoyo_ext", "${paramObj["ext"]}")
                extras.put("local_tag", true)
                extras.toString()
            } else {
                "{}"
            }
            JPushInterface.addLocalNotification(JPushPush.context, notification)
        } else {
            ComboLog.w("notification id is null or time is null")
        }
    }
}
