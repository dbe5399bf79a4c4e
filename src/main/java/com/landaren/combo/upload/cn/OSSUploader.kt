/*
 * Uploads a file or a byte buffer to an Alibaba Cloud OSS bucket and returns the string built by
 * buildReturnJson for the task. initUpload must run first: it creates the client from STS
 * credentials and stores the bucket and retry count that both upload paths read. Content larger
 * than PART_SIZE goes through a multipart upload read in PART_SIZE chunks, and smaller content is
 * sent in one put request. Both paths run their network work inside an rx Observable with retry
 * and record a success or failure event through H5LogProxy.
 */
package com.landaren.combo.upload.cn

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest
import com.alibaba.sdk.android.oss.model.PartETag
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.model.UploadPartRequest
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.trace.H5LogProxy
import com.landaren.combo.upload.ByteWrapper
import com.landaren.combo.upload.UploadInterface
import rx.Observable
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.Arrays

class OSSUploader : UploadInterface {
    companion object {
        /**
         * PART_SIZE is 102400 bytes and serves as both the split threshold and the chunk size;
         * content of exactly 102400 bytes still takes the simple path because the test is strictly
         * greater.
         */
        const val PART_SIZE = 100 * 1024
    }
    /**
     * Stays null until initUpload; with a null client, simpleUpload fails each attempt and
     * deliverPartUpload skips its work and returns its default failure string.
     */
    @JvmField
    var client: OSSClient? = null
    @JvmField
    var bucketName = ""
    /**
     * Passed to rx retry as the number of resubscriptions after the first attempt, so 2 allows up
     * to three attempts.
     */
    @JvmField
    var retry = 0L

    override fun initUpload(keyId: String,
                            secret: String,
                            token: String,
                            endPoint: String,
                            bucket: String,
                            retryCount:Int) {
        client = OSSClient(ComboApplication.context,endPoint, OSSStsTokenCredentialProvider(keyId, secret, token))
        this.bucketName = bucket
        this.retry = retryCount.toLong()
    }

    override fun uploadFile(taskId: Int,filePath: String, fileId: String) : String {
        val file = File(filePath)
        // A missing file is reported as failure without any network call.
        if (!file.exists()) {
            return buildReturnJson(taskId,false,fileId,"file is not exist.")
        }
        return if(file.length()>PART_SIZE){
            // The stream is passed as a factory so that each retry can open a fresh stream.
            deliverPartUpload(taskId,{ file.inputStream() },fileId)
        }else{
            simpleUpload(taskId,PutObjectRequest(bucketName, fileId, file.readBytes()),fileId)
        }
    }

    override fun uploadBuffer(taskId: Int, buffer: ByteWrapper, fileId: String) : String{
        val bytes = buffer.data
        // An empty buffer is rejected before any request is built.
        if(bytes.isEmpty()){
            return buildReturnJson(taskId,false,fileId,"buffer is empty.")
        }
        return if(buffer.data.size>PART_SIZE){
            deliverPartUpload(taskId,{ ByteArrayInputStream(buffer.data) },fileId)
        } else {
            simpleUpload(taskId,PutObjectRequest(bucketName, fileId, buffer.data),fileId)
        }
    }

    private fun simpleUpload(taskId:Int,request: PutObjectRequest,fileId: String):String{
        // This default is replaced by the success string or by the error's message; it stays when
        // the error has a null message.
        var returnJson = buildReturnJson(taskId,false,fileId,"upload failed")
        // No scheduler is set, so the subscription runs synchronously before returnJson is returned
        Observable.create<String>{
            //网络请求在下面这行代码中执行
            val result: PutObjectResult? = client?.putObject(request)
            // A null result or any status other than 200 is treated as an error, which makes retry
            // resubscribe and send the put again.
            if(result != null && result.statusCode == HttpURLConnection.HTTP_OK){
                it.onNext(buildReturnJson(taskId,true,fileId,""))
            }else{
                it.onError(Exception("network error"))
            }
        }.retry(retry).subscribe({
            H5LogProxy.recordEvent(mapOf("module" to "upload",
                    "file" to fileId,
                    "result" to true,
                    "taskId" to taskId,
                    "type" to "simple"))
            returnJson = it
        },{
            H5LogProxy.recordEvent(mapOf("module" to "upload",
                    "file" to fileId,
                    "result" to false,
                    "taskId" to taskId,
                    "type" to "simple",
                    "reason" to it.message))
            it.message?.let { message -> returnJson = buildReturnJson(taskId,false,fileId,message) }
        })
        return returnJson
    }

