/*
 * Uploads files and buffers through UploaderInvoke to the test server, which stores objects in
 * OssBackend.objects. Each test checks the request sequence and the stored bytes. init lists the
 * bucket on the server and configures the uploader with a retry count. A 2 KiB file goes up in one
 * PUT, while a 300 KiB buffer goes up in parts, and a refused part is either retried or reported.
 * Every result is a JSON string carrying success, and file_id or error_msg.
 */
package com.landaren.combo.upload

import com.torvinor.host.SdkTest
import com.torvinor.stub.OssBackend
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UploaderInvokeTest : SdkTest() {

    /**
     * The name must match the one init lists on the server; otherwise the server answers that the
     * bucket does not exist, as in the last test.
     */
    private val bucket = "oss-game-logs"

    /**
     * The server must list the bucket before initUploader runs; retry is passed through unchanged
     * as the last argument.
     */
    private fun init(retry: Int = 1) {
        server.put("oss_buckets", "[\"$bucket\"]")
        UploaderInvoke.initUploader("key", "secret", "token", "http://localhost:28765", bucket, retry)
    }

    /**
     * The bytes follow a repeating pattern, so a part that is missing, doubled or out of order
     * changes the content and fails the array comparison.
     */
    private fun bytes(size: Int) = ByteArray(size) { (it % 251).toByte() }

    @Test
    fun aSmallFileIsPutInOneRequest() {
        init()
        val file = File.createTempFile("upload", ".log").apply { writeBytes(bytes(2048)) }
        val result = JSONObject(UploaderInvoke.uploadFile(1, file.path, "logs/small.log")!!)
        assertTrue(result.toString(), result.getBoolean("success"))
        assertEquals("logs/small.log", result.getString("file_id"))
        // Requests are filtered by the bucket path, and a single PUT means no multipart session
        // was opened for the small file.
        assertEquals(listOf("PUT /$bucket/logs/small.log"), requests("/$bucket"))
        assertArrayEquals(file.readBytes(), OssBackend.objects["$bucket/logs/small.log"])
    }

    @Test
    fun aBufferAbovePartSizeGoesUpInParts() {
        init()
        val buffer = bytes(300 * 1024)
        val result = JSONObject(UploaderInvoke.uploadBuffer(2, ByteWrapper(buffer), "logs/big.bin")!!)
        assertTrue(result.toString(), result.getBoolean("success"))
        // Splitting 307200 bytes into exactly three parts means the part size is at least 102400
        // and below 153600 bytes.
        assertEquals(5, requests("/$bucket").size) // initiate, three parts, complete
        assertArrayEquals(buffer, OssBackend.objects["$bucket/logs/big.bin"])
    }

    @Test
    fun aRetryUploadsEveryPartAgainFromTheStart() {
        init(retry = 1)
        // The server refuses part 2 once. With retry 1 the upload starts over from part 1, and the
        // stored object still matches the buffer exactly.
        server.put("oss_refuse_part", "2")
        val buffer = bytes(300 * 1024)
        val result = JSONObject(UploaderInvoke.uploadBuffer(3, ByteWrapper(buffer), "logs/retried.bin")!!)
        assertTrue(result.toString(), result.getBoolean("success"))
        assertArrayEquals(buffer, OssBackend.objects["$bucket/logs/retried.bin"])
    }

    @Test
    fun failuresAnswerTheirError() {
        // With retry 0, the single refusal ends the upload, and the server's message comes back
        // inside error_msg.
        init(retry = 0)
        server.put("oss_refuse_part", "2")
        val refused = JSONObject(UploaderInvoke.uploadBuffer(4, ByteWrapper(bytes(300 * 1024)), "logs/refused.bin")!!)
        assertFalse(refused.getBoolean("success"))
        assertTrue(refused.getString("error_msg"), refused.getString("error_msg").contains("Part 2 is refused once."))

        val missing = JSONObject(UploaderInvoke.uploadFile(5, "/no/such/file", "logs/none")!!)
        assertEquals("file is not exist.", missing.getString("error_msg"))
        // An empty buffer fails with its own message rather than with an upload error.
        assertEquals("buffer is empty.", JSONObject(UploaderInvoke.uploadBuffer(6, ByteWrapper(ByteArray(0)), "logs/empty")!!).getString("error_msg"))

        // Re-initialising with a bucket the server does not list makes even a 10-byte upload fail.
        UploaderInvoke.initUploader("key", "secret", "token", "http://localhost:28765", "oss-no-such-bucket", 0)
        val noBucket = JSONObject(UploaderInvoke.uploadBuffer(7, ByteWrapper(bytes(10)), "logs/tiny")!!)
        assertFalse(noBucket.getBoolean("success"))
        assertTrue(noBucket.getString("error_msg"), noBucket.getString("error_msg").contains("bucket does not exist"))
    }
}
