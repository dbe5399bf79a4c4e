package com.landaren.combo.dns.base.bean

/**
 * Pairs a list of IP strings with the time they stop being valid.
 */
data class DnsCache(
    val invalidTime: Long,
    val ips: List<String>
)
