package com.landaren.combo.upload

import com.landaren.combo.upload.cn.OSSUploader

/**
 * Creates UploaderInvoke's real uploader: the OSS uploader, the only implementation.
 */
object RealInvokerInitializer : () -> UploadInterface? {
    /**
     * A new uploader per call; initUpload must run on it before any upload.
     */
    override fun invoke(): UploadInterface? = OSSUploader()
}