    private fun deliverPartUpload(taskId:Int,openStream: () -> InputStream,fileId: String):String{
        // Holds every stream opened across attempts so all of them can be closed after subscribe
        // returns.
        var returnJson = buildReturnJson(taskId,false,fileId,"upload failed")
        val opened = ArrayList<InputStream>()
        client?.run {
            // The upload is initiated once per call, outside the retry, so every attempt uploads
            // its parts under the same uploadId.
            val uploadId = initMultipartUpload(InitiateMultipartUploadRequest(bucketName, fileId)).uploadId

            Observable.create<String>{
                //网络请求在下面这行代码中执行
                // Each attempt, a retry too, reads the content from its start.
                val inputStream = openStream().also { opened.add(it) }
                val partETags = ArrayList<PartETag>()
                val buffer = ByteArray(PART_SIZE)
                // Part numbers start at 1 and follow read order; for example, 256000 bytes from a
                // byte array stream give parts 1 and 2 of 102400 bytes and part 3 of 51200 bytes.
                var index = 1 //记录分片号
                var count: Int
                while (inputStream.read(buffer).also { count = it } != -1) {
                    val uploadPartRequest = UploadPartRequest()
                    uploadPartRequest.bucketName = bucketName
                    uploadPartRequest.uploadId = uploadId
                    uploadPartRequest.objectKey = fileId
                    uploadPartRequest.partNumber = index++
                    val content: ByteArray = if (count != PART_SIZE) {//处理文件的最后一个分片
                        Arrays.copyOf(buffer, count)
                    } else {
                        buffer
                    }
                    uploadPartRequest.partContent = content
                    val uploadPartResult = uploadPart(uploadPartRequest)
                    partETags.add(PartETag(uploadPartRequest.partNumber, uploadPartResult.eTag))
                }
                // Sorts the tags by ascending part number before they are passed to the complete
                // request.
                partETags.sortWith { lhs, rhs -> lhs.partNumber - rhs.partNumber }
                // Only a 200 status from completion counts as success; anything else raises an
                // error, and retry then reads and uploads every part again.
                if(completeMultipartUpload(CompleteMultipartUploadRequest(bucketName, fileId, uploadId, partETags)).statusCode == HttpURLConnection.HTTP_OK){
                    it.onNext(buildReturnJson(taskId,true,fileId,""))
                }else{
                    it.onError(Exception("network error"))
                }
            }.retry(retry).subscribe({
                H5LogProxy.recordEvent(mapOf("module" to "upload",
                        "file" to fileId,
                        "result" to true,
                        "taskId" to taskId,
                        "type" to "multi"))
                returnJson = it
            },{
                H5LogProxy.recordEvent(mapOf("module" to "upload",
                        "file" to fileId,
                        "result" to false,
                        "taskId" to taskId,
                        "type" to "multi",
                        "reason" to it.message))
                it.message?.let { message -> returnJson = buildReturnJson(taskId,false,fileId,message) }
            })
        }

        // The streams are closed whether or not the upload ran, and close failures are ignored so
        // they cannot replace the upload result.
        try {
            opened.forEach { it.close() }
        }catch (exception:Exception){

        }
        // Holds the success string, the last error's message, or the default failure text.
        return returnJson
    }
}
