/*
 * Robolectric tests cover the message details screen, opened from the home feed or built directly
 * with an id extra: its rendered content, rating, paged comments with collapsible reply lists, and
 * writing, replying and deleting. details() waits for the bean, comments() waits for an exact row
 * count, replies() returns a row's nested list, say() fills the latest dialog and pickVest()
 * answers the identity picker. Each post needs say() followed by pickVest(), because publishing
 * launches the picker for a result before anything is sent.
 */
package com.jaldevex.eobi

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaldevex.eobi.account.ChooseIndentityActivity
import com.jaldevex.eobi.login.LoginActivity
import com.jaldevex.eobi.message.MessageDetailsActivity
import com.jaldevex.eobi.message.fragment.HomeMesFragment
import com.jaldevex.eobi.utils.MMKV
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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

/** M1-M3: a message's details, its rating and its comments, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessageTest : AppTest() {
    /**
     * The application used to build intents and to read started activities and the clipboard.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The details of [id], opened with the extras the lists pass, once loaded. */
    private fun details(id: String): MessageDetailsActivity {
        val d = Robolectric.buildActivity(MessageDetailsActivity::class.java, Intent(app, MessageDetailsActivity::class.java).putExtra("id", id)).setup().get()
        // A non-null bean marks that the details have loaded.
        until { d.bean != null }
        return d
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The comment list once it holds [n] rows. */
    private fun comments(d: Activity, n: Int): RecyclerView {
        // The search is scoped to the container, so this is the comment list.
        val rv = d.findViewById<View>(R.id.container).findViewById<RecyclerView>(R.id.recycleview)
        // The count must match exactly; a list that grows past [n] never meets the wait.
        until { rv.adapter?.itemCount == n }
        return laidOut(rv)
    }
    /**
     * Lays out row [i] of [rv], then returns that row's nested reply list, laid out.
     */
    private fun replies(rv: RecyclerView, i: Int) = laidOut(laidOutRow(rv, i).findViewById(R.id.recycleview_two))

    /** Types [s] into the comment dialog the app just showed and publishes it. */
    private fun say(s: String) {
        // Relies on the comment dialog being the latest one shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_content).setText(s)
        dialog.findViewById<View>(R.id.tv_publish).performClick()
    }

    /** Answers the identity picker the app opened from [host] with the vest identity. */
    private fun pickVest(host: Activity) {
        // Waits for the for-result launch, then takes it off the queue.
        until { shadowOf(host).peekNextStartedActivityForResult() != null }
        val request = shadowOf(host).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ChooseIndentityActivity::class.java, request.intent).setup().get()
        val rv = picker.findViewById<RecyclerView>(R.id.recycleview)
        // The picker must list exactly two identities. single() throws unless exactly one row
        // shows the vest name.
        until { rv.adapter!!.itemCount == 2 }
        (0..1).map { laidOutRow(rv, it) }.single { "评论马甲" in texts(it) }.performClick()
        // Hands the picker's result back to [host] as if it had returned.
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test fun m1_detailsShowTheMessageFromTheHomeFeed() {
        MMKV.saveBool("isFirst", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("home") as HomeMesFragment
        // The feed is the resumed child fragment's list and needs more than three rows before row
        // 0 is used.
        val feed = home.childFragmentManager.fragments.first { it.isResumed }.requireView().findViewById<RecyclerView>(R.id.recycleview)
        until { (feed.adapter?.itemCount ?: 0) > 3 }
        val bean = (feed.adapter as BaseQuickAdapter<*, *>).data[0] as NewsBean
        val reads = bean.readCount
        laidOutRow(feed, 0).performClick()
        val d = startNext(MessageDetailsActivity::class.java)
        // readCount belongs to the feed's own bean, so the wait also shows that the feed item was
        // updated in place after opening.
        until { d.bean != null && bean.readCount == reads + 1 }
        val page = d.window.decorView
        assertTrue(texts(page).containsAll(listOf("城市自动驾驶进入量产前夜", "林晓", "2024-05-06 09:30", "${reads + 1}",
            "评论 ${bean.commentCount}", "转发 ${bean.shareCount}")))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.img_type).visibility)
        assertEquals(listOf("自动驾驶何时落地", "计算机视觉"), texts(page.findViewById(R.id.tag_layout)))
        val html = shadowOf(d.findViewById<android.webkit.WebView>(R.id.web)).lastLoadDataWithBaseURL.data
        // The body is loaded as HTML with asset stylesheet and script references and with linked
        // company names in the text.
        assertTrue(html.contains("file:///android_asset/a.css") && html.contains("file:///android_asset/b.js") && html.contains("\$智行科技\$</a>等多家公司"))
        val reports = d.findViewById<RecyclerView>(R.id.recycle_data)
        until { reports.adapter!!.itemCount == 1 }
        assertTrue(texts(laidOutRow(reports, 0)).any { it.contains("自动驾驶行业季度报告") })
        until { text(page, R.id.tv_positive).isNotEmpty() }
        // The three percentages are parsed without "%" and must total 100, for example 60 + 30 +
        // 10.
        assertEquals(100, listOf(R.id.tv_positive, R.id.tv_middle, R.id.tv_nagative).sumOf { text(page, it).removeSuffix("%").toInt() })
        d.findViewById<View>(R.id.tv_news_title).performLongClick()
        assertEquals("城市自动驾驶进入量产前夜", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        // m3 has photos: two appear, the news title has zero height, and the data title is polled
        // until it collapses.
        val photos = details("m3")
        assertEquals(2, photos.findViewById<RecyclerView>(R.id.recycleview_photo).adapter!!.itemCount)
        assertEquals(0, photos.findViewById<TextView>(R.id.tv_news_title).height)
        until { photos.findViewById<TextView>(R.id.tv_data_title).height == 0 }
    }

    /**
     * A fresh user rates m8 as middle. As the only vote, it shows 0%, 100% and 0%, locks all three
     * choices, and is still shown on reopening.
     */
    @Test fun m2_ratingSendsTheChoiceShowsThePercentagesAndLocks() {
        Backend.login("13800000092")
        val d = details("m8")
        val select = listOf(R.id.tv_positive_select, R.id.tv_middle_select, R.id.tv_nagative_select).map { d.findViewById<TextView>(it) }
        d.findViewById<View>(R.id.tv_middle_select).performClick()
        until { select[1].text.toString() == "已选择" }
        assertEquals(listOf("0%", "100%", "0%"), listOf(R.id.tv_positive, R.id.tv_middle, R.id.tv_nagative).map { text(d.window.decorView, it) })
        assertTrue(select.none { it.isClickable })
        val again = details("m8")
        until { text(again.window.decorView, R.id.tv_middle_select) == "已选择" }
    }

    /**
     * m7 loads ten rows, the newest first. Row 0's replies toggle between three and four when the
     * parent of the expand label is clicked, and loading more adds the oldest comment at position
     * 10.
     */
    @Test fun m3_commentsPageAndLongReplyListsExpandAndCollapse() {
        val d = details("m7")
        assertEquals("评论 15", text(d.window.decorView, R.id.tv_comment))
        val rv = comments(d, 10)
        assertEquals("第11条评论", text(laidOutRow(rv, 0), R.id.tv_content))
        val expand = replies(rv, 0).findViewById<TextView>(R.id.tv_expand)
        assertEquals(listOf(3, "展开全部回复"), listOf((replies(rv, 0).adapter as BaseQuickAdapter<*, *>).data.size, expand.text))
        (expand.parent as View).performClick()
        assertEquals(listOf(4, "收起评论"), listOf((replies(rv, 0).adapter as BaseQuickAdapter<*, *>).data.size, expand.text))
        (expand.parent as View).performClick()
        assertEquals(listOf(3, "展开全部回复"), listOf((replies(rv, 0).adapter as BaseQuickAdapter<*, *>).data.size, expand.text))
        d.findViewById<View>(R.id.container).findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        comments(d, 11)
        assertEquals("第1条评论", text(laidOutRow(rv, 10), R.id.tv_content))
    }

    @Test fun m3_writeReplyReplyToAReplyAndDeleteOwnThroughThePicker() {
        Backend.login("13800000091")
        val other = details("m7")
        val d = details("m8")
        // Taken before any change: with count c, three posts give c + 3 and one delete gives c +
        // 2.
        val count = d.bean!!.commentCount
        val rv = comments(d, 1)
        d.findViewById<View>(R.id.tv_talk).performClick()
        say("写一条新评论")
        pickVest(d)
        until { rv.adapter!!.itemCount == 2 }
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast())
        assertTrue(texts(laidOutRow(rv, 0)).containsAll(listOf("评论马甲", "写一条新评论")))
        // The existing row belongs to someone else, so its more button is hidden.
        assertEquals(View.GONE, laidOutRow(rv, 1).findViewById<View>(R.id.iv_more).visibility)
        laidOutRow(rv, 1).findViewById<View>(R.id.img_replay).performClick()
        say("回复一下")
        pickVest(d)
        until { replies(rv, 1).adapter!!.itemCount == 2 }
        // Tapping a reply row starts a reply to that reply's author.
        laidOutRow(replies(rv, 1), 0).performClick()
        say("再回一句")
        pickVest(d)
        until { replies(rv, 1).adapter!!.itemCount == 3 }
        // A reply to a reply is shown as vest, the reply word, target, a full-width colon, then
        // the text.
        assertEquals("评论马甲 回复 评论乙：再回一句", text(laidOutRow(replies(rv, 1), 2), R.id.tv_talk_content))
        until { text(d.window.decorView, R.id.tv_comment) == "评论 ${count + 3}" }
        // A freshly opened screen confirms that the new comment and both replies were stored.
        val again = comments(details("m8"), 2)
        assertEquals(listOf("写一条新评论", "评论马甲：回复一下", "评论马甲 回复 评论乙：再回一句"),
            listOf(text(laidOutRow(again, 0), R.id.tv_content)) + (1..2).map { text(laidOutRow(replies(again, 1), it), R.id.tv_talk_content) })
        // Row 0 is the user's own comment, so its more button leads to the delete confirmation.
        laidOutRow(rv, 0).findViewById<View>(R.id.iv_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        until { rv.adapter!!.itemCount == 1 }
        until { text(d.window.decorView, R.id.tv_comment) == "评论 ${count + 2}" }
        // The m7 screen opened earlier keeps its own count of 15.
        assertEquals("评论 15", text(other.window.decorView, R.id.tv_comment))
    }

    /**
     * Signed out, rating, commenting and replying each start LoginActivity. Signed in, blank and
     * empty texts are refused.
     */
    @Test fun m2_m3_signedOutOpensLoginAndAnEmptyCommentIsRefused() {
        val d = details("m8")
        for (id in listOf(R.id.tv_positive_select, R.id.tv_talk)) {
            d.findViewById<View>(id).performClick()
            assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        laidOutRow(comments(d, 1), 0).findViewById<View>(R.id.img_replay).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        Backend.login("13800000092")
        d.findViewById<View>(R.id.tv_talk).performClick()
        say("  ")
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())
        // Cleared so the wait below can only be met by the second refusal.
        ShadowToast.reset()
        laidOutRow(replies(comments(d, 1), 0), 0).performClick()
        say("")
        until { ShadowToast.getTextOfLatestToast() == "评论内容不能为空" }
    }
}
