/*
 * Checks the app's start path and shell under Robolectric: the network layer's token handling,
 * splash routing, guide pages, main tabs and the double-back exit, first-start consent, RxBus
 * events, deep-link routing, push payloads and the WeChat callback. Routing checks read the
 * activity starts the shadow application records, and several tests clear or consume that record
 * between steps so each read sees only what the last action started. MMKV flags (isFirst,
 * is_guide, is_follow) and Backend.login pick the path a screen takes, so they are set before the
 * activity is built.
 */
package com.jaldevex.eobi

import android.app.TaskStackBuilder
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.example.library.event.EventCenter
import com.example.library.net.VMRetrofitManager
import com.example.library.rxbus.RxBus
import com.igexin.sdk.PushManager
import com.jaldevex.eobi.follow.FollowActivity
import com.jaldevex.eobi.guide.GuideActivity
import com.jaldevex.eobi.h5skip.IntentParseActivity
import com.jaldevex.eobi.login.LoginActivity
import com.jaldevex.eobi.message.MessageDetailsActivity
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.web.NomalWebActivity
import com.jaldevex.eobi.wxapi.WXEntryActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** S1-S9: the app's start and shell, from BiApplication and SplashActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the class of the first activity the splash starts. peekNextStartedActivity leaves
     * that start recorded, so a caller must clear or consume it before calling again, or the same
     * answer comes back.
     */
    private fun splashRoutesTo(): String {
        Backend.url
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        waitFor { shadowOf(app).peekNextStartedActivity()?.also { next = it } != null }
        return next!!.component!!.className
    }

    private fun main(): MainActivity {
        // isFirst false keeps the consent dialog checked in s5 from showing.
        MMKV.saveBool("isFirst", false)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test fun s1_applicationSendsTheTokenOnEveryRequest() {
        assertTrue(app is BiApplication)
        assertTrue(PushManager.getInstance().initializedContext != null)
        val server = MockWebServer()
        server.start()
        // Two responses are queued, one for each call below.
        repeat(2) { server.enqueue(MockResponse().setBody("""{"status":1,"msg":"","data":[]}""")) }
        // The calls name another host, yet their requests are taken from this server, so the API
        // base set through eobi.api decides where they go. The finally block restores Backend.url
        // even when an assertion fails.
        System.setProperty("eobi.api", server.url("/").toString())
        try {
            MMKV.saveString("user_token", "t-1")
            val cb = object : com.example.library.net.NetCallBack<com.example.library.net.Result<List<String>>>() {
                override fun onNetSuccess(result: com.example.library.net.Result<List<String>>) {}
                override fun onNetFailed(e: com.example.library.net.ApiException) {}
            }
            BiApplication.retrofitManager.get("https://service.example/api/x", mapOf("a" to 1), cb)
            // A GET carries the saved token both as the token header and as a token query
            // parameter.
            server.takeRequest().let { assertEquals("t-1", it.getHeader("token")); assertEquals("t-1", it.requestUrl!!.queryParameter("token")) }
            BiApplication.retrofitManager.post("https://service.example/api/x", mapOf<String, Any>("q" to "a+b"), cb)
            // A POST sends a form body with "+" encoded as %2B and the token appended after the
            // caller's own fields.
            assertEquals("q=a%2Bb&token=t-1", server.takeRequest().body.readUtf8())
        } finally {
            System.setProperty("eobi.api", Backend.url)
            server.shutdown()
        }
        assertTrue(VMRetrofitManager.getInstane().context === app)
    }

    /**
     * Routing order: with no flags the splash goes to the guide; with is_guide false and no login
     * it goes to main; once logged in without follows it goes to FollowActivity; with is_follow
     * true it goes to main again.
     */
    @Test fun s2_splashRoutesFirstRunLoggedOutAndLoggedIn() {
        assertEquals(GuideActivity::class.java.name, splashRoutesTo())
        shadowOf(app).clearNextStartedActivities()
        MMKV.saveBool("is_guide", false)
        assertEquals(MainActivity::class.java.name, splashRoutesTo())
        shadowOf(app).clearNextStartedActivities()
        Backend.login(follow = false)
        assertEquals(FollowActivity::class.java.name, splashRoutesTo())
        // nextStartedActivity consumes the Follow start that splashRoutesTo only peeked, which is
        // why no clear is needed before the last call.
        assertEquals("splash", shadowOf(app).nextStartedActivity.getStringExtra("from"))
        MMKV.saveBool("is_follow", true)
        assertEquals(MainActivity::class.java.name, splashRoutesTo())
    }

    @Test fun s3_guideHasThreePagesAndTheLastStarts() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.pager)
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        // After the page change settles, exactly one page's tv_start is visible, and single()
        // fails if none or more than one is.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val start = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<Button>(R.id.tv_start) }.single { it.visibility == View.VISIBLE }
        start.performClick()
        // Tapping start writes is_guide as false, so later launches skip the guide, opens main and
        // finishes the guide.
        assertEquals(false, MMKV.getBool("is_guide", true))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test fun s4_mainTabsSwitchAndMeAsksForLogin() {
        val main = main()
        assertTrue(main.supportFragmentManager.findFragmentByTag("home")!!.isVisible)
        main.findViewById<View>(R.id.ll_company).performClick()
        // Running the main looper applies the pending fragment transaction before visibility is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("company")!!.isVisible)
        assertTrue(main.supportFragmentManager.findFragmentByTag("home")!!.isHidden)
        main.findViewById<View>(R.id.ll_data).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("data")!!.isVisible)
        // While logged out, the me tab starts LoginActivity instead of switching tabs.
        main.findViewById<View>(R.id.rl_me).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The first back press only shows the toast, and the second one finishes main.
        main.onBackPressed()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test fun s5_privacyConsentOnFirstStart() {
        // isFirst is never saved in this test, so main shows the consent dialog.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.TextView>(R.id.tv_body).let { body ->
            (body.text as android.text.Spanned).getSpans(0, body.text.length, android.text.style.ClickableSpan::class.java).first().onClick(body)
        }
        assertEquals(NomalWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertEquals(false, MMKV.getBool("isFirst", true))
        assertTrue(!main.isFinishing)
        // Setting isFirst back to true shows the dialog again on the next main, and tv_exit
        // finishes that main.
        MMKV.saveBool("isFirst", true)
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(second.isFinishing)
    }

    @Test fun s6_eventsDriveTheRedDotAndTabs() {
        val main = main()
        Thread.sleep(300)
        // Code 101 drives the red dot: one message text shows it, and "隐藏红点" hides it again.
        RxBus.getDefault().post(EventCenter(101, "有新消息"))
        waitFor { main.findViewById<View>(R.id.img_point).visibility == View.VISIBLE }
        RxBus.getDefault().post(EventCenter(101, "隐藏红点"))
        waitFor { main.findViewById<View>(R.id.img_point).visibility == View.GONE }
        main.findViewById<View>(R.id.rl_me).performClick()
        // Clears the LoginActivity start that the logged-out me tap recorded.
        shadowOf(app).clearNextStartedActivities()
        Backend.login()
        // After login, event 1001 switches to the me tab and 1007 switches back to home.
        RxBus.getDefault().post(EventCenter(1001, null))
        waitFor { main.supportFragmentManager.findFragmentByTag("me")?.isVisible == true }
        RxBus.getDefault().post(EventCenter(1007, null))
        waitFor { main.supportFragmentManager.findFragmentByTag("home")!!.isVisible }
    }

    /** Robolectric on SDK 35 records no Activity.startActivities: start the stack's intents one by one. */
    @Implements(TaskStackBuilder::class)
    class ShadowTaskStackBuilder {
        /**
         * The builder's source context is read from its private mSourceContext field, and each
         * intent is started with a plain startActivity, in list order.
         */
        @RealObject lateinit var builder: TaskStackBuilder
        @Implementation fun startActivities() {
            val source = ReflectionHelpers.getField<android.content.Context>(builder, "mSourceContext")
            builder.intents.forEach { source.startActivity(it) }
        }
    }

    @Config(shadows = [ShadowTaskStackBuilder::class])
    @Test fun s7_deepLinkOpensTheMessageAboveMain() {
        // The eobi scheme resolves to IntentParseActivity. For type=1 it opens
        // MessageDetailsActivity with the link's id and also starts MainActivity, then finishes.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("eobi://open?type=1&id=m1"))
        assertEquals(IntentParseActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val router = Robolectric.buildActivity(IntentParseActivity::class.java, link).setup().get()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MessageDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("m1", next.getStringExtra("id"))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(router.isFinishing)
    }

    @Test fun s8_pushMessageShowsTheRedDot() {
        Backend.login()
        val main = main()
        Thread.sleep(300)
        // deliverPayload must report delivery, and a type 1 payload shows the red dot.
        assertTrue(PushManager.getInstance().deliverPayload("""{"type":1,"title":"t","content":"c"}""".toByteArray()))
        waitFor { main.findViewById<View>(R.id.img_point).visibility == View.VISIBLE }
    }

    @Test fun s9_wechatCallbackStarts() {
        val controller = Robolectric.buildActivity(WXEntryActivity::class.java).setup()
        // The WeChat entry finishes as soon as it is set up.
        assertTrue(controller.get().isFinishing)
    }
}
