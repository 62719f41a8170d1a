// Stand-in for the phone's user and launcher (not part of the app): starts the backend's stand-in server, points
// the app at it, launches the manifest's LAUNCHER activity under Robolectric and follows the app as Android would
// (activities it starts, results back to the caller, dialogs, bottom sheets, popup menus, back), reading steps
// from the file named by -Dsteps. Steps, one a line ('#' starts a comment):
//   type <id-name> <text>     click <id-name or visible text>[#n: the n-th such view]     menu <item title>     back
//   choose <id-name of a list or spinner> <item text>
//   push <key=value;key=value...>     notification <text of a posted notification: taps it>
//   wait     screen     png <file>     expect <visible text, or the text of a toast the last step showed>
//   page <name>.<method> [argument]: stands in for the script of the web page on the screen, which calls the method
//     the app gave it under that name
//   server <path> [value]: sets a property of the stand-in server's state (a path from its store) to the text,
//     or with no value calls the method the path ends in, e.g. `server version.minVersion 3.0.0`, `server sessions.clear`
//   grant <permission>: the user grants it     offline / online: the phone loses / regains its network
//   scroll <id-name> <y>: scrolls that view to y pixels from its top; the next frame reports it, as on a phone
//   drag <visible text> <visible text>: long-presses the first and drags it onto the second
//   now <date-time, e.g. 2026-12-19T13:00-08:00>, as the first step only: the stand-in server's clock starts there
//     (the seed's days are laid out from that date; the app takes the server's time)
//   relaunch: the user leaves the app, the system closes its screens, and the launcher starts it again
//   rotate: the phone turns; the screen on top is made again from its saved state
//   pull <id-name of a refresh layout>: pulls it down far enough to refresh
package stubs.runner

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelvivio.networkmodule.network.RetrofitFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceRunner {

    @Test
    fun run() {
        val lines = File(System.getProperty("steps") ?: error("give the steps file with -Dsteps=<file>")).readLines()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        val now = lines.firstOrNull()?.takeIf { it.startsWith("now ") }?.substringAfter(' ')
        val device = Device.start(now?.let { Device.serverAt(it) } ?: stubs.server.StubServer())
        try {
            lines.drop(if (now != null) 1 else 0).forEach { line ->
                println("> $line")
                device.step(line)
            }
        } finally {
            device.stop()
        }
    }
}

/** The device: the stand-in server, the activity stack and the steps. Tests use it too. */
class Device private constructor(val server: stubs.server.StubServer) {
    private val app = RuntimeEnvironment.getApplication()
    /** The last activity opened: its shadow reads the activities started by anyone in the app. */
    private var anyActivity: Activity? = null
    private val stack = ArrayList<Opened>()

    /** An open activity, with the intent and request code it was started by (-1: no result wanted). */
    private class Opened(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int)

    val activity: Activity get() = stack.last().controller.get()

    /** What the app asked of other apps (dialler, maps, browser, store), which this phone does not have. */
    val elsewhere = ArrayList<Intent>()

    /** Stops the stand-in server; the app's requests go to its own URLs again. */
    fun stop() {
        server.stop()
        System.clearProperty(SERVER_PROPERTY)
    }

    fun steps(vararg lines: String) = lines.forEach(::step)

    fun step(line: String) {
        val command = line.substringBefore(' ')
        val argument = line.substringAfter(' ', "")
        if (command !in setOf("wait", "screen", "png", "expect")) ShadowToast.reset()
        when (command) {
            "type" -> (find(argument.substringBefore(' ')) as EditText).setText(argument.substringAfter(' ', ""))
            "click" -> click(argument)
            "choose" -> choose(argument.substringBefore(' '), argument.substringAfter(' ', ""))
            "menu" -> menu(argument)
            "back" -> back()
            "push" -> push(argument.split(';').associate { it.substringBefore('=') to it.substringAfter('=') })
            "notification" -> notification(argument)
            "wait" -> Unit
            "screen" -> print(screen())
            "png" -> png(File(argument))
            "expect" -> check(screen().contains(argument)) { "'$argument' is not on the screen:\n${screen()}" }
            "page" -> page(argument.substringBefore(' '), argument.substringAfter(' ', "").ifEmpty { null })
            "server" -> server(argument.substringBefore(' '), argument.substringAfter(' ', "").ifEmpty { null })
            "grant" -> shadowOf(app).grantPermissions(argument)
            "offline" -> System.setProperty(SERVER_PROPERTY, "127.0.0.1:1")
            "online" -> System.setProperty(SERVER_PROPERTY, "127.0.0.1:${server.port}")
            "scroll" -> scroll(argument.substringBefore(' '), argument.substringAfter(' ').toInt())
            "drag" -> drag(argument)
            "relaunch" -> relaunch()
            "rotate" -> rotate()
            "pull" -> pull(argument)
            else -> error("unknown step: $line")
        }
        idle()
    }

