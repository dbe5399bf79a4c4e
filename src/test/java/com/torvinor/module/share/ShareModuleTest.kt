/*
 * Drives the share module the way the game does: send clears what UnityPlayer has received, calls
 * ComboFramework.invoke on module "share" with a function name and raw params, and idles; answer
 * then takes back the one result. A platform counts as installed once its package name is
 * registered with Robolectric's package manager. What a share did is read from the next started
 * activity and from the line Platform.share logs under the ShareSDK tag. Every test opens the game
 * activity and runs share_game_init first, so shares start initialised.
 */
package com.torvinor.module.share

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.util.Base64
import com.bilibili.bplus.followingshare.ShareTransFormActivity
import com.landaRen.Yuanshen.wxapi.WXEntryActivity
import com.landaren.combo.framework.ComboFramework
import com.landaren.combo.framework.LifecycleManager
import com.landaren.hoyolab.share.core.action.HoYoLabShareAction
import com.landaren.myssdk.share.MysShareAction
import com.torvinor.host.SdkTest
import com.torvinor.host.content
import com.torvinor.host.latestDialog
import com.torvinor.host.withText
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import java.io.File
import java.util.Random
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics give real pixels and real PNG encoding, which the file-size checks of the
 * compression tests depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareModuleTest : SdkTest() {

    private lateinit var game: Activity

    @Before
    fun openGameAndInit() {
        game = gameActivity()
        assertEquals(0, call("share_game_init", "{}").getInt("ret"))
    }

    /** The game's call, and the one answer it gets. */
    private fun call(function: String, params: String?): JSONObject {
        send(function, params)
        return answer()
    }

    private fun send(function: String, params: String?) {
        // Only this call's messages may remain, since answer() demands exactly one; the list is
        // locked while it is cleared.
        synchronized(UnityPlayer.sent) { UnityPlayer.sent.clear() }
        ComboFramework.invoke("share", function, params, 5)
        idle()
    }

    /**
     * single() throws on zero or several results, so a call that answers twice or not at all fails
     * the test here.
     */
    private fun answer() = results().single().getJSONObject("result")

    private fun share(params: String) = call("share_share", params)

    private fun install(vararg packages: String) = packages.forEach {
        // A bare PackageInfo is enough, since Platform.isClientValid only asks getPackageInfo
        // whether the name is known.
        shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = it })
    }

    /** What the SDK handed to another app, or to an activity of this one. */
    private fun handedOver(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Platform.share logs "<name> shares to <package>", plus the image path and size when an image
     * path is set.
     */
    private fun lastShareSdkLog() = ShadowLog.getLogsForTag("ShareSDK").last().msg

    private fun imageFile(name: String, width: Int, height: Int, noise: Boolean): File {
        val random = Random(7)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Seed 7 keeps the noise the same on each run; each pixel gets random colour bits with
        // alpha forced to 0xFF, which PNG can barely compress, while without noise the bitmap
        // stays all zero.
        if (noise) bitmap.setPixels(IntArray(width * height) { random.nextInt() or 0xFF000000.toInt() }, 0, width, 0, 0, width, height)
        // PNG is lossless, so the quality of 100 has no effect; the file lands in the game's files
        // directory under the given name.
        return File(game.filesDir, name).also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    @Test
    fun aShareBeforeInitIsRefused() {
        // Clearing the flag undoes the @Before init, so the first share is refused; a fresh
        // share_game_init sets it again, and the same share then succeeds.
        ShareHandler.instance.isInit = false
        assertEquals("share failed | not init", share("""{"platform":1,"type":1,"content":"hi"}""").getString("msg"))
        assertEquals(0, call("share_game_init", "{}").getInt("ret"))
        install("com.sina.weibo")
        assertEquals(0, share("""{"platform":1,"type":1,"content":"hi"}""").getInt("ret"))
    }

    @Test
    fun eachPlatformNumberSharesThroughItsSdkToItsApp() {
        // Platforms 1 to 11 map to these ShareSDK names in order: number 3 reads shareSdk[2],
        // "Wechat".
        val shareSdk = listOf("SinaWeibo", "QQ", "Wechat", "Twitter", "KakaoStory", "QZone", "WechatMoments", "Facebook",
            "Instagram", "WhatsApp", "FacebookMessenger")
        // Expected types for platforms 12 to 19 in order: number 16 reads community[4], "PIC".
        val community = listOf("MIX", "PIC", "COMMENT", "MIX", "PIC", "COMMENT", "INSTANT", "FORWARD")
        install("com.sina.weibo", "com.tencent.mobileqq", "com.tencent.mm", "com.twitter.android", "com.kakao.story",
            "com.facebook.katana", "com.instagram.android", "com.whatsapp", "com.facebook.orca", "tv.danmaku.bili",
            MysShareAction.PACKAGE, HoYoLabShareAction.PACKAGE)
        // Each share's intent is taken off the started-activity queue before the next send, so one
        // platform's intent cannot be read as another's.
        for (number in 1..20) {
            send("share_share", """{"platform":$number,"type":1,"content":"hi $number"}""")
            var intent = handedOver()!!
            if (number == 20) {
                // Bilibili's share activity of this app hands the share on.
                assertEquals(ShareTransFormActivity::class.java.name, intent.component!!.className)
                // Setting the activity up with the intent runs it, and it starts the intent for
                // the bilibili app, which is then read in its place.
                Robolectric.buildActivity(ShareTransFormActivity::class.java, intent).setup()
                intent = handedOver()!!
            }
            val answer = answer()
            assertEquals("platform $number", 0, answer.getInt("ret"))
            when (number) {
                in 1..11 -> {
                    // For example, number 8 must log "Facebook shares to com.facebook.katana"; the
                    // log itself is the failure message.
                    assertTrue(lastShareSdkLog(), lastShareSdkLog().startsWith("${shareSdk[number - 1]} shares to ${intent.`package`}"))
                    assertEquals("hi $number", intent.getStringExtra("text"))
                    // ShareSDK platforms echo the platform number back in the answer's data.
                    assertEquals(number, answer.getJSONObject("data").getInt("platform"))
                }
                in 12..19 -> {
                    // Numbers 15 to 17 go to the HoYoLab app; 12 to 14, 18 and 19 go to the Mys
                    // app.
                    val app = if (number in 15..17) HoYoLabShareAction.PACKAGE else MysShareAction.PACKAGE
                    assertEquals(app, intent.`package`)
                    assertEquals("platform $number", community[number - 12], intent.getStringExtra("type"))
                    assertEquals("hi $number", intent.getStringExtra("text"))
                }
                else -> {
                    assertEquals("tv.danmaku.bili", intent.`package`)
                    assertEquals("hi 20", intent.getStringExtra("share_description"))
                }
            }
        }
    }

    @Test
    fun aWebLinkFillsTheLinkFieldsOfItsPlatform() {
        install("com.tencent.mobileqq", MysShareAction.PACKAGE)
        // A fragment of JSON members shared by both shares below; type 3 is a web link.
        val link = """"type":3,"title":"Event","content":"Starts today","url":"https://example.com/e""""
        assertEquals(0, share("""{"platform":2,$link}""").getInt("ret"))
        val qq = handedOver()!!
        assertEquals("https://example.com/e", qq.getStringExtra("titleUrl"))
        assertEquals("https://example.com/e", qq.getStringExtra("url"))
        // QQ gets the url both as titleUrl and as url, with share type 4.
        assertEquals(4, qq.getIntExtra("shareType", 0))
        assertEquals(0, share("""{"platform":12,$link,"url_title":"Read it","topics":["7"]}""").getInt("ret"))
        val community = handedOver()!!
        // The community share joins url_title and url with a space into one link and passes topics
        // through as given.
        assertEquals(listOf("Read it https://example.com/e"), community.getStringArrayListExtra("links"))
        assertEquals(listOf("7"), community.getStringArrayListExtra("topics"))
        assertEquals("1", community.getStringExtra("app_id"))
    }

    @Test
    fun aBase64ImageIsAskedStoragePermissionThenWrittenToAFileAndShared() {
        install("com.tencent.mm")
        // An unnoised 24 by 16 image keeps the data URI short; its bytes are the expected content
        // of the written file.
        val png = imageFile("small.png", 24, 16, false).readBytes()
        val image = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
        send("share_share", """{"platform":3,"type":2,"images":["$image"]}""")
        // OK on the SDK's dialog goes on to the system's permission request.
        latestDialog().content().withText("OK").performClick()
        assertEquals(100325, shadowOf(game).lastRequestedPermission.requestCode)
        // There is no answer yet, because the share waits for the permission result.
        assertTrue(results().isEmpty())
        // The game's activity hands the system's answer to LifecycleManager.
        LifecycleManager.onRequestPermissionsResult(100325, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        idle()
        // The grant (0) lets the share go on: ret 0, and WeChat gets the path of the written file.
        assertEquals(0, answer().getInt("ret"))
        val path = handedOver()!!.getStringExtra("imagePath")!!
        assertTrue(path, path.endsWith("/share_pic_0.png"))
        // Decoding the data URI gives back the PNG bytes unchanged.
        assertArrayEquals(png, File(path).readBytes())
        // Without a format in the data URI the file is a png.
        install("com.sina.weibo")
        // Replacing "image/png" with "image" leaves "data:image;base64,", which has no format; no
        // dialog is shown this time because the permission was granted above, so the share answers
        // at once.
        assertEquals(0, share("""{"platform":1,"type":2,"images":["${image.replace("image/png", "image")}"]}""").getInt("ret"))
        assertTrue(handedOver()!!.getStringExtra("imagePath")!!.endsWith("/share_pic_0.png"))
    }

    @Test
    fun aShareWithTheStoragePermissionDeniedIsAnsweredFailed() {
        install("com.tencent.mm")
        // Platform 7 is WechatMoments, which goes to the WeChat package installed above; an image
        // given by URL also asks for storage first.
        send("share_share", """{"platform":7,"type":2,"images":["https://example.com/a.png"]}""")
        latestDialog().content().withText("OK").performClick()
        // -1 is PERMISSION_DENIED; the module then shows a second dialog, and its Cancel ends the
        // share.
        LifecycleManager.onRequestPermissionsResult(100325, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        idle()
        latestDialog().content().withText("Cancel").performClick()
        idle()
        assertEquals(ShareResult.SHARE_SHARE_FAILED, answer().getInt("ret"))
        assertEquals("share Failed |  user do not grant for necessary permission", answer().getString("msg"))
        // Draining every started activity shows that the system request was the only one, so
        // nothing went to WeChat.
        assertEquals(listOf("android.content.pm.action.REQUEST_PERMISSIONS"), generateSequence { handedOver() }.map { it.action }.toList())
    }

    @Test
    fun anOversizeImageIsCompressedUnderThePlatformsCap() {
        install("com.sina.weibo")
        val big = imageFile("big.png", 1000, 800, true)
        // Noise keeps the PNG above 2 MiB, so Weibo's cap forces a compressed copy.
        assertTrue(big.length() > 2 * 1024 * 1024)
        assertEquals(0, share("""{"platform":1,"type":2,"images":["${big.path}"]}""").getInt("ret"))
        val shared = File(handedOver()!!.getStringExtra("imagePath")!!)
        // The copy keeps the source's base name with _compressed added.
        assertEquals("big_compressed.png", shared.name)
        assertTrue(shared.length() in 1..2 * 1024 * 1024)
    }

    @Test
    fun theCompressionEndsWhenNoCopyCanBeMadeAndTheSourceIsShared() {
        install("com.sina.weibo")
        // Bytes counting 0 to 6 over and over form no image, and one byte past 2 MiB forces the
        // compression attempt.
        val unreadable = File(game.filesDir, "broken.jpg").apply { writeBytes(ByteArray(2 * 1024 * 1024 + 1) { (it % 7).toByte() }) }
        assertEquals(0, share("""{"platform":1,"type":2,"images":["${unreadable.path}"]}""").getInt("ret"))
        // With no copy made, the original path is shared and the share still answers 0.
        assertEquals(unreadable.path, handedOver()!!.getStringExtra("imagePath"))
    }

    @Test
    fun errorsAreAnswered() {
        install(HoYoLabShareAction.PACKAGE)
        // This local answer shadows the class's answer() and pairs ret with msg.
        fun answer(params: String?) = share(params!!).let { it.getInt("ret") to it.getString("msg") }
        // Only HoYoLab's app is installed, so Facebook (8), QZone (6) and bilibili (20) are each
        // refused as not installed.
        assertEquals(ShareResult.SHARE_SHARE_NOT_INSTALLED to "share failed| not install Facebook",
            answer("""{"platform":8,"type":1,"content":"hi"}"""))
        assertEquals(ShareResult.SHARE_SHARE_NOT_INSTALLED to "share failed| not install QZone",
            answer("""{"platform":6,"type":1,"content":"hi"}"""))
        assertEquals(ShareResult.SHARE_SHARE_NOT_INSTALLED to "share failed,bili not install",
            answer("""{"platform":20,"type":1,"content":"hi"}"""))
        assertEquals(ShareResult.SHARE_SHARE_FAILED to "share Failed | params is not the type of json", answer("not-json"))
        // 21 is one past the last platform the loop test covers.
        assertEquals(ShareResult.SHARE_SHARE_FAILED to "share failed | unsupported platformNum 21",
            answer("""{"platform":21,"type":1}"""))
        assertEquals(-10, call("no_such_function", "{}").getInt("ret"))
        // invokeReturn answers synchronously, and for share_share it returns ret "-10" as text,
        // the same code that an unknown function gets.
        assertEquals("-10", JSONObject(ComboFramework.invokeReturn("share", "share_share", "{}")!!).getString("ret"))
        // None of the refusals started an activity.
        assertNull(handedOver())
    }

    @Test
    fun bothWeChatEntriesBringTheAppToTheFrontAndShowAnAppExtendMessage() {
        // The game package's WeChat entry and the module's own entry must behave alike.
        for (entry in listOf(WXEntryActivity::class.java, com.torvinor.module.share.wxapi.WXEntryActivity::class.java)) {
            Robolectric.buildActivity(entry, Intent(game, entry).putExtra("request", "get")).setup()
            // A "get" request brings UnityPlayerActivity to the front.
            assertEquals(UnityPlayerActivity::class.java.name, handedOver()!!.component!!.className)
            Robolectric.buildActivity(entry, Intent(game, entry).putExtra("request", "show").putExtra("extInfo", "room=${entry.name}")).setup()
            // A "show" request toasts its extInfo, which is made unique per entry so that each
            // toast can be told apart.
            assertEquals("room=${entry.name}", ShadowToast.getTextOfLatestToast())
        }
    }
}
