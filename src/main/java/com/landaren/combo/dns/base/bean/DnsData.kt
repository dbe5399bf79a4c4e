package com.landaren.combo.dns.base.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the client_ip and origin_ttl keys into these fields. Other fields match keys by
 * property name.
 */
data class DnsData(
    @SerializedName("client_ip")
    val clientIp: String,
    val host: String,
    @SerializedName("origin_ttl")
    val originTtl: Int,
    val ttl: Int,
    val type: Int,
    val ips: List<String>
)