    /**
     * Runs the main looper, its clock going on as time passes on a phone (delayed work such as a scrollbar's fade runs
     * when due), until the app has had no work for a while (network answers arrive on other threads).
     */
    fun idle() {
        var quiet = 0
        val end = System.currentTimeMillis() + 20_000
        while (quiet < 8 && System.currentTimeMillis() < end) {
            val looper = shadowOf(Looper.getMainLooper())
            if (looper.isIdle && !backgroundBusy()) quiet++ else quiet = 0
            looper.idleFor(Duration.ofMillis(50))
            follow()
            Thread.sleep(50)
        }
    }

    /** Whether the app's background work (coroutine workers, OkHttp calls) is running. */
    private fun backgroundBusy() = Thread.getAllStackTraces().keys.any {
        it.state == Thread.State.RUNNABLE && (it.name.startsWith("DefaultDispatcher-worker") || it.name.startsWith("OkHttp http"))
    }

    /** Starts what the app asked for, and closes what it finished, handing results back. */
    private fun follow() {
        while (true) {
            val shadow = shadowOf(anyActivity ?: return)
            // The shadow hands back the latest start first: take them all, then open them in the order they came
            // (a parent stack from a notification opens its parent first).
            val started = generateSequence { shadow.nextStartedActivityForResult }.toList().asReversed()
            if (started.isNotEmpty()) {
                started.forEach {
                    shadow.nextStartedActivity
                    start(it.intent, it.requestCode)
                }
                continue
            }
            close(stack.lastOrNull { it.controller.get().isFinishing } ?: return)
        }
    }

