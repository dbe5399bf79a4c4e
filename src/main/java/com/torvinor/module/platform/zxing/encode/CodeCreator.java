/*
 * Renders a text string as a QR code bitmap of the requested size, optionally drawing a logo over
 * its centre. The logo is first scaled so it fits within one fifth of the width and height. Each
 * output pixel then comes from the logo where the logo is not fully transparent, and from the
 * ZXing bit matrix as black or white everywhere else. Encoding uses UTF-8, error correction level
 * H (the highest ZXing offers) and no quiet-zone margin. Returns null for empty text or when ZXing
 * throws a WriterException.
 */
package com.torvinor.module.platform.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class CodeCreator {

    public static Bitmap createQRCode(String url, int widthPix, int heightPix, Bitmap logo) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Bitmap logoBm = null;
        // With no logo these centre values are unused, because logoWidth and logoHeight stay 0 and
        // the logo test never passes.
        int x = widthPix/2;
        int y = heightPix/2;

        if (logo != null) {
            Matrix matrix = new Matrix();
            // Multiplying by 1.0f forces float division; with pure int division a logo wider than
            // a fifth of the code would give 0. Example: widthPix 500 and a logo 200 wide gives sx
            // = 500/5/200 = 0.5.
            float sx = 1.0f * widthPix / 5 / logo.getWidth();
            float sy = 1.0f * heightPix / 5 / logo.getHeight();
            // Taking the smaller factor keeps the aspect ratio and keeps both sides within a
            // fifth. Example: sx 0.5 and sy 1.0 turn a 200x100 logo into 100x50.
            float scale = Math.min(sx, sy);
            matrix.postScale(scale, scale);
            logoBm = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
        }

        int logoWidth = 0;
        int logoHeight = 0;

        if (logoBm != null) {
            logoWidth = logoBm.getWidth();
            logoHeight = logoBm.getHeight();
            // Top-left corner that centres the scaled logo. Example: width 500 and logo 100 give x
            // = 200, so the logo covers columns 200 to 299.
            x = (widthPix - logoWidth)/2;
            y = (heightPix - logoHeight)/2;
        }
        Hashtable hints = new Hashtable();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            // The matrix is scaled to widthPix by heightPix, and get(j, i) takes the column first
            // and then the row.
            BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Row-major ARGB buffer: pixel (column j, row i) lives at i*widthPix + j.
            int[] pixels = new int[widthPix*heightPix];
            for(int i = 0; i < heightPix; i++) {
                for(int j = 0; j < widthPix; j++) {
                    // Without a logo, logoWidth and logoHeight are 0, so this test fails and
                    // logoBm is never read.
                    if (j >= x && j < x + logoWidth && i >= y && i < y + logoHeight) {
                        int logoPixel = logoBm.getPixel(j-x, i-y);
                        // Only pixels equal to Color.TRANSPARENT (0) let the code show through.
                        // Partly transparent logo pixels are copied as they are, alpha included.
                        if (logoPixel == Color.TRANSPARENT) {
                            if (matrix.get(j, i)) {
                                pixels[i*widthPix +j] = Color.BLACK;
                            } else {
                                pixels[i*widthPix +j] = Color.WHITE;
                            }
                        } else {
                            pixels[i*widthPix +j] = logoPixel;
                        }
                    } else {
                        if (matrix.get(j, i)) {
                            pixels[i*widthPix +j] = Color.BLACK;
                        } else {
                            pixels[i*widthPix +j] = Color.WHITE;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            // The error is printed and the method falls through to return null.
            System.out.print(e);
        }
        return null;
    }
}
