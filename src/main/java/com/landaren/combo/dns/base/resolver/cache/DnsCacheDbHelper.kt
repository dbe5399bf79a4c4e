/*
 * Creates and opens the single-table SQLite store used by the database cache. The table is keyed
 * by host, with a text address column and an integer expiry column.
 */
package com.landaren.combo.dns.base.resolver.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DnsCacheDbHelper(context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {

    companion object {
        const val DATABASE_VERSION = 1

        const val DATABASE_NAME = "COMBO_DNS.db"
        const val TABLE_NAME = "dns_cache"

        const val DATABASE_HOST = "host"
        const val DATABASE_IP = "ip"
        const val DATABASE_INVALID_TIME = "invalid"

        /**
         * host is the primary key, so each host has at most one row.
         */
        const val CREATE_DATABASE = "CREATE TABLE $TABLE_NAME " +
                "($DATABASE_HOST TEXT NOT NULL PRIMARY KEY," +
                "$DATABASE_IP TEXT," +
                "$DATABASE_INVALID_TIME INTEGER " +
                ")"
    }

    /**
     * Runs once, when the database file is first created.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        // 创建dns缓存表
        db?.execSQL(CREATE_DATABASE)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
}
