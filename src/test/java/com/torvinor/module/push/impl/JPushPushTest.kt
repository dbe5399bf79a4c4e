/*
 * Calls the push module through ComboFramework as the game does. Alias and tag calls are checked
 * through their single answer to the game. Local notifications are checked through the
 * NotificationManager's active list. call clears earlier messages, invokes with index 3 and waits
 * for one answer, while notify uses index 4 and expects no answer at all. Scheduling is checked by
 * advancing the looper clock with idle(ms) against times given in epoch seconds.
 */
package com.torvinor.module.push.impl

import android.app.Notification
import android.app.NotificationManager
import cn.jpush.android.api.JPushInterface
import com.landaren.combo.framework.ComboFramework
import com.torvinor.host.SdkTest
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class JPushPushTest : SdkTest() {

    /**
     * A getter, so each read asks the current application for its NotificationManager.
     */
    private val manager
        get() = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!

    /** The game's call, and the one answer it gets. */
    private fun call(function: String, params: String?): JSONObject {
        // Earlier messages are cleared so that single() sees only this call's answer.
        synchronized(UnityPlayer.sent) { UnityPlayer.sent.clear() }
        ComboFramework.invoke("push", function, params, 3)
        // The answer is not sent during invoke, so the helper waits up to ten seconds for it.
        idleUntil { results().isNotEmpty() }
        val answer = results().single()
        assertEquals(3, answer.getInt("index"))
        return answer.getJSONObject("result")
    }

    private fun notify(params: String) = ComboFramework.invoke("push", "add_local_notification", params, 4)

    /**
     * Keyed by notification id, so tests can check which ids are currently showing.
     */
    private fun shown(): Map<Int, Notification> = manager.activeNotifications.associate { it.id to it.notification }

    /**
     * Converts current milliseconds to seconds and adds the offset, the unit the "time" field
     * uses.
     */
    private fun inSeconds(seconds: Int) = System.currentTimeMillis() / 1000 + seconds

    @Test
    fun aliasIsSetAndDeletedThroughTheResultReceiver() {
        val set = call("set_alias", """{"alias":"player_1"}""")
        assertEquals(0, set.getInt("ret"))
        assertEquals("player_1", set.getJSONObject("data").getString("alias"))
        // The answer also names the module and function it belongs to.
        assertEquals("push", results().single().getString("module"))
        assertEquals("set_alias", results().single().getString("function"))
        val deleted = call("delete_alias", "")
        assertEquals(0, deleted.getInt("ret"))
        assertFalse(deleted.getJSONObject("data").has("alias"))
    }

    @Test
    fun tagsAreSetAddedListedCheckedDeletedAndCleaned() {
        fun tags(result: JSONObject) = result.getJSONObject("data").getJSONArray("tags").toString()
        assertEquals("""["vip","cn"]""", tags(call("set_tags", """{"tags":["vip","cn"]}""")))
        // Adding keeps the existing order and appends only new tags: "cn" is already bound, so
        // only "beta" is added.
        assertEquals("""["vip","cn","beta"]""", tags(call("add_tags", """{"tags":["beta","cn"]}""")))
        assertEquals("""["vip","cn","beta"]""", tags(call("get_all_tags", null)))
        assertTrue(call("check_tag_bind_state", """{"tag":"vip"}""").getJSONObject("data").getBoolean("bind"))
        // Deleting "vip" leaves the remaining tags in their previous order.
        assertEquals("""["cn","beta"]""", tags(call("delete_tags", """{"tags":["vip"]}""")))
        val check = call("check_tag_bind_state", """{"tag":"vip"}""").getJSONObject("data")
        assertEquals("vip", check.getString("tag"))
        assertFalse(check.getBoolean("bind"))
        assertEquals("[]", tags(call("clean_tags", "{}")))
        assertEquals("[]", tags(call("get_all_tags", "{}")))
    }

    @Test
    fun aLocalNotificationIsPostedAtItsTimeWithItsExtras() {
        notify("""{"notification_id":2001,"title":"Energy","content":"Full","time":${inSeconds(5)},"ext":{"page":"home"}}""")
        // At 4 seconds the notification is not yet shown; another 1.5 seconds passes its 5-second
        // time.
        idle(4000)
        assertFalse(shown().containsKey(2001))
        idle(1500)
        val posted = shown().getValue(2001).extras
        assertEquals("Energy", posted.getString(Notification.EXTRA_TITLE))
        assertEquals("Full", posted.getString(Notification.EXTRA_TEXT))
        // The ext object arrives as a JSON string under its own key, next to local_tag set to
        // true.
        val extras = JSONObject(posted.getString(JPushInterface.EXTRA_EXTRA)!!)
        assertEquals("""{"page":"home"}""", extras.getString("mihoyo_ext"))
        assertTrue(extras.getBoolean("local_tag"))
        // Scheduling a notification sends no answer to the game.
        assertTrue(results().isEmpty())
    }

    @Test
    fun notificationParamsAreParsedLeniently() {
        // no "ext" (or a null one): empty extras; a numeric text is read as a number
        notify("""{"notification_id":"2002","title":"A","content":"B","time":"1000000000"}""")
        notify("""{"notification_id":2003,"title":"A","content":"B","time":1000000000,"ext":null}""")
        idle()
        assertEquals("{}", shown().getValue(2002).extras.getString(JPushInterface.EXTRA_EXTRA))
        assertEquals("{}", shown().getValue(2003).extras.getString(JPushInterface.EXTRA_EXTRA))
        // no id, no time, or no JSON: nothing is scheduled
        notify("""{"title":"A","time":1000000000}""")
        notify("""{"notification_id":2004,"title":"A"}""")
        notify("not-json")
        idle()
        assertEquals(setOf(2002, 2003), shown().keys)
        // Clears everything this test posted; with index -1 no answer is sent.
        ComboFramework.invoke("push", "clear_local_notification", null, -1)
    }

    @Test
    fun removeTakesBackAShownOrWaitingNotificationAndClearTakesAll() {
        notify("""{"notification_id":2005,"title":"A","content":"B","time":1000000000}""")
        notify("""{"notification_id":2006,"title":"A","content":"B","time":1000000000}""")
        notify("""{"notification_id":2007,"title":"A","content":"B","time":${inSeconds(5)}}""")
        notify("""{"notification_id":2008,"title":"A","content":"B","time":${inSeconds(5)}}""")
        idle()
        ComboFramework.invoke("push", "remove_local_notification", """{"notification_id":2005}""", 5)
        // Removal accepts the id as a string too. 2005 is already shown, while 2007 is still
        // waiting for its time.
        ComboFramework.invoke("push", "remove_local_notification", """{"notification_id":"2007"}""", 5)
        idle(6000)
        // Only the notifications that were not removed remain after both 5-second times have
        // passed.
        assertEquals(setOf(2006, 2008), shown().keys)
        notify("""{"notification_id":2009,"title":"A","content":"B","time":${inSeconds(5)}}""")
        // Clearing takes shown and waiting notifications alike, including 2009 scheduled just
        // before.
        ComboFramework.invoke("push", "clear_local_notification", "", 6)
        idle(6000)
        assertTrue(shown().isEmpty())
        // Neither remove nor clear answers the game, even though they were given indexes 5 and 6.
        assertTrue(results().isEmpty())
    }

    @Test
    fun badParamsAndUnknownFunctionsAreAnsweredWithErrors() {
        // Unparsable params, a missing alias, tags that are not an array and null params each
        // answer -1, while an unknown function answers -10.
        assertEquals(-1, call("set_tags", "not-json").getInt("ret"))
        assertEquals(-1, call("set_alias", "{}").getInt("ret"))
        assertEquals(-1, call("add_tags", """{"tags":"vip"}""").getInt("ret"))
        assertEquals(-1, call("check_tag_bind_state", null).getInt("ret"))
        assertEquals(-10, call("no_such_function", "{}").getInt("ret"))
        ComboFramework.invoke("push", "no_such_function", "{}", -1)
        idle()
        assertEquals(1, results().size)
        // The synchronous path answers -10 even for set_alias, which the asynchronous path
        // handles.
        assertEquals("-10", JSONObject(ComboFramework.invokeReturn("push", "set_alias", "{}")!!).getString("ret"))
    }
}
