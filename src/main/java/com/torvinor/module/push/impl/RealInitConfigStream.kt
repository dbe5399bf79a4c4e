/*
 * Lets the agconnect SDK pull its configuration on demand through LazyInputStream; each get call
 * opens the asset anew, and an IOException is logged rather than thrown.
 */
package com.torvinor.module.push.impl

import android.content.Context

import com.torvinor.framework.utils.ComboLog
import com.huawei.agconnect.config.LazyInputStream

import java.io.IOException
import java.io.InputStream

/**
 * 从 assets 读取华为 agconnect 配置，文件不存在时返回 null
 */
internal class RealInitConfigStream(context: Context) : LazyInputStream(context) {
    override fun get(context: Context): InputStream? {
        var stream: InputStream? = null
        try {
            stream = context.assets.open("agconnect-services.json")
        } catch (e: IOException) {
            ComboLog.i("huawei assets not exist")
        }
        return stream
    }
}
