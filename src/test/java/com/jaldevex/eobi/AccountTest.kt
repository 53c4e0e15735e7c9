/*
 * Runs the app's account screens end to end under Robolectric, with Backend providing the login
 * session and the SMS codes it issued. Each test sets MMKV flags and session values first, then
 * starts screens with Robolectric and follows the app's own navigation by taking the next started
 * intent. Checks go through waitFor, since the screens fill in after requests complete. A flow
 * that needs virtual time swaps RxJava's computation scheduler for a TestScheduler and restores it
 * in finally.
 */
package com.jaldevex.eobi

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.igexin.sdk.PushManager
import com.jaldevex.eobi.account.ChooseIndentityActivity
import com.jaldevex.eobi.follow.FollowActivity
import com.jaldevex.eobi.login.LoginActivity
import com.jaldevex.eobi.me.viewmodle.FollowHistoryViewModle
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.goToChooseIndentity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** A1-A4: login, session expiry, first follow and publishing identity, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun main(): MainActivity {
        // Saves isFirst as false before MainActivity is created and set up, so every test that
        // calls this opens it in the same state.
        MMKV.saveBool("isFirst", false)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * True only when a fragment with that tag exists and is visible; a missing fragment counts as
     * not shown.
     */
    private fun shown(main: MainActivity, tag: String) = main.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true

    /** The row views of a list once the app has filled it with [count] rows. */
    private fun rows(activity: Activity, count: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycleview)
        // Waits until the adapter holds exactly count rows and the list is visible, so a list that
        // is still loading, or that has a different row count, fails after the wait.
        waitFor { list.adapter!!.itemCount == count && list.visibility == View.VISIBLE }
        // A 1080×5000 area gives the RecyclerView room to bind every row, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * A 10-digit number keeps send disabled and is rejected on login. An 11-digit number gets a
     * code sent and starts the countdown. A wrong code leaves no token, while the right code
     * stores user_id and user_token and sets the push alias to the user id. The flow then passes
     * through FollowActivity to the me tab, which must show the user's name.
     */
    @Test fun a1_loginWithSmsCodeStoresTheSessionAndOpensMe() {
        val main = main()
        main.findViewById<View>(R.id.rl_me).performClick()
        val login = startNext(LoginActivity::class.java)
        val phone = login.findViewById<EditText>(R.id.edt_phone)
        val send = login.findViewById<TextView>(R.id.tv_send_code)
        phone.setText("1380000000")
        assertFalse(send.isEnabled)
        login.findViewById<EditText>(R.id.edt_code).setText("1")
        login.findViewById<View>(R.id.bt_login).performClick()
        assertEquals("手机号错误，请重新输入", ShadowToast.getTextOfLatestToast())
        phone.setText("13800000095")
        send.performClick()
        waitFor { send.text.contains("重新获取") }
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        // Setting the same number again must not re-enable send while the countdown runs.
        phone.setText("13800000095")
        assertFalse(send.isEnabled)
        val code = Backend.server.lastSmsCode("13800000095")
        // Picks a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        login.findViewById<EditText>(R.id.edt_code).setText(if (code == "000000") "111111" else "000000")
        login.findViewById<View>(R.id.bt_login).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(MMKV.getString("user_token").isNullOrEmpty())
        login.findViewById<EditText>(R.id.edt_code).setText(code)
        login.findViewById<View>(R.id.bt_login).performClick()
        waitFor { login.isFinishing }
        assertTrue(MMKV.getString("user_id")!!.isNotEmpty())
        assertTrue(MMKV.getString("user_token")!!.isNotEmpty())
        assertEquals(MMKV.getString("user_id"), PushManager.getInstance().alias)
        startNext(FollowActivity::class.java)
        waitFor { shown(main, "me") && "用户0095" in texts(main.window.decorView) }
    }

    /**
     * The TestScheduler stands in for the computation scheduler, so the countdown moves only when
     * advanced. After the first send, 61 s pass and send is enabled again; the second send starts
     * a new countdown. Once the activity is destroyed, another 61 s must leave the text at (60),
     * so no timer from either send still updates the view.
     */
    @Test fun a1_sendingAgainAfterTheCountdownLeavesNoTimerRunningOnceLoginCloses() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
            val send = screen.get().findViewById<TextView>(R.id.tv_send_code)
            screen.get().findViewById<EditText>(R.id.edt_phone).setText("13800000096")
            for (sent in 1..2) {
                send.performClick()
                waitFor { ShadowToast.shownToastCount() == sent }
                // triggerActions runs tasks due at the current virtual time, so the first tick
                // sets the text to (60).
                clock.triggerActions()
                waitFor { send.text == "(60)重新获取" }
                if (sent == 1) { clock.advanceTimeBy(61, TimeUnit.SECONDS); waitFor { send.isEnabled } }
            }
            // Runs the lifecycle down to destroy before the clock moves, so anything tied to it is
            // torn down first.
            screen.pause().stop().destroy()
            clock.advanceTimeBy(61, TimeUnit.SECONDS)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals("(60)重新获取", send.text.toString())
        } finally {
            // reset restores the default scheduler handlers, so later tests run on real
            // schedulers.
            RxJavaPlugins.reset()
        }
    }

    /**
     * After the token is replaced with expired, opening FollowActivity must start LoginActivity,
     * show the expiry toast and clear user_token. Backing out of login finishes it and returns
     * MainActivity to the home tab.
     */
    @Test fun a2_statusThreeOpensLoginAndBackGoesHome() {
        Backend.login()
        val main = main()
        main.findViewById<View>(R.id.rl_me).performClick()
        waitFor { shown(main, "me") }
        MMKV.saveString("user_token", "expired")
        Robolectric.buildActivity(FollowActivity::class.java).setup()
        // peek leaves the intent in place, so startNext can still take it afterwards.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        waitFor { ShadowToast.getTextOfLatestToast() == "登录已过期，请重新登录" }
        val login = startNext(LoginActivity::class.java)
        assertTrue(MMKV.getString("user_token").isNullOrEmpty())
        login.onBackPressed()
        assertTrue(login.isFinishing)
        waitFor { shown(main, "home") }
    }

    /**
     * The splash screen routes a user with no follows to FollowActivity. Picking two rows leaves
     * sure disabled and a third pick enables it. Confirming stores is_follow and opens
     * MainActivity, and the follow list then holds exactly the rows picked at positions 0, 3 and
     * 4: c1, c4 and c5.
     */
    @Test fun a3_firstFollowNeedsThreePicksAndGoesOnToMain() {
        MMKV.saveBool("is_guide", false)
        Backend.login("13800000093", follow = false)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val follow = startNext(FollowActivity::class.java)
        val rows = rows(follow, 5)
        assertTrue(texts(follow.window.decorView).containsAll(listOf("智行科技", "深算智能")))
        val sure = follow.findViewById<Button>(R.id.bt_sure)
        rows[0].findViewById<View>(R.id.tv_follow).performClick()
        rows[3].findViewById<View>(R.id.tv_follow).performClick()
        assertFalse(sure.isEnabled)
        rows[4].findViewById<View>(R.id.tv_follow).performClick()
        assertTrue(sure.isEnabled)
        sure.performClick()
        waitFor { follow.isFinishing }
        assertTrue(MMKV.getBool("is_follow"))
        startNext(MainActivity::class.java)
        // A separate view model reads the follow list outside the screens, so the check covers
        // what was saved rather than what the follow screen still holds.
        val follows = FollowHistoryViewModle().apply { userFocus(1) }.userFollowList
        waitFor { follows.value != null }
        assertEquals(setOf("c1", "c4", "c5"), follows.value!!.map { it.comId }.toSet())
    }

    @Test fun a3_guideAlsoSendsTheFollowScreenOnToMain() {
        Backend.login("13800000094", follow = false)
        val guide = Robolectric.buildActivity(com.jaldevex.eobi.guide.GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager)
        pager.currentItem = 2
        // Idling lets the pager settle on its last page and lay out its children before they are
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.tv_start) }.single { it.visibility == View.VISIBLE }.performClick()
        assertEquals("splash", shadowOf(app).nextStartedActivity.getStringExtra("from"))
    }

    /**
     * goToChooseIndentity starts the picker for a result. The test builds the picker from that
     * same intent, expects 3 rows, narrows them to 1 row by search text, clicks that row, and
     * feeds the picker's result back to the caller.
     */
    @Test fun a4_identityPickerListsSearchesAndReturnsThePick() {
        Backend.login()
        val caller = main()
        var picked: VestUserBean? = null
        goToChooseIndentity(caller, "0") { picked = it }
        waitFor { shadowOf(caller).peekNextStartedActivityForResult() != null }
        val request = shadowOf(caller).nextStartedActivityForResult
        assertEquals(ChooseIndentityActivity::class.java.name, request.intent.component!!.className)
        val picker = Robolectric.buildActivity(ChooseIndentityActivity::class.java, request.intent).setup().get()
        assertEquals(3, rows(picker, 3).size)
        picker.findViewById<EditText>(R.id.edt_search).setText("快讯")
        val row = rows(picker, 1).single()
        assertTrue("科技快讯" in texts(row))
        row.performClick()
        assertTrue(picker.isFinishing)
        // receiveResult uses the request intent to find the request code and passes on the
        // picker's resultCode and resultIntent, so the lambda given to goToChooseIndentity runs
        // and picks user v2.
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("v2", picked!!.userId)
    }
}
