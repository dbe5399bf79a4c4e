/*
 * Creates QR codes with CodeCreator and decodes them with ZXing's QRCodeReader to check that the
 * text survives, both with and without a centred logo. Empty text yields null instead of a bitmap.
 * Native graphics mode gives the bitmaps real pixels to read.
 */
package com.torvinor.module.platform.zxing.encode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.torvinor.host.SdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE mode makes Robolectric actually render into bitmaps, so getPixel and getPixels return
 * drawn colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CodeCreatorTest : SdkTest() {

    /**
     * Copies the ARGB pixels into a luminance source. PURE_BARCODE tells the reader the image
     * holds nothing but an unrotated code.
     */
    private fun read(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun qrCodeReadsBackWithAndWithoutALogo() {
        val text = "https://example.com/pair?code=42"
        assertEquals(text, read(CodeCreator.createQRCode(text, 240, 240, null)))
        val logo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val withLogo = CodeCreator.createQRCode(text, 240, 240, logo)
        // The logo, scaled to a fifth of the side, sits in the centre over the code.
        assertEquals(Color.RED, withLogo.getPixel(120, 120))
        // The logo covers the centre of the code, yet the full text still reads back.
        assertEquals(text, read(withLogo))
        assertNull(CodeCreator.createQRCode("", 240, 240, null))
    }
}
