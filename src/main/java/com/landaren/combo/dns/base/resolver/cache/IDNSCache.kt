/*
 * Storage for cache resolvers: read one host's entry or overwrite it.
 */
package com.landaren.combo.dns.base.resolver.cache

import com.landaren.combo.dns.base.bean.DnsCache

/**
 * DNS解析结果缓存
 */
interface IDNSCache {
    fun updateCache(host: String, ips: List<String>, invalidTime: Long)

    fun getFromCache(host: String): DnsCache?
}
