/*
 * Routes JVM static upload calls (init, file upload and buffer upload) to a single lazily created
 * UploadInterface implementation. Each method first asks the shared RuntimeDirector field whether
 * its own index, 0 to 3, is redirected; if it is, the arguments go to invocationDispatch instead.
 * Otherwise the call goes through getRealInvoker, which reads the lazy delegate. When that
 * implementation is null, the call is skipped and the upload methods return null.
 */
package com.landaren.combo.upload

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.IOException

/**
 * Delegates the invocation to real uploaders.
 */
object UploaderInvoke {

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Single-argument lazy uses synchronized initialization, so RealInvokerInitializer runs once
     * on first access and every later access reuses its result.
     */
    private val realInvokerDelegate = lazy(RealInvokerInitializer)
    @JvmStatic
    fun initUploader(keyId: String,
                     secret: String,
                     token: String,
                     endPoint: String,
                     bucket: String,
        retryCount: Int) {
        val m__m = UploaderInvoke.m__m
            if (m__m != null && m__m.isRedirect(0)) {
                
                m__m.invocationDispatch(0, null,
                    keyId,
                    secret,
                    token,
                    endPoint,
                    bucket,
                    retryCount
                )
                
                return
            }
            
            // If no implementation exists, the init call is dropped without any error.
            getRealInvoker()?.initUpload(keyId, secret, token, endPoint, bucket, retryCount)
    }

    @JvmStatic
    @Throws(ClientException::class, ServiceException::class, IOException::class)
    fun uploadFile(taskId: Int, filePath: String, fileId: String): String? {
        val m__m = UploaderInvoke.m__m
            if (m__m != null && m__m.isRedirect(1)) {
                return m__m.invocationDispatch(1, null,
                    taskId,
                    filePath,
                    fileId
                ) as String?
                
            }
            
            // A null result here means no implementation is available. Exceptions raised by the
            // upload itself propagate to the caller.
            return getRealInvoker()?.uploadFile(taskId, filePath, fileId)
    }

    @JvmStatic
    @Throws(ClientException::class, ServiceException::class)
    fun uploadBuffer(taskId: Int, buffer: ByteWrapper, fileId: String): String? {
        val m__m = UploaderInvoke.m__m
            if (m__m != null && m__m.isRedirect(2)) {
                return m__m.invocationDispatch(2, null,
                    taskId,
                    buffer,
                    fileId
                ) as String?
                
            }
            
            return getRealInvoker()?.uploadBuffer(taskId, buffer, fileId)
    }

    private fun getRealInvoker(): UploadInterface? {
        val m__m = UploaderInvoke.m__m
            if (m__m != null && m__m.isRedirect(3)) {
                // Unlike the static methods, this call passes the object itself as the receiver,
                // together with an empty argument array.
                return m__m.invocationDispatch(3, this, *ArrayHelper.EMPTY) as UploadInterface?
            }
            
            return realInvokerDelegate.value
    }

}
