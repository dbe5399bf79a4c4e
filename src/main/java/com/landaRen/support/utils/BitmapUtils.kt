package com.landaRen.support.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.File

object BitmapUtils {

    /**
     * Writes the image that a base64 text (bare, or a data URI "data:image/png;base64,…") holds
     * to path; false when the text is no base64 or the file can't be written.
     */
    @JvmStatic
    fun decoderBase64File(base64: String, path: String): Boolean = try {
        val file = File(path)
        // Creates missing folders. An existing file at path is overwritten.
        file.parentFile?.mkdirs()
        file.writeBytes(decode(base64))
        true
    } catch (e: Exception) {
        LogUtils.w("base64 to file $path failed", e)
        false
    }

    /**
     * The image that a base64 text holds; null when it holds none.
     */
    @JvmStatic
    fun base64String2Bitmap(base64: String): Bitmap? = try {
        // Text that is not base64 throws IllegalArgumentException and gives null. Bytes that are
        // no image make decodeByteArray return null.
        decode(base64).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun decode(base64: String): ByteArray =
        Base64.decode(if (base64.startsWith("data:")) base64.substringAfter(',') else base64, Base64.DEFAULT)
}
