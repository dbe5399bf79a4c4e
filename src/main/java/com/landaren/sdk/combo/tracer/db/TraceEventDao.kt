package com.landaren.sdk.combo.tracer.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Stores trace events as strings in the report_module_record table of a SQLite database opened by
 * init(context). Until init runs, db stays null, so insert does nothing, count returns 0 and
 * queryCountEvents returns an empty list. Exceptions are printed and turned into the same empty
 * results.
 */
object TraceEventDao {
    //utiles for manipulating db
    private var db: SQLiteDatabase? = null


    fun init(context: Context) {
        val helper = TraceRecordDbHelper(context)
        db = helper.writableDatabase
    }

    /**
     *  add a new record
     */

    fun insert(event: String) {
        try {
            val values = ContentValues()
            values.put("event", event)
            db?.insert("report_module_record", null, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * return the size of record
     */

    fun count(): Int {
        return try {
            val cursor =
                db?.query("report_module_record", null, null, null, null, null, null)

            // Every row is queried only to read the cursor's count; a null cursor counts as zero.
            cursor.use { it?.count ?: 0 }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return 0
        }
    }

    /**
     * delete old event
     */

    fun deleteOldestEvents(count: Int) {
        try {
            val sql =
                "DELETE from report_module_record where _id IN (Select _id from report_module_record limit $count)"
            db?.execSQL(sql)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * return the list of events
     */

    fun queryCountEvents(count: Int): ArrayList<String> {
        try {
            val cursor = db?.query(
                "report_module_record", null, null,  null, null,
                null, null, count.toString()
            ) ?: return arrayListOf()

            cursor.use {
                if (it.count == 0) {
                    return arrayListOf()
                }
                val eventIndex = it.getColumnIndex("event")
                val buffer = arrayListOf<String>()
                while (it.moveToNext()) {
                    val event = it.getString(eventIndex)
                    buffer.add(event)
                }
                return buffer
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return arrayListOf()
        }

    }
}
