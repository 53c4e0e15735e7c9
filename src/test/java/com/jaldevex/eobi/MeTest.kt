/*
 * Robolectric UI tests drive the me tab and the screens it opens by logging a phone into Backend,
 * building MainActivity or a target activity, clicking views, then polling until lists, toasts or
 * started intents settle. The helpers chain together: me() returns the loaded me fragment's root,
 * open() clicks an entry and returns the activity it started, list() waits for a RecyclerView to
 * fill and lays it out, and tap() clicks a bound row or one of its children. Started intents come
 * from one application-wide queue that next() drains one at a time, so tests read them in launch
 * order.
 */
package com.jaldevex.eobi

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.igexin.sdk.PushManager
import com.jaldevex.eobi.account.ChooseIndentityActivity
import com.jaldevex.eobi.me.*
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.web.ManagerWebActivity
import com.jaldevex.eobi.web.NomalWebActivity
import com.jaldevex.eobi.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** E1-E13: the me tab, its lists, settings, profile and web pages, from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeTest : AppTest() {
    /**
     * The application whose shadow queues every started activity and the latest popup window;
     * next() and the logout wait read it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned only by me(), so any test that reads it must call me() first.
     */
    private lateinit var main: MainActivity

    /**
     * Returns the me fragment's root once the profile has been bound. It clears the
     * started-activity queue last, so intents fired while MainActivity started cannot be returned
     * by later next() calls.
     */
    private fun me(phone: String = "13800000001"): View {
        Backend.login(phone)
        MMKV.saveBool("isFirst", false)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rl_me).performClick()
        // The fragment must be visible before requireView, or the lookup on the next line could be
        // null and the !! would throw.
        until { main.supportFragmentManager.findFragmentByTag("me")?.isVisible == true }
        val v = main.supportFragmentManager.findFragmentByTag("me")!!.requireView()
        // A non-empty name is the signal that the profile request has finished and been bound.
        until { v.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        shadowOf(app).clearNextStartedActivities()
        return v
    }

    /**
     * Every wait in this class goes through here with 15 as the bound passed to the package-level
     * until.
     */
    private fun until(done: () -> Boolean) = com.jaldevex.eobi.until(15, done)

    /**
     * Clicks entry [id] in [from] and returns the [type] activity that startNext yields for that
     * click.
     */
    private fun <T : Activity> open(from: View, id: Int, type: Class<T>): T {
        from.findViewById<View>(id).performClick()
        return startNext(type)
    }

    /** The list in [root] once it holds at least [n] rows, laid out. */
    private fun list(root: View, n: Int = 1): RecyclerView {
        // A missing adapter counts as zero rows, so the wait tolerates the adapter being set late.
        val rv = root.findViewById<RecyclerView>(R.id.recycleview)
        until { (rv.adapter?.itemCount ?: 0) >= n }
        // Laying the list out creates the view holders that tap() needs.
        return laidOut(rv)
    }

    /**
     * Clicks the row at [pos], or its child [id] when one is given. The row must already be laid
     * out, or the !! throws.
     */
    private fun RecyclerView.tap(pos: Int, id: Int? = null) {
        val item = findViewHolderForAdapterPosition(pos)!!.itemView
        (if (id == null) item else item.findViewById(id)).performClick()
    }

    /**
     * Confirms whichever dialog was shown last, so it must follow the click that opened the
     * confirmation.
     */
    private fun sure() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
    /**
     * Each call removes one intent from the application's queue, so two calls read two launches in
     * order.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity
    /**
     * Every text in the activity's window, used for contains checks on whole pages.
     */
    private fun page(a: Activity) = texts(a.window.decorView)

    /**
     * The default user is an admin: the name, admin entry, type badge and modification count are
     * all shown.
     */
    @Test fun e1_meTabShowsUserBadgesAdminEntryAndRedDot() {
        val me = me()
        assertEquals("林晓", me.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.tv_manager).visibility)
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.img_type).visibility)
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.tv_modified_count).visibility)
        // The red dot lives in MainActivity's layout and is polled, because it can appear after
        // the name is bound.
        until { main.findViewById<View>(R.id.img_point).visibility == View.VISIBLE }
    }

    /**
     * For the third phone's user, both the admin entry and the type badge are GONE.
     */
    @Test fun e1_nonAdminHasNoAdminEntry() {
        val me = me("13800000003")
        assertEquals(View.GONE, me.findViewById<View>(R.id.tv_manager).visibility)
        assertEquals(View.GONE, me.findViewById<View>(R.id.img_type).visibility)
    }

    /**
     * The admin console is a web page whose JavaScript bridge methods are called directly here.
     * Type "0" opens the rich editor with a draft, and type "1" opens the talking editor.
     */
    @Test fun e2_adminConsoleLoadsAndItsBridgeOpensTheEditors() {
        val web = open(me(), R.id.tv_manager, ManagerWebActivity::class.java)
        val token = MMKV.getString("user_token")
        // The URL must end with the token saved at login, so the console is loaded for the current
        // session.
        assertTrue(shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl.endsWith("token=$token"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<WebView>(R.id.web).settings.mixedContentMode)
        web.modify("""{"messageId":"m6","title":"t","type":"0"}""")
        next().let { assertTrue(it.component!!.className.endsWith("WebPublishRichEditorActivity")); assertTrue(it.getSerializableExtra("draftBean") != null) }
        web.modifyTalking("""{"messageId":"m6","type":"1"}""")
        assertTrue(next().component!!.className.endsWith("WebPublishTalkingRichEditorActivity"))
    }

    /**
     * The fourth phone's history has two pages, and the argument type 1 picks the published one.
     */
    @Test fun e3_publishHistoryEditCollectAndDelete() {
        val history = open(me("13800000004"), R.id.tv_history, PublishHistoryActivity::class.java)
        until { history.supportFragmentManager.fragments.size == 2 }
        val published = history.supportFragmentManager.fragments.first { it.arguments?.getInt("type") == 1 }
        val rv = list(published.requireView())
        assertTrue(texts(rv).any { it.contains("发布历史删除样例") })
        rv.tap(0)
        // Tapping a row passes the message id, which is expected to start with "m".
        assertTrue(next().getStringExtra("id")!!.startsWith("m"))
        // Opens row 0's more menu and clicks option [id] in the dialog it shows.
        fun more(id: Int) { rv.tap(0, R.id.img_more); ShadowDialog.getLatestDialog().findViewById<View>(id).performClick() }
        more(R.id.tv_edit)
        assertTrue(next().getSerializableExtra("draftBean") != null)
        more(R.id.rl_collect)
        until { ShadowToast.getTextOfLatestToast() == "已收藏" }
        // The count is taken after collecting, so the wait checks that the delete alone removed
        // exactly one row.
        val n = rv.adapter!!.itemCount
        more(R.id.tv_delete)
        until { rv.adapter!!.itemCount == n - 1 }
    }

    /**
     * Drafts and the modification box are both MyDraftActivity, reached from different entries and
     * told apart by their titles.
     */
    @Test fun e4_draftsOpenInTheEditorAndDelete() {
        val me = me()
        var drafts = open(me, R.id.tv_draft, MyDraftActivity::class.java)
        assertEquals("草稿箱", drafts.findViewById<TextView>(R.id.tv_title).text.toString())
        var rv = list(drafts.window.decorView)
        rv.tap(0, R.id.tv_publish)
        assertTrue(next().getSerializableExtra("draftBean") != null)
        val n = rv.adapter!!.itemCount
        // Deleting needs the confirmation dialog; without sure() the count never drops.
        rv.tap(0, R.id.tv_delete)
        sure()
        until { rv.adapter!!.itemCount == n - 1 }
        // The reopened list is asserted once, not polled, so the looper is idled, real time passes
        // for work on other threads, and the looper is idled again before reading the count.
        drafts = open(me, R.id.tv_draft, MyDraftActivity::class.java)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); Thread.sleep(500); shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(n - 1, drafts.findViewById<RecyclerView>(R.id.recycleview).adapter!!.itemCount)
        val modify = open(me, R.id.ll_change_mes, MyDraftActivity::class.java)
        assertEquals("改稿箱", modify.findViewById<TextView>(R.id.tv_title).text.toString())
        rv = list(modify.window.decorView)
        rv.tap(0, R.id.iv_img)
        assertTrue(next().getSerializableExtra("draftBean") != null)
    }

    /**
     * Unfollowing a company needs at least three rows, so one confirmed unfollow leaves two. The
     * person list is then emptied, and a reopened screen confirms that both changes persisted.
     */
    @Test fun e5_unfollowCompanyAndPersonReachTheBackend() {
        val me = me()
        val follow = open(me, R.id.tv_my_follow, FollowHistoryActivity::class.java)
        until { follow.supportFragmentManager.fragments.size == 2 }
        val frags = follow.supportFragmentManager.fragments
        val companies = list(frags.first { it is com.jaldevex.eobi.me.fragment.FollowCompanyFragment }.requireView(), 3)
        companies.tap(0, R.id.tv_cancle_follow); sure()
        until { companies.adapter!!.itemCount == 2 }
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast())
        // The pager is moved to the second page before the person fragment's list is used.
        follow.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).currentItem = 1
        val people = list(frags.first { it is com.jaldevex.eobi.me.fragment.FollowPersonFragment }.requireView())
        people.tap(0, R.id.tv_cancle_follow); sure()
        until { people.adapter!!.itemCount == 0 }
        val again = open(me, R.id.tv_my_follow, FollowHistoryActivity::class.java)
        until { again.supportFragmentManager.fragments.size == 2 }
        // The window lookup finds the company list, which still holds the two remaining rows.
        assertEquals(2, list(again.window.decorView, 2).adapter!!.itemCount)
        again.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).currentItem = 1
        val rv = again.supportFragmentManager.fragments.first { it is com.jaldevex.eobi.me.fragment.FollowPersonFragment }.requireView().findViewById<RecyclerView>(R.id.recycleview)
        // An empty person list is hidden with GONE rather than kept on screen with no rows.
        until { rv.visibility == View.GONE }
    }

    @Test fun e6_unlikingRemovesTheRow() {
        val likes = open(me(), R.id.tv_mylike, MyLikeActivity::class.java)
        val rv = list(likes.window.decorView)
        assertTrue(texts(rv).any { it.contains("储能电池价格继续下行") })
        rv.tap(0, R.id.ll_zan)
        until { rv.adapter!!.itemCount == 0 }
        assertEquals("取消点赞", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The token is removed after the list has loaded, so the like tap sees a signed-out user,
     * starts LoginActivity and leaves the row count unchanged.
     */
    @Test fun e6_likeTapWhenLoggedOutAsksForLoginAndKeepsTheRow() {
        val likes = open(me("13800000002"), R.id.tv_mylike, MyLikeActivity::class.java)
        val rv = list(likes.window.decorView)
        val rows = rv.adapter!!.itemCount
        MMKV.removeLoginToken()
        rv.tap(0, R.id.ll_zan)
        assertEquals(com.jaldevex.eobi.login.LoginActivity::class.java.name, next().component!!.className)
        assertEquals(rows, rv.adapter!!.itemCount)
    }

    @Test fun e7_uncollectingRemovesTheRow() {
        val collects = open(me("13800000002"), R.id.tv_my_collect, MyCollectActivity::class.java)
        val rv = list(collects.window.decorView)
        assertTrue(texts(rv).any { it.contains("城市自动驾驶进入量产前夜") })
        rv.tap(0, R.id.img_more)
        // This row menu is a PopupWindow, not a dialog, so it is reached through the latest popup
        // rather than ShadowDialog.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_collect).performClick()
        until { rv.adapter!!.itemCount == 0 }
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast())
    }

    @Test fun e8_noticesAndTheirDetailsOpenTheEditor() {
        val notices = open(me(), R.id.ll_mes, UserMesActivity::class.java)
        list(notices.window.decorView).tap(0)
        val details = startNext(UserMesDetailsActivity::class.java)
        val rv = list(details.window.decorView, 2)
        // Only some detail rows show the to_page link. This picks the first of positions 0 and 1
        // where it is visible and throws if neither shows it.
        val pos = (0 until 2).first { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.to_page).visibility == View.VISIBLE }
        rv.tap(pos, R.id.to_page)
        assertTrue(next().getSerializableExtra("draftBean") != null)
    }

    /**
     * The details activity is built directly. Switching users and then pausing and resuming it
     * shows that the refresh on resume replaces the list with an empty result.
     */
    @Test fun e8_aRefreshWithNoNoticesEmptiesTheDetails() {
        Backend.login()
        val details = Robolectric.buildActivity(UserMesDetailsActivity::class.java).setup()
        val rv = list(details.get().window.decorView, 2)
        // Lets the first load settle before the user is switched, so the resume refresh is the one
        // that empties the list.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        Backend.login("13800000002") // u2 has no notices, so the refresh on resume comes back empty
        details.pause().resume()
        until { rv.adapter!!.itemCount == 0 }
    }

    /**
     * Settings opens the privacy page with its title and the profile page. Confirmed logout then
     * restarts MainActivity with an empty token and no push alias.
     */
    @Test fun e9_logoutClearsTheSessionAndRestartsLoggedOut() {
        val settings = open(me(), R.id.img_setting, SettingActivity::class.java)
        settings.findViewById<View>(R.id.tv_web).performClick()
        next().let { assertEquals(NomalWebActivity::class.java.name, it.component!!.className); assertEquals("隐私政策", it.getStringExtra("title")) }
        settings.findViewById<View>(R.id.tv_info).performClick()
        val info = startNext(PersonInfoActivity::class.java)
        until { info.findViewById<TextView>(R.id.tv_name).text.toString() == "林晓" }
        // An alias is bound first, so a null alias afterwards shows that logout unbound it.
        PushManager.getInstance().bindAlias(app, "u1", "886")
        settings.findViewById<View>(R.id.tv_exit).performClick(); sure()
        var restart: Intent? = null
        // Polls the queue and keeps the first intent that appears; the profile launch was already
        // taken by startNext.
        until { shadowOf(app).nextStartedActivity?.also { restart = it } != null }
        assertEquals(MainActivity::class.java.name, restart!!.component!!.className)
        assertEquals("", MMKV.getString("user_token"))
        assertEquals(null, PushManager.getInstance().alias)
    }

    /**
     * Saving with an empty nickname is refused with a toast. A valid save sets the name, the sex
     * from row 1 of a three-row picker and a photo, then finishes with the saved bean.
     */
    @Test fun e10_editProfileSavesAndShows() {
        val me = me("13800000003")
        val edit = open(me, R.id.tv_edit, EditPersonInfoActivity::class.java)
        val name = edit.findViewById<EditText>(R.id.edt_name)
        until { name.text.toString() == "周宁" }
        name.setText("")
        edit.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast())
        name.setText("周宁宁")
        edit.findViewById<View>(R.id.tv_sex).performClick()
        list(ShadowDialog.getLatestDialog().window!!.decorView, 3).tap(1)
        // Answers both photo sources. A bitmap is written where the request asks, then source 0 is
        // answered with a data Uri to the cache file and source 1 with an empty intent.
        for (source in 0..1) {
            edit.findViewById<View>(R.id.rl_take_photo).performClick()
            list(ShadowDialog.getLatestDialog().window!!.decorView, 2).tap(source)
            val ask = shadowOf(edit).nextStartedActivityForResult
            val file = java.io.File(app.cacheDir, "a$source.png")
            // Without an EXTRA_OUTPUT Uri, the image goes to a cache file named after the source,
            // for example a0.png.
            val out = ask.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)?.path?.let { java.io.File(it) } ?: file
            out.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(edit).receiveResult(ask.intent, Activity.RESULT_OK, if (source == 0) Intent().setData(android.net.Uri.fromFile(file)) else Intent())
        }
        edit.findViewById<View>(R.id.tv_save).performClick()
        // Saving is asynchronous, so the result intent is read only once the activity is
        // finishing.
        until { edit.isFinishing }
        assertTrue((shadowOf(edit).resultIntent.getSerializableExtra("bean") as UserBean).photo.isNotEmpty())
        assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast())
        val info = Robolectric.buildActivity(PersonInfoActivity::class.java).setup().get()
        until { page(info).containsAll(listOf("周宁宁", "女")) }
        // A userId extra shows another user's profile, labelled for that user and with the edit
        // row hidden.
        val other = Robolectric.buildActivity(PersonInfoActivity::class.java, Intent().putExtra("userId", "u2")).setup().get()
        until { page(other).contains("陈默") }
        assertTrue(page(other).contains("TA的资料"))
        assertEquals(View.GONE, other.findViewById<View>(R.id.ll_edit).visibility)
    }

    /**
     * The search text narrows three comments to one, and that one is deleted after confirmation.
     */
    @Test fun e11_myCommentsSearchAndDelete() {
        val mine = open(me(), R.id.tv_my_comment, MyCommentActivity::class.java)
        val rv = list(mine.window.decorView, 3)
        mine.findViewById<EditText>(R.id.edt_search).setText("报告")
        until { rv.adapter!!.itemCount == 1 }
        // list() is called again so the filtered row 0 is laid out before it is tapped.
        list(mine.window.decorView).tap(0, R.id.iv_delete); sure()
        until { rv.adapter!!.itemCount == 0 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * An empty reply is refused. A filled reply opens the identity picker for a result, and the
     * identity chosen there is stored as the reply's author.
     */
    @Test fun e12_replyToACommentOnMeThroughTheIdentityPicker() {
        val onMe = open(me(), R.id.tv_comment_me, CommentMeActivity::class.java)
        val rv = list(onMe.window.decorView)
        rv.tap(0, R.id.img_replay)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_publish).performClick()
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.edt_content).setText("同感，马甲回复")
        // Drains any pending for-result launches, so the next one read is the picker opened by
        // this publish.
        while (shadowOf(onMe).nextStartedActivityForResult != null) Unit
        dialog.findViewById<View>(R.id.tv_publish).performClick()
        until { shadowOf(onMe).peekNextStartedActivityForResult() != null }
        val request = shadowOf(onMe).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ChooseIndentityActivity::class.java, request.intent).setup().get()
        val rows = list(picker.window.decorView, 3)
        picker.findViewById<EditText>(R.id.edt_search).setText("产业观察员")
        until { rows.adapter!!.itemCount == 1 }
        list(picker.window.decorView).tap(0)
        // Passes the picker's result code and intent back to the comment screen as if the picker
        // had returned.
        shadowOf(onMe).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        until { ShadowToast.getTextOfLatestToast() == "回复成功" }
        // Reads the m1 comments straight from Backend over HTTP, so the check does not depend on
        // the screen.
        val thread = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("${Backend.url}/api/1.1/message/m1/comments/1/50").build()).execute().body!!.string()
        // The reply text must be followed by userId v1 with no closing brace between them, so both
        // belong to the same JSON object.
        assertTrue(Regex("同感，马甲回复[^}]*\"userId\":\"v1\"").containsMatchIn(thread))
    }

    /**
     * Both web activities load the url extra unchanged and show the title extra.
     */
    @Test fun e13_webPagesLoadTheirUrls() {
        for (type in listOf(WebActivity::class.java, NomalWebActivity::class.java)) {
            val a = Robolectric.buildActivity(type, Intent(app, type).putExtra("url", "https://app-site.example/p").putExtra("title", "标题")).setup().get()
            assertEquals("https://app-site.example/p", shadowOf(a.findViewById<WebView>(R.id.web)).lastLoadedUrl)
            assertTrue(page(a).contains("标题"))
        }
    }
}
