/*
 * Drives the net module through ComboFramework against the test server. One test points HTTP DNS
 * at the server's resolve endpoint, waits for the product config, and checks that two echo posts
 * through OkhttpHelper share a single lookup. The other lets the config fetch run with no data and
 * checks the fail path. Both idle past ComboProdConfig.FETCH_DELAY_MS before the config can be
 * read.
 */
package com.landaren.combo.dns

import com.landaRen.support.http.OkhttpHelper
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboFramework
import com.torvinor.host.SdkTest
import com.torvinor.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NetModuleTest : SdkTest() {

    /**
     * The query names the same host the echo URL uses, so the echo call can only reach localhost
     * through the address this endpoint returns.
     */
    private val dnsUrl = "http://localhost:${StubServer.PORT}/dns/resolve?host=net-test.combo.test"
    private val echoUrl = "http://net-test.combo.test:${StubServer.PORT}/echo"

    /**
     * invokeReturn answers synchronously with a JSON string; the !! fails the test at once if the
     * module answers null.
     */
    private fun config() = JSONObject(ComboFramework.invokeReturn("net", CNDnsModule.GET_HTTP_DNS_CONFIG, "{}")!!)

    @Test
    fun theProductConfigTurnsHttpDnsOnAndTheSdkClientResolvesThroughIt() {
        server.put("product_config", """{"httpdns_enable":"true","httpdns_cache_expire_time":"240.0"}""")
        server.put("dns", """{"net-test.combo.test":["127.0.0.1"]}""")
        ComboFramework.invoke("net", CNDnsModule.SET_HTTP_DNS, dnsUrl, 0)
        idle(ComboProdConfig.FETCH_DELAY_MS)
        idleUntil { config().getBoolean("httpdns_enable") }
        assertEquals(true, config().getBoolean("httpdns_enable"))
        assertEquals(240, config().getInt("httpdns_cache_expire_time"))

        val answer = JSONObject(OkhttpHelper.postSync(echoUrl, "{}", emptyMap())!!)
        assertEquals("net-test.combo.test:${StubServer.PORT}", answer.getString("host"))
        // The second post must not trigger another resolve: the counts below expect one resolve
        // request against two echo requests.
        OkhttpHelper.postSync(echoUrl, "{}", emptyMap())
        assertEquals(1, requests("/dns/resolve").size)
        assertEquals(2, requests("/echo").size)
    }

    @Test
    fun aFailedProductConfigReachesWhenFailAndLateRegistrantsAtOnce() {
        // No product_config is put on the server, so the fetch that runs after the delay fails and
        // leaves the config empty.
        idle(ComboProdConfig.FETCH_DELAY_MS)
        var failed = 0
        ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun whenFail(config: Map<String, Any?>) {
                failed++
            }
        })
        assertEquals(1, failed)
        assertTrue(ConfigCenter.prodConfig().getConfig().isEmpty())
        assertTrue(requests("/config/combo/config/product").isNotEmpty())
    }
}
