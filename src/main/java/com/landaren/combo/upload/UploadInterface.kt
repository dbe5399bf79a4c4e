/*
 * Defines the contract the SDK calls to upload a file or a byte buffer, with each upload returning
 * a JSON string, and supplies a default method that builds that JSON. Before building anything,
 * the default method checks the RuntimeDirector held in the companion. When that director is set
 * and redirects index 0, the call is dispatched to it with the receiver and all four arguments,
 * and the result is cast to String. Otherwise a JSONObject is built locally.
 */
package com.landaren.combo.upload

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject
import java.io.IOException

/**
 * 上传接口，提供给SDK使用
 */
interface UploadInterface {

    /**
     * Holds the one RuntimeDirector that buildReturnJson consults. While it stays null, the local
     * JSON path always runs.
     */
    companion object {
        @kotlin.jvm.JvmStatic
        var m__m: RuntimeDirector? = null

    }

    //* 阿里云专属接口，初始化AOSS的上传

    fun initUpload(keyId: String,

                   secret: String,

                   token: String,

                   endPoint: String,

                   bucket: String,

                   retryCount: Int)



    /**

     *

     * 上传文件接口

     * @param taskId 上传任务Id

     * @param filePath 文件路径，根据此路径查找文件上传

     *

     * @return 返回json字符串

     *

     * cos示例

     * {"task_id":0,"local_path":"/test_video.mp4","cos_path":"test_video.mp4","error_msg":"","success":true,"file_id":"100"}

     */

    @Throws(ClientException::class, ServiceException::class, IOException::class)
    fun uploadFile(taskId: Int, filePath: String, fileId: String): String?



    /**

     *

     * 上传Byte[]接口

     *

     * @param taskId 上传任务Id

     * @param buffer 数据内容ByteArray

     *

     * @return 返回json字符串

     * cos示例

     *{"task_id":0,"local_path":"/test_video.mp4","cos_path":"test_video.mp4","error_msg":"","success":true,"file_id":"100"}

     *

     */

    @Throws(ClientException::class, ServiceException::class)
    fun uploadBuffer(taskId: Int, buffer: com.landaren.combo.upload.ByteWrapper, fileId: String): String?



    /**

     *

     * 实现该接口的组件，提供服务回调，实现返回的Json数据组装

     * @param taskId 上传ID

     * @param isSuccess 是否上传成功

     * @param fileId 上传文件Id

     * @param errorMsg 错误信息

     */

    fun buildReturnJson(taskId: Int, isSuccess: Boolean, fileId: String, errorMsg: String): String {

        val m__m = UploadInterface.m__m

            if (m__m != null && m__m.isRedirect(0)) {

                return m__m.invocationDispatch(0, null,

                    this,

                    taskId, isSuccess, fileId, errorMsg

                ) as String

            }

            // For example, taskId 3, isSuccess true, fileId "100" and errorMsg "" give an object
            // with task_id 3, success true, file_id "100" and an empty error_msg.
            return JSONObject().apply {

                put("task_id", taskId)

                put("success", isSuccess)

                put("file_id", fileId)

                put("error_msg", errorMsg)

            }.toString()
    }
}
