/*
 * In-memory cache that lasts only as long as this object, and reuses the base class's freshness
 * and fallback rules.
 */
package com.landaren.combo.dns.base.resolver.cache

import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.dns.base.bean.DnsCache

/**
 * 内存缓存
 */
public class RuntimeCacheResolver : AbstractDnsCache() {

    override fun getTag(): String {
        return "RuntimeDNSCache"
    }

    /**
     * host -> 缓存
     */
    private val caches = HashMap<String, DnsCache>()

    override fun updateCache(host: String, ips: List<String>, invalidTime: Long) {
        ComboLog.d("update cache: $host -> $ips")
        // A new result replaces the host's entry outright.
        caches[host] = DnsCache(invalidTime, ips)
    }

    override fun getFromCache(host: String): DnsCache? {
        return caches[host]
    }
}
