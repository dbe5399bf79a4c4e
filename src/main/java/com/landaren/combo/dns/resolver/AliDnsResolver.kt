/*
 * Builds signed, expiring query URLs for an HTTP DNS service and parses its JSON reply into IP
 * strings for AbstractHttpDnsResolver.
 */
package com.landaren.combo.dns.resolver

import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.dns.base.bean.DnsData
import com.landaren.combo.dns.base.resolver.http.AbstractHttpDnsResolver
import com.landaren.combo.utils.JSONHelper

class AliDnsResolver(

    @JvmField val testDns: String? = null

) : AbstractHttpDnsResolver() {

    companion object {

        const val ACCOUNT_ID = 0

        const val ALI_URL = "http://203.107.1.33/%d/sign_d?host=%s&t=%s&s=%s"

        const val SIGN_KEY = "YOUR_SIGN_KEY"

        /**
         * Ten minutes in milliseconds, added to the current time to set when the signature
         * expires.
         */
        const val SIGN_TIME = 10 * 60 * 1000
    }


    override fun getTag(): String = "AliDnsResolver"

    override fun decodeIp(data: String): List<String> {

        // A parse failure or a missing ips field yields an empty list, which the base class
        // returns as an empty answer.
        var list = emptyList<String>()

        try {
            val dnsData: DnsData? = JSONHelper.fromJSON(data, DnsData::class.java)
            list = dnsData?.ips ?: emptyList()

        } catch (e: Exception) {
            LogUtils.d(e.message)
        }

        return list
    }

    override fun createRequestUrl(host: String): String {

        // A non-empty testDns replaces the signed URL entirely, so the host is not sent.
        if (!testDns.isNullOrEmpty()) {
            return testDns
        }

        // Keeps the first 10 of the 13 millisecond digits, which gives whole seconds.
        val expireTime: String =
            ((System.currentTimeMillis() + SIGN_TIME).toString()).substring(
                0, 10
            )

        val sign: String = MD5Utils.toMD5("$host-$SIGN_KEY-$expireTime")

        return String.format(ALI_URL, ACCOUNT_ID, host, expireTime, sign)
    }
}
