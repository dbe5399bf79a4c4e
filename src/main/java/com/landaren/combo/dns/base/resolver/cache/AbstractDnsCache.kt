/*
 * Shared cache logic for resolvers in the chain. A fresh entry answers directly. Otherwise the
 * rest of the chain is asked, and its answer is stored with the chain's expiry time. Subclasses
 * supply storage through getFromCache and updateCache.
 */
package com.landaren.combo.dns.base.resolver.cache

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dns.base.chain.IResolveChain
import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import java.net.InetAddress

/**
 * 缓存
 */
abstract class AbstractDnsCache : IComboDnsResolver, IDNSCache {
    final override fun resolve(chain: IResolveChain): List<InetAddress> {
        val host = chain.request()
        val cache = getFromCache(host)
        return try {
            // An entry is fresh while invalidTime is at or after the current time in milliseconds.
            if (cache != null && cache.invalidTime >= System.currentTimeMillis()) {
                // 未过期直接返回
                LogUtils.d("use cache from ${getTag()}, host: $host")
                cache.ips.map { InetAddress.getByName(it) }
            } else {
                val realResult = chain.proceed()
                // If the rest of the chain finds nothing, a stale entry is still returned rather
                // than an empty list; any exception, including one from later resolvers, gives an
                // empty list.
                if (realResult.isEmpty()) {
                    val cacheList = cache?.ips?.map { InetAddress.getByName(it) } ?: emptyList()
                    if (cacheList.isNotEmpty()) {
                        // 使用过期缓存兜底, 成功率打点
                        whenUseExpireCache(chain)
                    }
                    cacheList
                } else {
                    updateCache(host, realResult.mapNotNull { it.hostAddress }, chain.invalid())
                    realResult
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * 当使用过期的缓存进行兜底时执行
     */
    open fun whenUseExpireCache(chain: IResolveChain) {
    }
}
