/*
 * Runs a host lookup by handing an ordered resolver list to DnsResolverChain, starting at the
 * first entry. The Builder fixes that list once: a runtime cache resolver, then a database cache
 * resolver, then each registered resolver in registration order.
 */
package com.landaren.combo.dns.base

import android.content.Context
import com.landaren.combo.dns.base.chain.DnsResolverChain
import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import com.landaren.combo.dns.base.resolver.cache.DatabaseCacheResolver
import com.landaren.combo.dns.base.resolver.cache.RuntimeCacheResolver
import com.landaren.combo.interf.IDns
import java.net.InetAddress

class ComboHttpDns private constructor() : IDns {

    private val resolvers: MutableList<IComboDnsResolver> = mutableListOf()
    private var ttl: Long = 0

    override fun lookup(host: String, isMob: Boolean): List<InetAddress> {
        // The expiry passed on is the current time plus ttl in milliseconds. A ttl of 180000 gives
        // a point three minutes ahead, and a ttl of 0 gives the current time.
        return DnsResolverChain(
            isMob,
            host,
            resolvers,
            System.currentTimeMillis() + ttl,
            0
        ).proceed()
    }

    class Builder {

        private val resolvers: MutableList<IComboDnsResolver> = mutableListOf()
        private var ttl: Long = 0

        fun ttl(ttlMillis: Long) = apply {
            ttl = ttlMillis
        }

        fun registerResolver(resolver: IComboDnsResolver) = apply {
            resolvers.add(resolver)
        }

        fun build(context: Context): IDns {
            var dns = ComboHttpDns()
            dns.ttl = ttl
            dns.resolvers.add(RuntimeCacheResolver())
            dns.resolvers.add(DatabaseCacheResolver(context))
            dns.resolvers.addAll(resolvers)
            return dns
        }
    }

}
