/*
 * Tests the DNS resolver chain, where each resolver either answers or passes the query on to the
 * next. ComboHttpDns asks its runtime cache, then its database cache, then its registered
 * resolvers. Answering ends a chain with a fixed address and counts its calls, which proves
 * whether the chain got that far. lookup builds a chain for one host with an expiry of now plus
 * ttl, so a negative ttl stores an entry that has already expired.
 */
package com.landaren.combo.dns

import com.landaren.combo.dns.base.ComboHttpDns
import com.landaren.combo.dns.base.chain.DnsResolverChain
import com.landaren.combo.dns.base.chain.IResolveChain
import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import com.landaren.combo.dns.base.resolver.cache.DatabaseCacheResolver
import com.landaren.combo.dns.base.resolver.cache.RuntimeCacheResolver
import com.landaren.combo.dns.resolver.AliDnsResolver
import com.torvinor.host.SdkTest
import com.torvinor.openapi.ComboApplication
import com.torvinor.stub.StubServer
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DnsCacheTest : SdkTest() {

    /** A resolver at the end of the chain that answers the given address and counts its calls. */
    private class Answering(private val ip: String?) : IComboDnsResolver {
        var calls = 0
        override fun getTag() = "answering"
        override fun resolve(chain: IResolveChain): List<InetAddress> {
            // A null address gives an empty list, like a resolver that finds nothing.
            calls++
            return listOfNotNull(ip?.let { InetAddress.getByName(it) })
        }
    }

    private fun lookup(resolver: IComboDnsResolver, vararg next: IComboDnsResolver, ttl: Long = 60_000) =
        DnsResolverChain(true, "cache.combo.test", listOf(resolver, *next), System.currentTimeMillis() + ttl, 0)
            .proceed().map { it.hostAddress }

    @Test
    fun theChainAsksTheRuntimeCacheThenTheDatabaseThenTheResolvers() {
        val end = Answering("10.0.0.1")
        val dns = ComboHttpDns.Builder().ttl(60_000).registerResolver(end).build(ComboApplication.context)
        assertEquals(listOf("10.0.0.1"), dns.lookup("chain.combo.test", true).map { it.hostAddress })
        assertEquals(listOf("10.0.0.1"), dns.lookup("chain.combo.test", true).map { it.hostAddress })
        // The second lookup is served from the runtime cache, so the resolver ran once.
        assertEquals(1, end.calls)
        // a new client (the next start) finds the address in the database cache
        val later = Answering("10.0.0.2")
        // The new client starts with an empty runtime cache but shares the database through the
        // same context, so the first client's row answers.
        val again = ComboHttpDns.Builder().ttl(60_000).registerResolver(later).build(ComboApplication.context)
        assertEquals(listOf("10.0.0.1"), again.lookup("chain.combo.test", true).map { it.hostAddress })
        assertEquals(0, later.calls)
    }

    @Test
    fun anExpiredEntryIsRefreshedAndServesOnlyWhenNothingElseAnswers() {
        val cache = RuntimeCacheResolver()
        assertEquals(listOf("10.0.0.1"), lookup(cache, Answering("10.0.0.1"), ttl = -1))
        // expired: the chain is asked again and its answer replaces the entry
        assertEquals(listOf("10.0.0.2"), lookup(cache, Answering("10.0.0.2"), ttl = -1))
        // expired and nothing answers: the old address is the fallback
        assertEquals(listOf("10.0.0.2"), lookup(cache, Answering(null)))
        // fresh: the chain is not asked
        assertEquals(listOf("10.0.0.3"), lookup(cache, Answering("10.0.0.3")))
        // The entry from the line above is fresh for 60 s, so this resolver must not be called.
        val unused = Answering("10.0.0.4")
        assertEquals(listOf("10.0.0.3"), lookup(cache, unused))
        assertEquals(0, unused.calls)
    }

    @Test
    fun theDatabaseCacheServesFreshRows() {
        val cache = DatabaseCacheResolver(ComboApplication.context)
        // The row's expiry lies 60 s ahead, so it answers before the next resolver, even in a
        // chain built with 0 for both time arguments.
        cache.updateCache("db.combo.test", listOf("10.0.0.9"), System.currentTimeMillis() + 60_000)
        assertEquals(listOf("10.0.0.9"), cache.getFromCache("db.combo.test")?.ips)
        val unused = Answering("10.0.0.3")
        assertEquals(listOf("10.0.0.9"),
            DnsResolverChain(false, "db.combo.test", listOf(cache, unused), 0, 0).proceed().map { it.hostAddress })
        assertEquals(0, unused.calls)
    }

    @Test
    fun anUnknownHostOrAFailingDnsServerAnswersNothingAndTheFailureAsksTheNextResolver() {
        server.put("dns", """{"other.combo.test":["127.0.0.1"]}""")
        // The DNS data knows only other.combo.test, so this query gets nothing; an unreachable
        // path also gets nothing, and in a chain the failing resolver passes on to the next.
        assertTrue(lookup(AliDnsResolver("http://localhost:${StubServer.PORT}/dns/resolve?host=cache.combo.test")).isEmpty())
        assertTrue(lookup(AliDnsResolver("http://localhost:${StubServer.PORT}/no-such-server")).isEmpty())
        assertEquals(listOf("10.0.0.5"),
            lookup(AliDnsResolver("http://localhost:${StubServer.PORT}/no-such-server"), Answering("10.0.0.5")))
    }

    @Test
    fun withoutTheTestUrlTheResolverSignsItsQuery() {
        val url = AliDnsResolver().createRequestUrl("sign.combo.test")
        // With no URL given, the query is built with the host, a ten-digit t value and a
        // 32-hex-digit s value.
        assertTrue(url, url.matches(Regex("http://203\\.107\\.1\\.33/0/sign_d\\?host=sign\\.combo\\.test&t=\\d{10}&s=[0-9a-f]{32}")))
    }
}
