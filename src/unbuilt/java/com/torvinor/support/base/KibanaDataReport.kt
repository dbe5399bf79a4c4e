/*
 * Queues event maps, stores each one encrypted in a local SQLite table, and uploads stored rows in
 * batches, all from one background handler thread. report and alarm build an entity and post
 * WHAT_SAVE; the handler encrypts and saves it, trimming 300 rows once 1000 are stored. start
 * posts WHAT_REPORT once; each cycle reads up to 20 rows, decrypts them, adds device_id,
 * RC4-encrypts the JSON body and posts it. It deletes the rows only on retcode 0, then schedules
 * the next cycle 10 seconds later. init must run before any message is handled, because dbUtils
 * and applicationContext are lateinit.
 */
package com.torvinor.support.base

import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.ClassFieldAESUtils
import com.torvinor.support.base.utils.RC4Utils
import com.torvinor.support.constants.Keys
import com.landaRen.support.db.DbException
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import java.util.ArrayList
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class KibanaDataReport private constructor() {

    /**
     * Holds the single instance, which companion instance exposes; the private constructor allows
     * no other.
     */
    object KibanaHolder {
        val holder = KibanaDataReport()
    }

    lateinit var dbUtils: DbUtils

    /**
     * Created once per instance, so every event reported through the singleton in this process
     * carries the same value.
     */
    private val launchTraceId = UUID.randomUUID().toString()

    lateinit var kibanaHandler: Handler
    private var isStart = false

    fun init(context: Context) {
        // Falls back to the given context when it has no application context.
        applicationContext = context.applicationContext ?: context
        dbUtils =
            DbUtils.create(context, DB_NAME, DB_VERSION, object : DbUtils.DbUpgradeListener {
                override fun onUpgrade(utils: DbUtils?, oldVersion: Int, newVersion: Int) {
                    // Table columns are reconciled only when the stored schema version differs
                    // from DB_VERSION.
                    if (oldVersion != newVersion) {
                        updateTable(utils!!, KibanaEntity::class.java)
                    }
                }
            })
        // Runs after dbUtils is assigned because it reads the table. It re-encrypts old rows only
        // if the upgrade path has set the update flag.
        checkAesSecret(context)
    }

    fun start() {
        // Later cycles reschedule themselves from the handler, so a second WHAT_REPORT would start
        // a second upload loop and double the rate.
        if (isStart) {
            return
        }
        isStart = true
        val message = Message.obtain(kibanaHandler, WHAT_REPORT, null)
        message.sendToTarget()
    }

    /**
     * 数据上报
     */
    fun report(data: Map<String, Any?>?) {
        val kibanaEntity = KibanaEntity()
        // A copy, so the caller's map is never changed by the added key.
        val createData = data?.toMutableMap()
        createData?.set("launch_trace_id", launchTraceId)
        kibanaEntity.data = SingleDataEntity().toJson(createData)
        // Encryption and the database write happen on the handler thread, not on the caller's
        // thread.
        kibanaHandler.sendMessage(Message.obtain(kibanaHandler, WHAT_SAVE, kibanaEntity))
    }

    /**
     * 一些自动上报的事件上报
     */
    fun alarm(tkCode: Int, tkMessage: String, extraData: Map<String, Any>?) {
        val map: MutableMap<String, Any> =
            mutableMapOf("tk_code" to tkCode, "tk_message" to tkMessage)
        // putAll runs after the two fixed keys, so an extraData entry named tk_code or tk_message
        // replaces them.
        if (extraData != null && extraData.isNotEmpty()) {
            map.putAll(extraData)
        }
        report(map)
    }

    private fun hasData(): Boolean {
        var count: Long
        synchronized(this) {
            try {
                count = dbUtils.count(KibanaEntity::class.java)
            } catch (e: DbException) {
                LogUtils.w("has data exception", e)
                // A failed count is treated as empty, so the cycle skips the upload and only
                // reschedules.
                count = 0L
            }
        }
        return count != 0L
    }

    private fun saveData(data: KibanaEntity) {
        val encryptData: KibanaEntity? = encrypt(applicationContext, data)
        // When encryption fails, the event is dropped without being stored.
        if (encryptData == null) {
            return
        }
        synchronized(this) {
            try {
                val count = dbUtils.count(KibanaEntity::class.java)
                // Caps the table. At 1000 rows, 300 rows picked by id order with the flag true are
                // removed, leaving 700, and the new row makes 701.
                if (count >= 1000) {
                    val oldestRows =
                        dbUtils.findAll<KibanaEntity>(
                            Selector.from(
                                KibanaEntity::class.java
                            ).orderBy("id", true).limit(300)
                        )
                    dbUtils.deleteAll(oldestRows)
                }
                dbUtils.saveOrUpdate(encryptData)
            } catch (e: DbException) {
                LogUtils.w("save data exception", e)
            }
        }
    }

    private fun queryNewestData(): List<KibanaEntity>? {
        synchronized(this) {
            return try {
                val dataList: List<KibanaEntity> =
                    dbUtils.findAll<KibanaEntity>(
                        Selector.from(
                            KibanaEntity::class.java
                        ).orderBy("id", true).limit(BATCH_NUM_LIMIT)
                    )
                val result: MutableList<KibanaEntity> = mutableListOf()
                dataList.forEach { row ->
                    val data: KibanaEntity? = decrypt(applicationContext, row)
                    // A row that cannot be decrypted is deleted, so it cannot appear in every
                    // later batch.
                    if (data == null) {
                        dbUtils.delete(row)
                    } else {
                        result.add(data)
                    }
                }
                result
            } catch (e: DbException) {
                LogUtils.w("query newest data exception", e)
                // On null, the report cycle still posts a body with an empty data list and deletes
                // nothing.
                null
            }
        }
    }

    private fun delete(datas: List<KibanaEntity>?) {
        synchronized(this) {
            if (datas == null) {
                return
            }
            try {
                // A DbException stops the loop, so rows after the failing one stay and are sent
                // again next cycle.
                for (data in datas) {
                    dbUtils.deleteById(
                        KibanaEntity::class.java,
                        data.id
                    )
                }
            } catch (e: DbException) {
                LogUtils.w("del data exception", e)
            }
        }
    }

    private val url: String
        get() {
            // Each of the four combinations of the two checks selects one base URL, which is
            // joined with HTTP_PATH.
            return if (H.isOversea()) {
                if (H.isDev()) {
                    "${KIBANA_DEV_OS}${HTTP_PATH}"
                } else {
                    "${KIBANA_OS}${HTTP_PATH}"
                }
            } else {
                if (H.isDev()) {
                    "${KIBANA_DEV}${HTTP_PATH}"
                } else {
                    "${KIBANA_CHINA}${HTTP_PATH}"
                }
            }
        }

    private fun updateTable(dbUtils: DbUtils, clazz: Class<*>) {
        try {
            if (dbUtils.tableIsExist(clazz)) {
                // Sets the flag that checkAesSecret reads, so rows written before the is_aes
                // column existed get encrypted afterwards.
                PreferenceTools.saveBoolean(applicationContext, Keys.KIBANA_DB_IS_UPDATE, true)
                val columnMap: MutableMap<String, String> = HashMap()
                // The query is used only to read the existing column names from the cursor; its
                // rows are never read.
                val cursor: Cursor = dbUtils.execQuery("select * from $DB_TABLE_NAME")
                val columnCount: Int = cursor.columnCount
                for (i in 0 until columnCount) {
                    LogUtils.i("find in table push_info column " + cursor.getColumnName(i))
                    val columnName: String = cursor.getColumnName(i)
                    columnMap[columnName] = cursor.getColumnName(i)
                }
                cursor.close()
                val mapEntity: Map<String, Int> = KibanaEntity.getCol()
                for (key in mapEntity.keys) {
                    LogUtils.i("find in entity field $key")
                    // Only entity columns missing from the table are added. For example, a table
                    // with only id and data gets "alter table mihoyo_kibana add is_aes INTEGER".
                    if (!columnMap.containsKey(key)) {
                        columnMap[key] = key
                        LogUtils.i("need add field $key")
                        val type = mapEntity[key]
                        if (type != null) {
                            when (type) {
                                // String fields become TEXT and int, long and boolean fields
                                // become INTEGER; other type codes add nothing.
                                KibanaEntity.TYPE_STRING -> {
                                    dbUtils.execNonQuery("alter table ${DB_TABLE_NAME} add $key TEXT ")
                                    LogUtils.i("exec sql:alter table ${DB_TABLE_NAME} add $key TEXT ")
                                }

                                KibanaEntity.TYPE_INT, KibanaEntity.TYPE_LONG, KibanaEntity.TYPE_BOOLEAN -> {
                                    dbUtils.execNonQuery("alter table ${DB_TABLE_NAME} add $key INTEGER ")
                                    LogUtils.i("exec sql:alter table ${DB_TABLE_NAME} add $key INTEGER ")
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }

    /**
     * 老版本转新版本需要更新数据库，
     */
    private fun checkAesSecret(context: Context) {
        // The flag is cleared at the end, so this conversion runs once after each upgrade that
        // sets it.
        if (PreferenceTools.getBoolean(context, Keys.KIBANA_DB_IS_UPDATE)) {
            val kibanas: MutableList<KibanaEntity> = dbUtils.findAll(KibanaEntity::class.java)
            val list: MutableList<KibanaEntity> = ArrayList()
            if (kibanas.isNotEmpty()) {
                val iterator = kibanas.iterator()
                while (iterator.hasNext()) {
                    val kibana = iterator.next()
                    // Rows already marked as encrypted are left alone; only rows that encrypt
                    // successfully are written back.
                    if (kibana.isAes.not()) {
                        val encrypted = encrypt(context, kibana)
                        if (encrypted != null) {
                            list.add(encrypted)
                            iterator.remove()
                        }
                    }
                }
            }
            if (list.isNotEmpty()) {
                dbUtils.saveOrUpdateAll(list)
            }
            PreferenceTools.saveBoolean(context, Keys.KIBANA_DB_IS_UPDATE, false)
        }

    }

    private fun encrypt(context: Context, kibanaEntity: KibanaEntity): KibanaEntity? {
        return try {
            // The flag is set on the passed object before encrypting, so the stored row records
            // that its data field is encrypted.
            kibanaEntity.isAes = true
            ClassFieldAESUtils.encrypt(context, kibanaEntity)
        } catch (e: Exception) {
            LogUtils.e("kibana encrypt error ${e.message}")
            return null
        }
    }

    private fun decrypt(context: Context, kibanaEntity: KibanaEntity): KibanaEntity? {
        return try {
            kibanaEntity.isAes = true
            ClassFieldAESUtils.decrypt(context, kibanaEntity)
        } catch (e: Exception) {
            LogUtils.e("kibana decrypt error ${e.message}")
            return null
        }
    }

    companion object {

        /**
         * The one shared instance; creating it starts the handler thread in the init block.
         */
        val instance = KibanaHolder.holder

        const val WHAT_SAVE = 1

        const val WHAT_REPORT = 2

        /**
         * Maximum number of rows read and sent in one upload cycle.
         */
        const val BATCH_NUM_LIMIT = 20

        /**
         * Delay in milliseconds between the end of one report cycle and the next, here 10000.
         */
        const val TIME_INTERVAL = 10 * 1000L

        const val HTTP_PATH = "common/h5log/log/batch?topic=plat_explog_sdk_v2"

        const val THREAD_NAME = "kibana_report"
        const val DB_TABLE_NAME = "mihoyo_kibana"
        const val DB_NAME = "mihoyo_kibana"
        /**
         * Raising this makes the upgrade listener add any new entity columns to an existing table.
         */
        const val DB_VERSION = 2
    }

    init {
        // One looper thread handles every save and upload in order, so a slow upload delays queued
        // saves.
        val thread = HandlerThread(THREAD_NAME)
        thread.start()
        kibanaHandler = Handler(
            thread.looper
        ) { msg ->
            when (msg.what) {
                WHAT_SAVE -> {
                    val data = msg.obj
                    // Messages carrying anything other than a KibanaEntity are ignored.
                    if (data is KibanaEntity) {
                        saveData(data)
                    }
                }

                WHAT_REPORT -> {
                    if (hasData()) {
                        val dataList: MutableList<Map<String, Any?>> = mutableListOf()
                        val data = queryNewestData()
                        data?.forEach { row ->
                            val json = row.data ?: return@forEach
                            try {
                                val map = GsonUtils.toMaps(json)
                                if (map == null) {
                                    LogUtils.w("data is null")
                                    return@forEach
                                }
                                // device_id is added at send time and is not stored. A stored key
                                // of the same name is replaced, because the right-hand pair wins
                                // in map plus.
                                dataList.add(map + ("device_id" to SDKInfo.deviceId()))
                            } catch (e: JSONException) {
                                LogUtils.w("report find single data error", e)
                            }

                        }
                        val body = hashMapOf("data" to dataList)
                        // The plain body {"data":[...]} is serialized, RC4-encrypted, and sent as
                        // the single "data" value of the outer body.
                        val encryptedBody = hashMapOf("data" to RC4Utils.encrypt(GsonUtils.toString(body)))
                        val headers = mutableMapOf("skip_report" to "true")
                        // A blocking call on the handler thread; no other message is handled until
                        // it returns.
                        val result = OkhttpHelper.postSync(url, encryptedBody, headers)
                        try {

                            val code = JSONObject(result).optInt("retcode", -1)
                            // Rows are deleted only when retcode is 0. On any other result, a
                            // missing retcode, or when the response cannot be parsed, the rows
                            // stay and are sent again on the next cycle.
                            if (code == 0) {
                                delete(data)
                            }

                        } catch (e: JSONException) {
                            LogUtils.w("parse http result error", e)
                        }
                    }
                    // Rescheduled every cycle, whether or not anything was sent or the upload
                    // succeeded.
                    val reportMessage = Message.obtain(kibanaHandler, WHAT_REPORT, null)
                    kibanaHandler.sendMessageDelayed(reportMessage, TIME_INTERVAL)
                }
            }
            // Returning true marks each message as handled by this callback.
            true
        }
    }
}
