package com.torvinor.support.base.utils

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts what the SDK keeps on the device: AES/CBC with the SDK's internal key and a random IV
 * in front of the cipher text, Base64 without line breaks.
 */
object AESUtils {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    /**
     * The key text is 16 bytes, so this is AES-128; the same key must read back what was stored.
     */
    private val key = SecretKeySpec("combo.local.data".toByteArray(), "AES")

    fun encrypt(text: String): String {
        // A fresh IV per call encrypts the same text differently each time; decrypt takes it from
        // the first 16 bytes.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Throws when text was not made by encrypt.
     */
    fun decrypt(text: String): String {
        // Input shorter than 16 bytes after decoding throws below, as does bad padding.
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data.copyOfRange(0, 16)))
        // Everything after the 16-byte IV is cipher text; both directions use UTF-8.
        return String(cipher.doFinal(data, 16, data.size - 16))
    }
}
