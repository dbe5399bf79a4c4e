package com.landaRen.support.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object ImageUtils {

    /**
     * The format of the image file at path, read from its content: PNG, WEBP, else JPEG.
     */
    @JvmStatic
    fun getFormat(path: String): Bitmap.CompressFormat {
        // Reads the header only: nothing is allocated, decode returns null, and outMimeType is set
        // when the header can be read.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(path, options)
        // An unreadable file, or any other type such as GIF, gives JPEG.
        return when (options.outMimeType) {
            "image/png" -> Bitmap.CompressFormat.PNG
            "image/webp" -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    /**
     * Writes the image at src to dst in its format at this quality (0 to 100); false when src
     * holds no image or dst can't be written.
     */
    @JvmStatic
    fun compressByQuality(src: String, dst: String, quality: Int): Boolean {
        val bitmap = decode(src) ?: return false
        // src is opened twice: once to decode it and once to read its format.
        return write(bitmap, getFormat(src), quality, dst)
    }

    /**
     * Writes the image at src to dst in its format, its width and height scaled by ratio; false
     * when src holds no image or dst can't be written.
     */
    @JvmStatic
    fun compressByResolution(src: String, dst: String, ratio: Double): Boolean {
        val bitmap = decode(src) ?: return false
        // Each side is at least 1 px. For example, a 3 px side at ratio 0.2 gives 0.6, which
        // becomes 1.
        val width = (bitmap.width * ratio).toInt().coerceAtLeast(1)
        val height = (bitmap.height * ratio).toInt().coerceAtLeast(1)
        // The scaled image is written at quality 100. PNG ignores quality anyway.
        return write(Bitmap.createScaledBitmap(bitmap, width, height, true), getFormat(src), 100, dst)
    }

    private fun decode(path: String, options: BitmapFactory.Options? = null): Bitmap? = try {
        File(path).inputStream().use { BitmapFactory.decodeStream(it, null, options) }
    } catch (e: java.io.IOException) {
        null
    }

    private fun write(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, dst: String): Boolean = try {
        // compress returns false when it fails without throwing.
        File(dst).outputStream().use { bitmap.compress(format, quality, it) }
    } catch (e: java.io.IOException) {
        LogUtils.w("writing image $dst failed", e)
        false
    }
}
