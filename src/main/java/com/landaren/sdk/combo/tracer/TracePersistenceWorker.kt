/*
 * Takes trace events, AES-encrypts each one on the caller's thread and hands the ciphertext to a
 * single background HandlerThread that stores it through TraceEventDao. init() must run first,
 * because it starts that thread and assigns sHandler; calling recordEvent before it fails on the
 * uninitialized lateinit field. All writes go through the one looper, so the count, trim and
 * insert in persistenceRecord never interleave with one another.
 */
package com.landaren.sdk.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.support.base.utils.AESUtils
import com.landaren.sdk.combo.tracer.db.TraceEventDao

object TracePersistenceWorker {
    private const val PERSISTENCE = 1
    private lateinit var sHandler: Handler
    const val PUBLIC_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
    /**
     * A trim happens only when the table holds more rows than this, so at exactly 500 nothing is
     * removed and the table can reach 501 rows.
     */
    private var persistenceLimitation = 500//limitation for the number of records
    private var deprecatedPercentage = 10 //percentage
    fun init() {
        initPersistenceThread()

    }


    private fun initPersistenceThread() {
        val thread = HandlerThread("persistence-thread")
        thread.start()
        sHandler = object : Handler(thread.looper) {

            override fun handleMessage(msg: Message) {
                // msg.obj is cast before what is checked, so every message sent to this handler
                // must carry a MsgObject.
                val msgObject: MsgObject = msg.obj as MsgObject

                if (msg.what == PERSISTENCE) {

                    persistenceRecord(msgObject.detail)
                }
            }
        }
    }

    private class MsgObject(var detail: String)

    /**
     * encrypts the event and queues it for the persistence thread
     */
    @Throws(Exception::class)
    fun recordEvent(event: String) {
        val encryptEvent = AESUtils.encrypt(event)
        val message = obtainMessage(PERSISTENCE, MsgObject(encryptEvent))
        sHandler.sendMessage(message)
    }


    /**
     * on the persistence thread call
     */

    internal fun persistenceRecord(event: String) {
        val noteCount = TraceEventDao.count()
        if (noteCount > persistenceLimitation) {
            // Example: 600 rows gives 600 * 10 / 100 = 60 rows removed before the insert; integer
            // division rounds down, and 501 rows gives 50.
            TraceEventDao.deleteOldestEvents(noteCount * deprecatedPercentage / 100)
        }
        TraceEventDao.insert(event)
    }

    private fun obtainMessage(what: Int, obj: Any?): Message {

        val message = Message.obtain()
        message.what = what
        message.obj = obj
        return message
    }


}
