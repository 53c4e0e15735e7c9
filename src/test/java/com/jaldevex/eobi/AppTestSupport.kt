package com.jaldevex.eobi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.library.net.VMRetrofitManager
import com.google.gson.JsonParser
import com.jaldevex.eobi.utils.MMKV
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer
import java.time.Duration

/** The backend stand-in, started once in-process; the app's setting points at it. */
object Backend {
    val server: BackendServer = BackendServer.start(0)
    val url = "http://127.0.0.1:${server.port()}"

    init { System.setProperty("eobi.api", url) }

    private val http = OkHttpClient()

    private fun call(request: Request) = http.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }

    /** Logs in through the stand-in's API and stores the session as the app does. */
    fun login(phone: String = "13800000001", follow: Boolean = true): String {
        call(Request.Builder().url("$url/api/1.0/user/getcode?phoneNumber=$phone").build())
        val data = call(Request.Builder().url("$url/api/1.0/user/login")
            .post(FormBody.Builder().add("phone", phone).add("captcha", server.lastSmsCode(phone)).build()).build())
            .getAsJsonObject("data")
        MMKV.saveString("user_token", data.get("token").asString)
        MMKV.saveString("user_id", data.get("userId").asString)
        MMKV.saveBool("is_follow", follow)
        return data.get("token").asString
    }
}

/**
 * Base of the app's tests. Robolectric starts a new BiApplication for each test in one JVM, so the
 * network singleton is made anew first, as in a new process, and the app's interceptor is set once.
 */
abstract class AppTest {
    @Before fun newProcess() {
        VMRetrofitManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication() as BiApplication
        VMRetrofitManager.getInstane().setContext(app)
        app.initNetManeger()
        Backend.url
    }
}

/** Runs the main looper until [done] holds, for work that comes back from other threads. */
fun waitFor(seconds: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out", done())
}

/** As [waitFor], letting the main looper's clock run too, so delayed work (refresh animations, posted loads) happens. */
fun until(seconds: Long = 10, done: () -> Boolean) {
    repeat((seconds * 100).toInt()) { if (done()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
    assertTrue("timed out", done())
}

/**
 * The row at [pos] of the topic strip in row 2 of the home list [home], with the strip's adapter. The home list
 * gives that row a new strip adapter whenever it binds it, so the strip is read again until the row is shown.
 */
fun topicRow(home: RecyclerView, pos: Int): Pair<View, BaseQuickAdapter<TopicVo, *>> {
    var found: Pair<View, BaseQuickAdapter<TopicVo, *>>? = null
    waitFor {
        val strip = shownRow(home, 2).findViewById<RecyclerView>(R.id.rcy_topic).apply { scrollToPosition(pos) }
        @Suppress("UNCHECKED_CAST")
        found = strip.findViewHolderForAdapterPosition(pos)?.itemView?.let { it to strip.adapter as BaseQuickAdapter<TopicVo, *> }
        found != null
    }
    return found!!
}

/** The view of the row at [pos], once [list] shows it after scrolling there. */
fun shownRow(list: RecyclerView, pos: Int): View {
    var v: View? = null
    list.scrollToPosition(pos)
    waitFor { list.findViewHolderForAdapterPosition(pos)?.itemView?.also { v = it } != null }
    return v!!
}

/** [list] measured and laid out on a phone-wide, tall screen, so that its rows have views. */
fun laidOut(list: RecyclerView): RecyclerView {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 8000)
    return list
}

/** The view of the row at [pos] of [list], laid out as by [laidOut]. */
fun laidOutRow(list: RecyclerView, pos: Int): View = laidOut(list).findViewHolderForAdapterPosition(pos)!!.itemView

/** The next activity the app started, created and shown as the app would. */
fun <T : Activity> startNext(type: Class<T>): T {
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?: throw AssertionError("no activity started")
    assertTrue("expected ${type.name}, got ${intent.component?.className}", intent.component?.className == type.name)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The texts a screen shows, in view order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
