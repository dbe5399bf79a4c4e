/*
 * Checks the login module's payment and goods calls against the server: order creation and the
 * paid or unpaid ending of pay, the cloud sub-channel path, goods listing with its auth key, type
 * filter and failure answers, the CDN mode chosen by product config, products and price tiers per
 * currency, and the device limit. The two tests that flip a shared flag or config value restore it
 * in a finally block, so that later tests start from the defaults.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaren.combo.account.subchannel.DouYinCloudSubChannel
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountPayTest : LoginTest() {

    private val pay = """{"amount":600,"product_id":"gem_60","currency":"CNY","product_name":"60 Gems","expend":"x"}"""

    private val goods = """[{"goods_id":"gem_60","goods_type":"gem"},{"goods_id":"gem_300","goods_type":"gem","level_min":20},
        {"goods_id":"pass","goods_type":"card"}]"""

    @Test
    fun payCreatesAnOrderAndEndsUnpaidUnlessTheBillingIsPaid() {
        // With no sign-in there is no combo token, so the order cannot be created.
        assertEquals("create order failed: combo token invalid", call("pay", pay).getString("msg"))
        signIn()
        // Once signed in, an order is created with an id starting "4-", but billing ends unpaid
        // unless the proxy's paid flag is set.
        val unpaid = call("pay", pay)
        assertEquals("unpaid", unpaid.getString("msg"))
        val orderId = unpaid.getJSONObject("data").getString("order_id")
        assertTrue(orderId.startsWith("4-"))
        MiHoYoSDKProxy.getInstance().paid = true
        try {
            // When paid, the data carries the order id, the product id as goodsId and the expend
            // value as orderExtension.
            val paid = call("pay", pay).getJSONObject("data")
            assertTrue(paid.getString("orderId").startsWith("4-"))
            assertEquals("gem_60", paid.getString("goodsId"))
            assertEquals("x", paid.getString("orderExtension"))
        } finally {
            MiHoYoSDKProxy.getInstance().paid = false
        }
    }

    @Test
    fun payInTheCloudGoesToTheCloudSubChannelWithoutAnOrder() {
        signIn()
        val runtime = ConfigCenter.packageConfig().config
        // Both the package config's cloud_sub_channel with a sub-channel id and the running-cloud
        // flag are set; pay then answers the cloud message and no request reaches
        // /sdk/combo/order.
        runtime.put("cloud_sub_channel", true).put("sub_channel_id", 9)
        DouYinCloudSubChannel.runningCloud = true
        try {
            assertEquals("unpaid (cloud)", call("pay", pay).getString("msg"))
            assertTrue(requests("/sdk/combo/order").isEmpty())
        } finally {
            runtime.put("cloud_sub_channel", false).put("sub_channel_id", 0)
            DouYinCloudSubChannel.runningCloud = false
        }
    }

    @Test
    fun listGoodsFiltersByTypeAndAnswersAnEmptyListOnFailures() {
        server.put("goods", goods)
        server.put("goods_auth_key", "\"key-1\"")
        // The key matches the server's auth key, and the type filter keeps the two gem goods and
        // drops the card.
        val listed = call("list_goods", """{"auth_key":"key-1","goods_type_list":"[\"gem\"]"}""")
        assertEquals(2, listed.getJSONObject("data").getJSONArray("goods_list").length())
        // A wrong key gives 103; a missing key gives the "auth_key is empty" message.
        assertEquals(103, call("list_goods", """{"auth_key":"key-0"}""").getInt("ret"))
        assertEquals("auth_key is empty", call("list_goods").getString("msg"))
        server.put("goods_error", "500")
        val down = call("list_goods", """{"auth_key":"key-1"}""")
        assertEquals(-1, down.getInt("ret"))
        // A server error of 500 answers -1 with an empty goods list rather than no list.
        assertEquals("[]", down.getJSONObject("data").getJSONArray("goods_list").toString())
    }

    @Test
    fun withTheCdnAfterTheApiANetErrorGetsTheCdnsGoodsFlaggedBelowTheirLevel() {
        // list_goods_work_mode 1 puts the CDN after the API; the config is fetched after
        // FETCH_DELAY_MS, so the test idles that long and then waits until it is loaded.
        server.put("product_config", """{"list_goods_work_mode":"1"}""")
        idle(ComboProdConfig.FETCH_DELAY_MS)
        idleUntil { ConfigCenter.prodConfig().getConfig().isNotEmpty() }
        server.put("goods", goods)
        server.put("goods_error", "503")
        send("level_up", """{"role_level":"10"}""")
        val cdn = call("list_goods", """{"auth_key":"key-1","goods_type_list":"[\"gem\"]"}""")
        // With the API failing at 503 the CDN answers with ret 1000. At role level 10, gem_300
        // (level_min 20) is flagged purchase_eligible false, while gem_60, which has no minimum,
        // carries no flag.
        assertEquals(1000, cdn.getInt("ret"))
        val list = cdn.getJSONObject("data").getJSONArray("goods_list")
        assertEquals(2, list.length())
        assertEquals(false, list.getJSONObject(1).getBoolean("purchase_eligible"))
        assertEquals(false, list.getJSONObject(0).has("purchase_eligible"))
        server.put("goods_error", "4001")
        // A 4001 from the API does not count as a network error: there is no CDN answer, and ret
        // is 103.
        assertEquals(103, call("list_goods", """{"auth_key":"key-1"}""").getInt("ret"))
    }

    @Test
    fun productListAndPriceTierAreTheServersForTheCurrency() {
        server.put("products", """[{"product_id":"a","price":600,"currency":"CNY","price_tier":"Tier_1"},
            {"product_id":"b","price":99,"currency":"USD","price_tier":"Tier_1"}]""")
        // Only the products whose currency matches come back, so USD product b is dropped for CNY.
        val products = call("get_product_list", """{"currency":"CNY"}""").getJSONObject("data").getJSONArray("product_list")
        assertEquals("a", products.getJSONObject(0).getString("product_id"))
        assertEquals(1, products.length())
        val tiers = call("get_price_tier", """{"currency":"USD"}""").getJSONObject("data").getJSONArray("price_tier")
        assertEquals(99, tiers.getJSONObject(0).getInt("price"))
    }

    @Test
    fun theDeviceLimitPassesForAKnownOrFreeDeviceAndRefusesOthers() {
        signIn()
        server.put("device_limit", """{"max":1}""")
        // With max 1 and no devices listed, both checks pass, the second because this device is by
        // then known; a list already holding another device refuses with -3001.
        assertEquals(0, call("check_device_limit").getInt("ret"))
        assertEquals(0, call("check_device_limit").getInt("ret"))
        server.put("device_limit", """{"max":1,"devices":["another-phone"]}""")
        assertEquals(-3001, call("check_device_limit").getInt("ret"))
    }
}
