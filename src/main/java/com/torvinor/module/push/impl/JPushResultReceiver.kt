package com.torvinor.module.push.impl

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives JPush's alias and tag results (declared in the manifest) and answers the game's call
 * that each result's sequence belongs to.
 */
class JPushResultReceiver : JPushMessageReceiver() {

    /**
     * Each result goes back through JPushPush.answer, with only the fields of that kind of
     * operation.
     */
    override fun onAliasOperatorResult(context: Context, message: JPushMessage) =
        JPushPush.answer(message, JSONObject().put("alias", message.alias))

    override fun onTagOperatorResult(context: Context, message: JPushMessage) =
        JPushPush.answer(message, JSONObject().put("tags", JSONArray(message.tags)))

    override fun onCheckTagOperatorResult(context: Context, message: JPushMessage) =
        JPushPush.answer(message, JSONObject().put("tag", message.checkTag).put("bind", message.tagCheckStateResult))
}
