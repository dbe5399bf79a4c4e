package com.landaren.combo.upload

/**
 * The bytes of a buffer upload, as the engine hands them to UploaderInvoke.uploadBuffer.
 */
class ByteWrapper(@JvmField var data: ByteArray)
