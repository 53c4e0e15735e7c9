/*
 * Follows a user from the home feed's topic strip into topic details, PK topic voting and likes,
 * publishing an opinion for one's own side, and an opinion's details with likes, comments and
 * deletion. Every screen goes through build, which records its controller in opened, and destroy
 * tears these down in reverse after each test. open builds main, finds the feed in the resumed
 * child fragment, taps the strip entry whose topicId matches and builds whatever activity was
 * started. Logged-out steps use MMKV.removeLoginToken and expect LoginActivity; Backend.login then
 * lets the same tap go through on the screen already open.
 */
package com.jaldevex.eobi

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaldevex.eobi.login.LoginActivity
import com.jaldevex.eobi.message.fragment.HomeMesFragment
import com.jaldevex.eobi.publish.PkTopicDetailsActivity
import com.jaldevex.eobi.publish.PublishUserPointActivity
import com.jaldevex.eobi.publish.TopicDetailsActivity
import com.jaldevex.eobi.publish.UserPointDetailsActivity
import com.jaldevex.eobi.utils.MMKV
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMWeb
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** P6-P9: topic and PK topic details, publishing an opinion and an opinion's details, opened from the home tab's topic strip. */
@RunWith(RobolectricTestRunner::class)
class TopicTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Consumes the recorded start, so two calls read two different starts.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    /** Screens are destroyed after each test, so none stays subscribed to the app's event bus. */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Later screens sit above earlier ones, so they are torn down first. runCatching lets the
     * remaining teardowns run when one throws.
     */
    @After fun destroy() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    private fun <T : Activity> build(type: Class<T>, intent: Intent?): T = Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()
    /**
     * Asserts the started class, then builds the screen from the recorded intent so its extras
     * arrive.
     */
    private fun <T : Activity> started(type: Class<T>): T = next().let {
        assertEquals(type.name, it.component!!.className)
        build(type, it)
    }
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()
    /**
     * For an activity the whole window's decor view is searched; anything else must already be a
     * View, or the cast throws.
     */
    private fun view(o: Any): View = if (o is Activity) o.window.decorView else o as View
    private fun text(v: Any, id: Int) = view(v).findViewById<TextView>(id).text.toString()
    private fun click(v: Any, id: Int) = view(v).findViewById<View>(id).performClick()
    private fun dialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    /**
     * Waits until the latest toast shows the given text.
     */
    private fun toast(t: String) = waitFor { ShadowToast.getTextOfLatestToast() == t }


    /** Taps the topic in the home feed's topic strip and starts the screen the app opens. */
    private fun <T : Activity> open(topicId: String, type: Class<T>): T {
        MMKV.saveBool("isFirst", false)
        val main = build(MainActivity::class.java, null)
        val home = main.supportFragmentManager.findFragmentByTag("home") as HomeMesFragment
        idle()
        // The home fragment holds child fragments, and the resumed one is the tab shown, whose
        // recycleview is the feed.
        val list = home.childFragmentManager.fragments.first { it.isResumed }.requireView().findViewById<RecyclerView>(R.id.recycleview)
        waitFor { (list.adapter?.itemCount ?: 0) > 3 }
        // topicRow(list, 0).second is the topic strip's adapter, where the topic's position is
        // looked up. The outer call then returns that position's row view to tap.
        topicRow(list, topicRow(list, 0).second.data.indexOfFirst { it.topicId == topicId }).first.performClick()
        return started(type)
    }

    /**
     * PK screens are used only after both sides' opinion lists have loaded.
     */
    private fun pk(): PkTopicDetailsActivity = open("pk1", PkTopicDetailsActivity::class.java).also { a ->
        waitFor { a.leftAdapter.data.isNotEmpty() && a.rightAdapter.data.isNotEmpty() }
    }

    private fun share(a: Activity): String {
        click(a, R.id.iv_share)
        dialog(R.id.tv_wechat)
        // Returns the URL of the last share recorded in ShareAction.shared after WeChat is chosen
        // in the share dialog.
        return (ShareAction.shared.last().media as UMWeb).url
    }

    @Test fun p6_topicDetailsShowsTabsFollowsACompanyAndShares() {
        MMKV.removeLoginToken()
        val a = open("tp1", TopicDetailsActivity::class.java)
        waitFor { text(a, R.id.tv_title) == "#自动驾驶何时落地#" }
        assertTrue(text(a, R.id.tv_count).endsWith("条讨论"))
        assertEquals(listOf("最新", "最热", "相关企业"), texts(a.findViewById(R.id.indicator)))
        val pager = a.findViewById<ViewPager>(R.id.viewpager)
        fun tab(i: Int): RecyclerView {
            pager.currentItem = i
            idle()
            // getItem(i) gives the tab's fragment, whose view exists once currentItem is set and
            // the looper has run.
            return (pager.adapter as FragmentPagerAdapter).getItem(i).requireView().findViewById(R.id.recycleview)
        }
        fun ids(i: Int): List<String> {
            val rv = tab(i)
            waitFor { (rv.adapter?.itemCount ?: 0) >= 3 }
            // Only three known messages are kept, so just their relative order is compared. It is
            // m1, b2, m5 under 最新 and m1, m5, b2 under 最热.
            return (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as NewsBean).messageId }.filter { it in listOf("m1", "b2", "m5") }
        }
        assertEquals(listOf("m1", "b2", "m5"), ids(0))
        assertEquals(listOf("m1", "m5", "b2"), ids(1))

        val grid = tab(2)
        waitFor { (grid.adapter?.itemCount ?: 0) > 0 }
        val c1 = (grid.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as CompanyBean).comId == "c1" }
        // Logged out, follow starts login. Logged in, it follows with a toast, and a second tap
        // asks for confirmation before unfollowing.
        shownRow(grid, c1).findViewById<View>(R.id.tv_follow).performClick()
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        Backend.login("13800000061")
        shownRow(grid, c1).findViewById<View>(R.id.tv_follow).performClick()
        toast("关注成功")
        assertEquals("已关注", text(shownRow(grid, c1), R.id.tv_follow))
        shownRow(grid, c1).findViewById<View>(R.id.tv_follow).performClick()
        dialog(R.id.tv_sure)
        toast("取消成功")
        assertEquals("+关注", text(shownRow(grid, c1), R.id.tv_follow))
        shownRow(grid, c1).performClick()
        // Tapping a company row starts a screen that gets the company's comId.
        assertEquals("c1", next().getStringExtra("comId"))

        // Topic shares end in /topic with type=3 and the topic id, while PK shares below use
        // /pkTopic with type=5.
        assertTrue(share(a).endsWith("/topic?type=3&id=tp1"))
    }

    @Test fun p7_voteShowsTheResultBarAndBothSidesShare() {
        MMKV.removeLoginToken()
        val a = pk()
        assertEquals("固态电池三年内能否量产", text(a, R.id.tv_topic_name))
        // Left-side opinions all carry side 1 and right-side opinions all carry -1.
        assertTrue(a.leftAdapter.data.any { it.messageId == "p1" } && a.leftAdapter.data.all { it.side == 1 })
        assertTrue(a.rightAdapter.data.any { it.messageId == "p2" } && a.rightAdapter.data.all { it.side == -1 })
        val joined = text(a, R.id.tv_join_count)
        assertEquals("三年内能量产", text(a.findViewById(R.id.ll), R.id.tv_left))
        click(a.findViewById(R.id.ll), R.id.tv_left)
        assertEquals(LoginActivity::class.java.name, next().component!!.className)

        Backend.login("13800000062")
        click(a.findViewById(R.id.ll), R.id.tv_left)
        waitFor { a.findViewById<View>(R.id.tv_left_percent) != null }
        // The join count is parsed from "N人参与" and must grow by one after a vote: for example
        // "12人参与" becomes "13人参与".
        assertEquals("${joined.removeSuffix("人参与").toInt() + 1}人参与", text(a, R.id.tv_join_count))
        assertEquals("已选「三年内能量产」", text(a, R.id.tv_agree))
        val info = a.info!!
        // Left share = round(positive·100 / (positive + negative)) and right share = 100 − left,
        // so the two always add to 100. For example, 2 against 1 gives 66.67, rounded to 67% and
        // 33%.
        val left = Math.round(info.positive * 100f / (info.positive + info.negative))
        assertEquals(listOf("$left%", "${100 - left}%"), listOf(text(a, R.id.tv_left_percent), text(a, R.id.tv_right_percent)))
        // The voter's side gains a header (the publish entry), and the other side gets none.
        waitFor { a.leftAdapter.headerLayoutCount == 1 }
        assertEquals(0, a.rightAdapter.headerLayoutCount)

        assertTrue(share(a).endsWith("/pkTopic?type=5&id=pk1"))
    }

    @Test fun p7_resultBarFillsTheOnlySideWithVotes() {
        Backend.login("13800000067")
        val a = open("pkp4", PkTopicDetailsActivity::class.java)
        click(a.findViewById(R.id.ll), R.id.tv_left)
        waitFor { a.findViewById<View>(R.id.tv_left_percent) != null }
        // pkp4 has no votes against, so the left percentage is 100%, the right is 0%, and the bar
        // weights are 1 and 0.
        assertEquals(0, a.info!!.negative)
        fun weight(id: Int) = (a.findViewById<View>(id).layoutParams as android.widget.LinearLayout.LayoutParams).weight
        assertEquals(listOf("100%", "0%"), listOf(text(a, R.id.tv_left_percent), text(a, R.id.tv_right_percent)))
        assertEquals(1f to 0f, weight(R.id.tv_left) to weight(R.id.tv_right))
    }

    @Test fun p7_likeAndDislikeAnOpinion() {
        Backend.login("13800000063")
        val a = pk()
        val old = a.leftAdapter.data[0]
        click(a.findViewById(R.id.ll), R.id.tv_left)
        // Voting reloads the left list, so the wait holds until the old item object is gone as
        // well as until the header appears.
        waitFor { a.leftAdapter.headerLayoutCount == 1 && a.leftAdapter.data.none { it === old } }
        val pos = a.leftAdapter.data.indexOfFirst { it.messageId == "p1" }
        val (likes, unlikes) = a.leftAdapter.data[pos].run { likeCount to unLikeCount }
        // The header takes recycler position 0, so data index pos is shown at position pos + 1.
        fun shown(id: Int) = text(shownRow(a.leftRv(), pos + 1), id)
        shownRow(a.leftRv(), pos + 1).findViewById<View>(R.id.ll_praise).performClick()
        waitFor { shown(R.id.tv_zan) == "${likes + 1}" }
        shownRow(a.leftRv(), pos + 1).findViewById<View>(R.id.ll_unpraise).performClick()
        // A dislike replaces the like: the dislike count rises and the like count returns to its
        // old value. A screen rebuilt from the same intent reads praiseStatus 2 for that opinion.
        waitFor { shown(R.id.tv_cai) == "${unlikes + 1}" }
        assertEquals("$likes", shown(R.id.tv_zan))
        val again = build(PkTopicDetailsActivity::class.java, a.intent)
        waitFor { again.leftAdapter.data.any { it.messageId == "p1" } }
        assertEquals(2, again.leftAdapter.data.first { it.messageId == "p1" }.praiseStatus)
    }

    private fun PkTopicDetailsActivity.leftRv() = findViewById<RecyclerView>(R.id.recycleview_left)
    private fun PkTopicDetailsActivity.rightRv() = findViewById<RecyclerView>(R.id.recycleview_right)

    @Test fun p8_publishAnOpinionOnOwnSide() {
        Backend.login("13800000064")
        val a = pk()
        click(a.findViewById(R.id.ll), R.id.tv_right)
        waitFor { a.rightAdapter.headerLayoutCount == 1 }
        // The header's first child starts publishing for result with the topic id and the chosen
        // side, "-1" for tv_right.
        a.rightAdapter.headerLayout!!.getChildAt(0).performClick()
        val ask = shadowOf(a).nextStartedActivityForResult
        assertEquals(PublishUserPointActivity::class.java.name, ask.intent.component!!.className)
        assertEquals(listOf("pk1", "-1"), listOf(ask.intent.getStringExtra("topicId"), ask.intent.getStringExtra("side")))
        val pub = build(PublishUserPointActivity::class.java, ask.intent)
        click(pub, R.id.tv_publish)
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        pub.findViewById<EditText>(R.id.edt_point).setText("良率才是最大的难题")
        // The counter shows the text length out of 100: the nine characters entered give "9/100".
        assertEquals("9/100", text(pub, R.id.tv_count))
        click(pub, R.id.tv_publish)
        waitFor { pub.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(pub).resultCode)
        // The result is handed back with no data. The right list reloads with the new opinion, and
        // the header is gone because this user has now posted.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null)
        waitFor { a.rightAdapter.data.any { it.content == "良率才是最大的难题" } }
        assertEquals(0, a.rightAdapter.headerLayoutCount)

        MMKV.removeLoginToken()
        // With the token removed, publishing from a new screen ends in LoginActivity. It is peeked
        // for because the start comes only after the request answers.
        val late = build(PublishUserPointActivity::class.java, ask.intent)
        late.findViewById<EditText>(R.id.edt_point).setText("会话过期")
        click(late, R.id.tv_publish)
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
    }

    @Test fun p9_opinionDetailsLikesDislikesAndComments() {
        MMKV.removeLoginToken()
        val a = pk()
        val pos = a.rightAdapter.data.indexOfFirst { it.messageId == "p2" }
        // A logged-out user has no header on the right list, so pos is used unshifted.
        shownRow(a.rightRv(), pos).performClick()
        val d = started(UserPointDetailsActivity::class.java)
        assertEquals("p2", d.intent.getStringExtra("id"))
        waitFor { text(d, R.id.tv_content) == "成本和良率都还差得远，三年太乐观。" }
        // img_share is hidden for someone who is not the author; for the author it shows and leads
        // to deletion (see p9_authorDeletesOwnOnlyOpinion).
        assertEquals(View.GONE, d.findViewById<View>(R.id.img_share).visibility)
        click(d, R.id.tv_talk)
        assertEquals(LoginActivity::class.java.name, next().component!!.className)

        Backend.login("13800000065")
        val likes = text(d, R.id.tv_count_left).toInt()
        val dislikes = text(d, R.id.tv_count_right).toInt()
        // ll_right likes and ll_wrong dislikes. Switching to dislike undoes the like, and a second
        // ll_wrong tap takes the dislike back.
        click(d, R.id.ll_right)
        waitFor { text(d, R.id.tv_count_left) == "${likes + 1}" }
        click(d, R.id.ll_wrong)
        waitFor { text(d, R.id.tv_count_right) == "${dislikes + 1}" }
        assertEquals("$likes", text(d, R.id.tv_count_left))
        click(d, R.id.ll_wrong)
        waitFor { text(d, R.id.tv_count_right) == "$dislikes" }

        click(d, R.id.tv_talk)
        // Publishing an empty comment only shows a toast.
        dialog(R.id.tv_publish)
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())
        click(d, R.id.tv_talk)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_content).setText("良率会逐步提升")
        dialog(R.id.tv_publish)
        val comments = d.findViewById<View>(R.id.container)
        waitFor { texts(comments).contains("良率会逐步提升") }
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast())
    }

    @Test fun p9_authorDeletesOwnOnlyOpinion() {
        Backend.login("13800000066")
        val a = open("pkp4", PkTopicDetailsActivity::class.java)
        click(a.findViewById(R.id.ll), R.id.tv_left)
        waitFor { a.leftAdapter.headerLayoutCount == 1 }
        a.leftAdapter.headerLayout!!.getChildAt(0).performClick()
        val ask = shadowOf(a).nextStartedActivityForResult
        val pub = build(PublishUserPointActivity::class.java, ask.intent)
        pub.findViewById<EditText>(R.id.edt_point).setText("待删除的观点")
        click(pub, R.id.tv_publish)
        waitFor { pub.isFinishing }
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null)
        waitFor { a.leftAdapter.data.any { it.content == "待删除的观点" } }

        val pos = a.leftAdapter.data.indexOfFirst { it.content == "待删除的观点" }
        // After posting, the left header is gone (as in p8), so pos is used unshifted.
        shownRow(a.leftRv(), pos).performClick()
        val d = started(UserPointDetailsActivity::class.java)
        waitFor { d.findViewById<View>(R.id.img_share).visibility == View.VISIBLE }
        click(d, R.id.img_share)
        // tv_cancle in the author's dialog deletes the opinion and closes the details. With its
        // only opinion gone, the left list empties and shows the placeholder text.
        dialog(R.id.tv_cancle)
        waitFor { d.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        waitFor { a.leftAdapter.data.isEmpty() }
        assertEquals("正方还在思考", text(a, R.id.tv_mes_left))
    }
}
