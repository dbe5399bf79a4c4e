/*
 * Drives the app under Robolectric from a text script. Each line that is not blank and not a "#"
 * comment is split into words and handed to run. Depending on the command, run calls into
 * ComboFramework, invokes methods by reflection, starts activities, builds dialogs or views,
 * clicks, navigates a web view, advances the clock or captures a screen, and prints what comes
 * back. Most commands end with settle, which pumps the main looper and builds the activities the
 * app asked for, so the next line sees the settled state. The first activity built, game, is the
 * context and argument throughout. last carries an object from one line to a later "static ="
 * line.
 */
package com.torvinor.host

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.landaren.combo.framework.ComboFramework
import com.unity3d.player.UnityPlayerActivity
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The host runner: does the game's part. It starts the app as Android would, opens the game's
 * stand-in activity and runs the lines of the script named by -Dhost.script, printing what comes
 * back. The stand-in server takes its data from the script's sibling file <script>.server.json.
 */
@RunWith(SdkRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class HostRun {

    /**
     * A counter passed as the fourth argument of each "call" line. The first call gets 0, the next
     * 1, and so on; "get" lines leave it unchanged.
     */
    private var index = 0
    /** The object the last static line returned, or the last show line created: the receiver of "static =". */
    private var last: Any? = null
    /**
     * Built before any script line runs. It is the Context of every "show" line and the value
     * convert returns for Activity or Context parameters. It also provides the package and
     * notification managers used by "install" and "screen".
     */
    private lateinit var game: Activity
    /**
     * The activities built and not yet seen finishing. topWindow falls back to the decor view of
     * the last one when the window manager shows nothing.
     */
    private val activities = mutableListOf<Activity>()
    /**
     * Numbers the files that describe writes for bitmaps, so each described bitmap gets a new file
     * (bitmap-1.png, bitmap-2.png, ...) instead of overwriting the previous one.
     */
    private var bitmaps = 0
    /**
     * Only activities built by startActivities go here, because they are checked for finishing and
     * torn down. The game and activities from "start" lines are never added, so they are never
     * destroyed here.
     */
    private val started = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun run() {
        // Routes android.util.Log output to stdout, so log lines appear between the printed
        // results of the lines that caused them.
        ShadowLog.stream = System.out
        val script = File(System.getProperty("host.script") ?: error("give -Dscript=<file>"))
        // Android stamps the app's first install time when it installs it; Robolectric's install leaves 0.
        RuntimeEnvironment.getApplication().let { app ->
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime =
                System.currentTimeMillis()
        }
        println("start: loaded ${ComboFramework.loaded}")
        println("start: skipped ${ComboFramework.skipped}")
        // setup() takes the activity through create, start and resume as a launch would, so it is
        // live before the first script line.
        game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        activities.add(game)
        // Lines are trimmed before the "#" check, so indented comments are skipped too. Each
        // remaining line is echoed with "> " so its output can be matched to it.
        script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            println("> $line")
            val words = split(line)
            run(words.first(), words.drop(1))
        }
    }

    /**
     * Every command except "get", "screen", "install" and an unknown one ends with settle.
     * Reflective calls made by "get" and "static" therefore see the state left by earlier lines
     * only after those lines settled.
     */
    private fun run(command: String, args: List<String>) {
        when (command) {
            "call" -> {
                // The third word is optional and passes null when missing; index++ hands over the
                // current count and then raises it.
                ComboFramework.invoke(args[0], args[1], args.getOrNull(2), index++)
                settle()
            }
            "get" -> println(ComboFramework.invokeReturn(args[0], args[1], args.getOrNull(2)))
            "static" -> {
                // The class's static method, else one of its Kotlin object (or companion), else,
                // for "=", one of the object the last line gave, as the engine calls a returned one.
                val receiver = if (args[0] == "=") last else Class.forName(args[0]).fields
                    .firstOrNull { it.name == "INSTANCE" || it.name == "Companion" }?.get(null)
                // For "=", methods come from the runtime class of the last kept object; otherwise
                // from the named class. Only static methods go in this list, and instance methods
                // are added below from the receiver.
                val statics = (if (args[0] == "=") last!!.javaClass else Class.forName(args[0])).methods.filter {
                    java.lang.reflect.Modifier.isStatic(it.modifiers)
                }
                // The first method of that name whose parameters the line's words fill.
                val (method, values) = (statics + (receiver?.javaClass?.methods.orEmpty())).filter {
                    // Candidates must have as many parameters as the line has words after the
                    // class and method name, so "static a.B f 1 x" looks for an f with two
                    // parameters. A candidate whose words fail to convert, for example "x" for an
                    // int, is skipped by runCatching. If none is left, firstNotNullOf throws.
                    it.name == args[1] && it.parameterCount == args.size - 2
                }.firstNotNullOf { m ->
                    runCatching { m to m.parameterTypes.mapIndexed { i, type -> convert(args[i + 2], type) } }.getOrNull()
                }
                // Lets the call go through even when the method is declared in a class that is not
                // public, such as a package-private class of the library.
                method.isAccessible = true
                // A static method ignores the receiver; an instance method runs on the Kotlin
                // object, its companion, or the object kept for "=".
                val result = method.invoke(receiver, *values.toTypedArray())
                // Only objects become the next "=" receiver. A line returning a string, a number,
                // a boolean or null leaves last as it was, so "static =" still targets the earlier
                // object.
                if (result != null && result !is String && result !is Number && result !is Boolean) last = result
                // An object array prints its elements; other values go through describe, which
                // also saves bitmaps and tries to read them as QR codes.
                println("= ${if (result is Array<*>) result.contentToString() else describe(result)}")
                settle()
            }
            "start" -> {
                val intent = Intent(game, Class.forName(args[0]))
                // The optional second word is a JSON object whose keys become extras. Int and
                // Boolean values keep their type and everything else becomes a string:
                // {"a":1,"b":true,"c":2.5} gives a=1, b=true and c="2.5".
                args.getOrNull(1)?.let { extras ->
                    val json = JSONObject(extras)
                    json.keys().forEach { key ->
                        when (val value = json.get(key)) {
                            is Int -> intent.putExtra(key, value)
                            is Boolean -> intent.putExtra(key, value)
                            else -> intent.putExtra(key, value.toString())
                        }
                    }
                }
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(args[0]) as Class<Activity>
                // Built directly and added to activities but not to started, so finishing it is
                // not noticed by startActivities.
                activities.add(Robolectric.buildActivity(cls, intent).setup().get())
                settle()
            }
            "show" -> {
                // The first word names the class; the remaining words fill its constructor's
                // string and primitive parameters in order.
                show(Class.forName(args[0]), args.drop(1))
                settle()
            }
            "click" -> {
                // The remaining words are rejoined with single spaces, so "click Sign in" looks
                // for a view showing exactly "Sign in".
                val view = find(topWindow(), args.joinToString(" ")) ?: error("no view shows \"${args.joinToString(" ")}\"")
                view.performClick()
                settle()
            }
            "page" -> {
                val webView = frontWebView(topWindow()) ?: error("no webview shows")
                // The URL is not loaded; it is handed to the web view's client as a link tap would
                // be, and the client's answer is not used.
                shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, args[0])
                settle()
            }
            "screen" -> screen(args[0])
            // The device has that app (by package) installed, as Robolectric's package manager records it.
            "install" -> shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = args[0] })
            "idle" -> {
                // Advances the paused main looper's clock by the given milliseconds, 0 when none
                // is given, running the tasks due by then; "idle 500" lets half-second timers
                // fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(args.firstOrNull()?.toLong() ?: 0))
                settle()
            }
            else -> error("unknown line: $command")
        }
    }

    /**
     * Lets the main looper and background work run until the main looper has been quiet for a
     * while.
     */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        // Stops only after 10 passes in a row find the looper idle. At 50 ms per pass that is at
        // least about half a second, and any pass that finds new main-thread work resets the
        // count.
        while (quiet < 10) {
            looper.idle()
            // Called inside the loop so that an activity the app started is built and its own
            // startup work is settled in the same wait.
            startActivities()
            // Gives background threads time to post their results; a posted result makes the
            // looper not idle on the check below.
            Thread.sleep(50)
            quiet = if (looper.isIdle) quiet + 1 else 0
        }
    }

    /**
     * As Android does: starts the activities of this app that the SDK started (others, such as
     * the system settings, are printed), and ends those that finished.
     */
    private fun startActivities() {
        while (true) {
            // Each call takes one recorded intent off the list, so the loop ends once every start
            // since the last pass has been handled.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            val name = intent.component?.className
            // Array extras are turned into lists so that they print their elements.
            val extras = intent.extras?.let { e -> e.keySet().associateWith { e.get(it).let { v -> if (v is Array<*>) v.toList() else v } } }
            println("started ${name ?: intent.action} ${extras ?: ""}")
            @Suppress("UNCHECKED_CAST")
            val cls = name?.let { runCatching { Class.forName(it) as Class<Activity> }.getOrNull() } ?: continue
            // The activity is built with the launching intent as its own intent, and its
            // controller is kept for the finishing check below.
            started.add(Robolectric.buildActivity(cls, intent).setup().also { activities.add(it.get()) })
        }
        // filter builds a separate list first, so removing from started inside forEach does not
        // disturb the iteration.
        started.filter { it.get().isFinishing }.forEach {
            // Drives a finished activity to destroyed as the system would, then drops it from both
            // lists so topWindow no longer falls back to it.
            it.pause().stop().destroy()
            started.remove(it)
            activities.remove(it.get())
            println("finished ${it.get().javaClass.name}")
        }
    }

    /**
     * Creates a dialog or view with the game's activity and the line's string arguments, as a
     * caller of the library would; callbacks print what they receive.
     */
    private fun show(cls: Class<*>, args: List<String>) {
        // Picks the first public constructor that starts with a Context parameter and has, after
        // it, exactly as many String or primitive parameters as there are words. Interface and
        // other parameters are not counted, so (Context, String, Listener) matches one word. If no
        // constructor matches, first throws.
        val constructor = cls.constructors.first { c ->
            val types = c.parameterTypes
            types.isNotEmpty() && Context::class.java.isAssignableFrom(types[0]) &&
                    types.drop(1).count { it == String::class.java || it.isPrimitive } == args.size
        }
        // Index of the next word, advanced only when a String or primitive parameter takes one.
        var next = 0
        val values = constructor.parameterTypes.mapIndexed { i, type ->
            when {
                i == 0 -> game
                type == String::class.java || type.isPrimitive -> convert(args[next++], type)
                // Interface parameters get a printing callback; any other non-string object
                // parameter gets null.
                type.isInterface -> printing(type)
                else -> null
            }
        }
        val shown = constructor.newInstance(*values.toTypedArray())
        // Kept so a following "static =" line can call methods on the shown dialog or view.
        last = shown
        // A Dialog is shown as its own window, which topWindow then finds first. A View replaces
        // the game's content.
        when (shown) {
            is Dialog -> shown.show()
            is View -> game.setContentView(shown)
            else -> println("= ${describe(shown)}")
        }
    }

    /**
     * Object methods are answered locally, so the callback can be printed, hashed and compared.
     * Every other method prints its name and arguments and returns null.
     */
    private fun printing(type: Class<*>): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, margs ->
        when (method.name) {
            "toString" -> "callback ${type.simpleName}"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === margs?.get(0)
            else -> {
                println("callback ${type.simpleName}.${method.name}(${margs?.joinToString { describe(it) } ?: ""})")
                null
            }
        }
    }

    /**
     * Maps one script word to a parameter type. A word that does not parse throws: for "static"
     * that only rules out the candidate method, but it fails a "show" line.
     */
    private fun convert(text: String, type: Class<*>): Any? = when (type) {
        // Only here and in build does the word "null" stand for null; for number or boolean types
        // it is parsed as text.
        String::class.java, CharSequence::class.java -> if (text == "null") null else text
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> text.toInt()
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> text.toLong()
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> text.toFloat()
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> text.toDouble()
        // toBoolean gives true only for "true" in any letter case; any other word gives false.
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> text.toBoolean()
        // "4KiB" gives a 4096-byte array filled 0, 1, ..., 250, 0, 1, ... by index modulo 251. Any
        // other word gives its UTF-8 bytes.
        ByteArray::class.java -> Regex("(\\d+)KiB").matchEntire(text)?.let { size ->
            ByteArray(size.groupValues[1].toInt() * 1024) { (it % 251).toByte() }
        } ?: text.toByteArray()
        // Matches only a parameter declared exactly as Map. Each value becomes its text, so
        // {"n":1} gives n="1".
        Map::class.java -> JSONObject(text).let { json -> json.keys().asSequence().associateWith { json.get(it).toString() } }
        // The word itself is ignored; any word gives the game activity.
        Activity::class.java, Context::class.java -> game
        else -> build(text, type)
    }

    /**
     * "null"; a callback that prints what it receives; an array, or a new object through the
     * constructor that takes the elements, from a JSON array.
     */
    private fun build(text: String, type: Class<*>): Any? {
        if (text == "null") return null
        // An interface gets a printing callback whatever the word is (apart from "null").
        if (type.isInterface) return printing(type)
        // An enum constant is chosen by exact name; a name that is not a constant throws.
        type.enumConstants?.let { constants -> return constants.first { (it as Enum<*>).name == text } }
        if (!text.startsWith("[")) {
            // Text that is not a JSON array needs exactly one public constructor with one
            // primitive, String or byte array parameter. With two such constructors, singleOrNull
            // finds none and the line fails.
            return type.constructors.singleOrNull { c ->
                c.parameterCount == 1 && c.parameterTypes[0].let { it.isPrimitive || it == String::class.java || it == ByteArray::class.java }
            }?.let { it.newInstance(convert(text, it.parameterTypes[0])) }
                ?: error("no argument of type ${type.name} from \"$text\"")
        }
        // Elements keep org.json's types; a nested array or object stays a JSON value whose text
        // is converted again below.
        val items = JSONArray(text).let { json -> (0 until json.length()).map { json.get(it) } }
        if (type.isArray) {
            val array = java.lang.reflect.Array.newInstance(type.componentType, items.size)
            // Each element's text is converted to the component type, so [1,2] for an int[] gives
            // {1, 2}.
            items.forEachIndexed { i, item -> java.lang.reflect.Array.set(array, i, convert(item.toString(), type.componentType)) }
            return array
        }
        // The first constructor whose parameter count equals the element count and whose types
        // each fit their element, as fits decides, is used.
        val constructor = type.constructors.first { c ->
            c.parameterCount == items.size && c.parameterTypes.zip(items).all { (t, item) -> fits(t, item) }
        }
        // A JSON null element's text is "null", so it becomes null for a string or object
        // parameter.
        return constructor.newInstance(*constructor.parameterTypes.mapIndexed { i, t -> convert(items[i].toString(), t) }.toTypedArray())
    }

    private fun describe(value: Any?): String = when (value) {
        null -> "null"
        is String -> value
        is LongArray -> value.contentToString()
        is View -> "${value.javaClass.simpleName}(${texts(value).joinToString()})"
        is Bitmap -> {
            // Written relative to the working directory, next to the screen captures.
            val file = File("target/host/bitmap-${++bitmaps}.png").also { it.parentFile.mkdirs() }
            file.outputStream().use { value.compress(Bitmap.CompressFormat.PNG, 100, it) }
            "Bitmap ${value.width}x${value.height} (${file.path}), read as a QR code: ${readQrCode(value)}"
        }
        else -> value.toString()
    }

    /**
     * A JSON string fills a text, a callback or the game's activity; a number or boolean a
     * primitive; an array an array or an object; null anything but a primitive.
     */
    private fun fits(type: Class<*>, item: Any?): Boolean = when (item) {
        // A JSON null can fill any object parameter.
        JSONObject.NULL -> !type.isPrimitive
        is String -> type == String::class.java || type == CharSequence::class.java || type.isInterface ||
                Context::class.java.isAssignableFrom(type)
        is JSONArray -> !type.isPrimitive && type != String::class.java
        else -> type.isPrimitive || Number::class.java.isAssignableFrom(type) || type == java.lang.Boolean::class.java
    }

    /**
     * PURE_BARCODE makes the reader treat the bitmap as holding just the code. Any failure,
     * including no code found, gives null.
     */
    private fun readQrCode(bitmap: Bitmap): String? = try {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    } catch (e: Exception) {
        null
    }

    /**
     * The top window: the last view added to the window manager that is still shown.
     */
    private fun topWindow(): View {
        // WindowManagerGlobal's mViews lists the root view of every window added in the process,
        // including dialogs, so a dialog above the activity counts as the top window.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val views = (field.get(instance) as List<View>).filter { it.isShown }
        // With no shown window root, the last live activity's decor view is used.
        return views.lastOrNull() ?: activities.last().window.decorView
    }

    /**
     * The shown view with that text, or one that a screen's public field of that name holds (an
     * icon button such as AlertLayout.delete).
     */
    private fun find(view: View, text: String): View? {
        // A text view matches only when its whole text equals the words and it is shown.
        if (view is TextView && view.text.toString() == text && view.isShown) return view
        // Only public fields count, and the field must be declared as a View type.
        val field = view.javaClass.fields.firstOrNull { it.name == text && View::class.java.isAssignableFrom(it.type) }
        (field?.get(view) as? View)?.takeIf { it.isShown }?.let { return it }
        if (view is ViewGroup) {
            // Children are searched last to first, so when two shown views carry the same text,
            // the one added later wins.
            for (i in view.childCount - 1 downTo 0) {
                find(view.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }

    /**
     * The shown WebView in front, as a page in it would navigate.
     */
    private fun frontWebView(view: View): WebView? {
        if (view is WebView) return view.takeIf { it.isShown }
        if (view is ViewGroup) {
            for (i in view.childCount - 1 downTo 0) {
                frontWebView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    private fun texts(view: View): List<String> {
        // A hidden view adds nothing, nor do any views inside it.
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotEmpty() }
        // Children are read first to last and depth first, so the list follows the layout's order;
        // empty texts are dropped.
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    private fun screen(name: String) {
        val window = topWindow()
        println("screen $name: ${JSONArray(texts(window))}")
        // This is the most recent toast, so a toast shown before an earlier screen line prints
        // again until a new one replaces it.
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        val manager = game.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        println("notifications: ${manager.activeNotifications.map { posted ->
            val extras = posted.notification.extras
            "#${posted.id} ${extras.keySet().filter { !it.startsWith("android.") || it == Notification.EXTRA_TITLE || it == Notification.EXTRA_TEXT }
                .associateWith { extras.get(it) }}"
        }}")
        shadowOf(game).lastRequestedPermission?.let {
            println("last system permission request: ${it.requestedPermissions.toList()} code ${it.requestCode}")
        }
        // Bitmap.createBitmap throws for a zero size, which a window not yet laid out would give.
        val width = window.width.coerceAtLeast(1)
        val height = window.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // Named after the word given, so a second "screen" line with the same name overwrites the
        // file.
        val file = File("target/host/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen $name: ${file.path} ${width}x$height")
    }

    /**
     * Splits a line at spaces, keeping a JSON object or array, or a quoted text, whole.
     */
    private fun split(line: String): List<String> {
        val words = mutableListOf<String>()
        var i = 0
        while (i < line.length) {
            // Only the space character separates words; a tab stays inside a word.
            if (line[i] == ' ') { i++; continue }
            val start = i
            when (line[i]) {
                '{', '[' -> {
                    // Brackets are counted only outside quotes, so {"a":"}"} stays one word, as
                    // does [1,[2]].
                    var depth = 0
                    var quoted = false
                    while (i < line.length) {
                        val c = line[i]
                        // A quote preceded by a backslash does not open or close a quoted part.
                        if (c == '"' && line[i - 1] != '\\') quoted = !quoted
                        if (!quoted && (c == '{' || c == '[')) depth++
                        if (!quoted && (c == '}' || c == ']')) depth--
                        i++
                        if (depth == 0) break
                    }
                    words.add(line.substring(start, i))
                }
                '"' -> {
                    // A quoted word runs to the next quote and loses its quotes, so "a b" gives
                    // one word, a b.
                    i = line.indexOf('"', i + 1).let { if (it < 0) line.length else it + 1 }
                    words.add(line.substring(start + 1, i - 1))
                }
                else -> {
                    // A plain word runs to the next space, keeping any quotes or brackets inside
                    // it.
                    while (i < line.length && line[i] != ' ') i++
                    words.add(line.substring(start, i))
                }
            }
        }
        return words
    }
}
