/*
 * Keeps resolved addresses in an SQLite table so they outlive the process, and plugs into the
 * shared cache logic of its base class. Each host holds one row whose addresses are joined with
 * semicolons and split back on read. Writing replaces any earlier row for the host.
 */
package com.landaren.combo.dns.base.resolver.cache

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dns.base.bean.DnsCache
import com.landaren.combo.dns.base.chain.IResolveChain
import com.landaren.combo.trace.H5LogProxy

/**
 * 从持久化到sqlite中的数据拉取，并返回。
 */
public class DatabaseCacheResolver(private val context: Context) : AbstractDnsCache() {
    /**
     * The database opens on first use, not when the resolver is built.
     */
    private val dbDelegate = lazy {
        DnsCacheDbHelper(context).writableDatabase
    }

    private val db: SQLiteDatabase
        get() {
            return dbDelegate.value
        }

    override fun getTag(): String {
        return "DatabaseDNSCache"
    }

    override fun updateCache(host: String, ips: List<String>, invalidTime: Long) {
        LogUtils.d("update cache: $host -> $ips")
        val cv = ContentValues()
        cv.put(DnsCacheDbHelper.DATABASE_HOST, host)
        cv.put(DnsCacheDbHelper.DATABASE_IP, ips.joinToString(";"))
        cv.put(DnsCacheDbHelper.DATABASE_INVALID_TIME, invalidTime)
        // replace deletes and re-inserts on the host primary key, so each host keeps one row.
        db.replace(DnsCacheDbHelper.TABLE_NAME, null, cv)
    }

    override fun getFromCache(host: String): DnsCache? {
        db.query(
            DnsCacheDbHelper.TABLE_NAME,
            arrayOf(DnsCacheDbHelper.DATABASE_IP, DnsCacheDbHelper.DATABASE_INVALID_TIME),
            "${DnsCacheDbHelper.DATABASE_HOST}=?",
            arrayOf(host),
            null,
            null,
            null
        ).use {
            try {
                // No row for the host means a cache miss.
                if (!it.moveToFirst()) {
                    return null
                } else {
                    val invalid =
                        it.getLong(it.getColumnIndexOrThrow(DnsCacheDbHelper.DATABASE_INVALID_TIME))
                    val ips = it.getString(
                        it.getColumnIndexOrThrow(
                            DnsCacheDbHelper.DATABASE_IP
                        )
                    ).split(";")
                    return DnsCache(invalid, ips)
                }
            } catch (e: Exception) {
                LogUtils.d(e.message)
                return null
            }
        }
    }

    override fun whenUseExpireCache(chain: IResolveChain) {
        // Only chains flagged as mobile report the stale-cache event.
        if (chain.isMob()) {
            H5LogProxy.recordEvent(mapOf("event_name" to "dns_use_expired_cache"))
        }
    }
}