    private fun start(intent: Intent, requestCode: Int) {
        val name = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
            ?: return println("(no activity for $intent)").also { elsewhere += intent }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.toList().forEach { it.controller.pause().stop().destroy() }
            stack.clear()
        }
        val existing = stack.indexOfLast { it.controller.get().javaClass.name == name }
        if (existing >= 0 && intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).controller.pause().stop().destroy()
            stack.last().controller.pause().newIntent(intent).resume()
            return
        }
        stack.lastOrNull()?.controller?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<Activity>
        stack.add(Opened(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode))
        anyActivity = stack.last().controller.get()
    }

    /** Closes every screen, last opened first, and starts the LAUNCHER activity again. */
    private fun relaunch() {
        stack.asReversed().forEach { it.controller.pause().stop().destroy() }
        stack.clear()
        start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), -1)
    }

    /** The configuration changes: Android makes the top activity again, handing its saved state and view models on. */
    private fun rotate() {
        // The new window is laid out by its first frame, which has to come within the recreation.
        ShadowChoreographer.setPaused(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        try {
            stack.last().controller.recreate()
        } finally {
            ShadowChoreographer.setPaused(true)
        }
        anyActivity = activity
    }

    /**
     * A pull past the refresh point: the layout shows its spinner and tells its listener, as it does when the finger
     * lifts (Robolectric draws no frames for the spinner's animation). A disabled or refreshing layout takes no pull.
     */
    private fun pull(id: String) {
        val layout = find(id) as SwipeRefreshLayout
        if (!layout.isEnabled || layout.isRefreshing) return
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
            as SwipeRefreshLayout.OnRefreshListener?)?.onRefresh()
    }

    private fun close(opened: Opened) {
        val index = stack.indexOf(opened)
        val finished = opened.controller.get()
        stack.removeAt(index)
        opened.controller.pause().stop().destroy()
        if (index == 0) return
        val caller = stack[index - 1].controller
        // The caller has its result even when what the finished one started stays above it.
        if (opened.requestCode >= 0) {
            shadowOf(caller.get()).receiveResult(opened.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        }
        if (index == stack.size) caller.restart().resume()
    }

    private fun back() {
        val dialog = dialog()
        if (dialog != null) dialog.onBackPressed() else activity.onBackPressed()
    }

    private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun root(): View = dialog()?.window?.decorView ?: activity.window.decorView

    private fun views(view: View = root()): List<View> =
        if (!view.isShown) emptyList()
        else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun find(idOrTextAndIndex: String): View {
        val n = idOrTextAndIndex.substringAfterLast('#', "").toIntOrNull()
        val idOrText = if (n == null) idOrTextAndIndex else idOrTextAndIndex.substringBeforeLast('#')
        val index = (n ?: 1) - 1
        return views().filter { idName(it) == idOrText }.getOrNull(index)
            ?: views().filter { it is TextView && it.text?.toString()?.trim() == idOrText }.getOrNull(index)
            ?: error("no view '$idOrTextAndIndex' on the screen:\n${screen()}")
    }

    private fun click(idOrText: String) {
        var view: View? = find(idOrText)
        // A tap on a disabled view does nothing, as on a phone.
        if (!view!!.isEnabled) return
        while (view != null && !view.isClickable) {
            // A row of a list or grid is clicked through its list, as a tap on it would be.
            (view.parent as? AdapterView<*>)?.let { list ->
                val position = list.getPositionForView(view)
                check(list.performItemClick(view, position, list.getItemIdAtPosition(position))) { "'$idOrText' is not clickable" }
                return
            }
            view = view.parent as? View
        }
        // A chip or check box toggles on a tap even when nobody listens to its clicks.
        check(view?.performClick() == true || view is Checkable) { "'$idOrText' is not clickable" }
    }

    /** Robolectric draws no frames, so the scroll notice a phone's next frame gives (ViewRootImpl.draw) is given here. */
    private fun scroll(id: String, y: Int) {
        val view = find(id)
        view.scrollTo(view.scrollX, y)
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
            .invoke(view.viewTreeObserver)
    }

    /** Long-presses the view showing one text and drags it onto the view showing the other (texts as on screen). */
    private fun drag(texts: String) {
        val shown = views().filterIsInstance<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }
        val from = shown.firstOrNull { texts.startsWith("$it ") && shown.contains(texts.removePrefix("$it ")) }
            ?: error("no two texts '$texts' on the screen:\n${screen()}")
        fun at(view: View) = IntArray(2).also { view.getLocationInWindow(it) }
        val start = find(from)
        val x = at(start)[0] + start.width / 2f
        val y = at(start)[1] + start.height / 2f
        // Onto the far edge of the other, past its middle, where a list takes it as moved over.
        val target = find(texts.removePrefix("$from "))
        val toY = if (at(target)[1] < at(start)[1]) at(target)[1] - 1f else at(target)[1] + target.height + 1f
        val looper = shadowOf(Looper.getMainLooper())
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, atY: Float) =
            root().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, atY, 0))
        touch(MotionEvent.ACTION_DOWN, y)
        looper.idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // No frames run during the move: a list scrolling itself under the finger would never stop.
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, y + (toY - y) * it / 10) }
        touch(MotionEvent.ACTION_UP, toY)
    }

    /** Picks the item showing [text] in a spinner or list, as choosing it from its dropdown would. */
    private fun choose(id: String, text: String) {
        val list = find(id) as AdapterView<*>
        val position = (0 until list.count).firstOrNull { list.adapter.getItem(it)?.toString() == text }
            ?: error("no item '$text' in '$id'")
        list.setSelection(position)
    }

    private fun menu(title: String) {
        if (popupWindowItem(title)) return
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val popupItem = popup?.menu?.let { menu -> (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title?.toString() == title } }
        if (popupItem != null) {
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popupItem)
            popup.dismiss()
            return
        }
        val options = shadowOf(activity).optionsMenu
        val item = (0 until options.size()).map { options.getItem(it) }.firstOrNull { it.title == title }
            ?: error("no menu item '$title'")
        check(item.isEnabled) { "menu item '$title' is disabled" }
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)
    }

    /** Taps the item showing [title] in the list of a shown popup window (androidx PopupMenu, dropdowns), newest first. */
    private fun popupWindowItem(title: String): Boolean {
        val global = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<View>
        for (root in roots.reversed().filter { (it.layoutParams as? WindowManager.LayoutParams)?.type in SUB_WINDOWS }) {
            val list = views(root).filterIsInstance<ListView>().firstOrNull() ?: continue
            val position = (0 until list.count).firstOrNull {
                list.adapter.getItem(it).let { item -> ((item as? MenuItem)?.title ?: item)?.toString() } == title
            } ?: continue
            list.performItemClick(list.adapter.getView(position, null, list), position, list.getItemIdAtPosition(position))
            return true
        }
        return false
    }

    private fun server(path: String, value: String?) = synchronized(server.store) {
        fun Any.call(name: String, vararg args: Any) = javaClass.methods.first { it.name == name && it.parameterCount == args.size }.invoke(this, *args)
        fun cap(name: String) = name.replaceFirstChar { it.uppercase() }
        val names = path.split('.')
        val target = names.dropLast(1).fold(server.store as Any) { obj, name -> obj.call("get" + cap(name))!! }
        if (value == null) target.call(names.last())
        else target.call("set" + cap(names.last()), value)
    }

    /** Delivers a push message to the app's messaging service, as the phone's push channel would. */
    fun push(data: Map<String, String>) {
        val service = app.packageManager.queryIntentServices(Intent(MESSAGING_EVENT).setPackage(app.packageName), 0)
            .firstOrNull()?.serviceInfo?.name ?: error("no $MESSAGING_EVENT service in the manifest")
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupService(Class.forName(service) as Class<FirebaseMessagingService>).onMessageReceived(RemoteMessage(data))
    }

    /** Taps the posted notification whose title or text contains [text]. */
    private fun notification(text: String) {
        val manager = app.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager).allNotifications.firstOrNull { notification ->
            listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).any { notification.extras.getCharSequence(it)?.contains(text) == true }
        } ?: error("no notification with '$text'")
        posted.contentIntent.send()
    }

    /** Every visible view with its id name and text, indented by depth. */
    fun screen(): String = StringBuilder("[${activity.javaClass.simpleName}${dialog()?.let { " + dialog" } ?: ""}]\n").apply {
        fun walk(view: View, depth: Int) {
            if (!view.isShown) return
            val id = idName(view)
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            if (id != null || text != null) {
                append("  ".repeat(depth)).append(view.javaClass.simpleName)
                id?.let { append(" #").append(it) }
                text?.let { append(" \"").append(it.replace('\n', ' ')).append('"') }
                append('\n')
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it), depth + 1) }
        }
        walk(root(), 0)
        ShadowToast.getTextOfLatestToast()?.let { append("Toast \"").append(it).append("\"\n") }
    }.toString()

    private fun page(call: String, argument: String?) {
        val page = views().filterIsInstance<WebView>().lastOrNull() ?: error("no web page on the screen:\n${screen()}")
        val bridge = shadowOf(page).getJavascriptInterface(call.substringBefore('.')) ?: error("the page has no '${call.substringBefore('.')}'")
        val method = bridge.javaClass.methods.first { it.name == call.substringAfter('.') && it.isAnnotationPresent(JavascriptInterface::class.java) }
        method.invoke(bridge, *arrayOfNulls<String>(method.parameterCount).also { if (it.isNotEmpty()) it[0] = argument })
    }

    private fun png(file: File) {
        val view = root()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }

    companion object {
        private const val MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        private const val SERVER_PROPERTY = RetrofitFactory.SERVER_PROPERTY
        private val SUB_WINDOWS = WindowManager.LayoutParams.FIRST_SUB_WINDOW..WindowManager.LayoutParams.LAST_SUB_WINDOW

        /** A stand-in server whose clock starts at [dateTime] (ISO with its offset) and runs on from there. */
        fun serverAt(dateTime: String): stubs.server.StubServer {
            val offset = OffsetDateTime.parse(dateTime).toInstant().toEpochMilli() - System.currentTimeMillis()
            return stubs.server.StubServer(clock = { System.currentTimeMillis() + offset })
        }

        /** A stand-in server whose clock starts at 5 PM today in the first organisation's zone: tests see the same hour
         *  of the seed's day (Spin Class at 6 PM still ahead) whenever they run. */
        fun serverAtFivePm(): stubs.server.StubServer {
            val zone = ZoneId.of("America/Los_Angeles")
            return serverAt(LocalDate.now(zone).atTime(17, 0).atZone(zone).toOffsetDateTime().toString())
        }

        /** Starts the stand-in server on a free port, points the app at it and launches the LAUNCHER activity. */
        fun start(server: stubs.server.StubServer = serverAtFivePm()): Device {
            // Frames come as the clock moves on, as on a phone: a view asking for frame after frame does not hold the looper.
            ShadowChoreographer.setPaused(true)
            System.setProperty(SERVER_PROPERTY, "127.0.0.1:${server.start(0)}")
            val device = Device(server)
            val app = device.app
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            device.start(launcher, -1)
            device.idle()
            return device
        }
    }
}
