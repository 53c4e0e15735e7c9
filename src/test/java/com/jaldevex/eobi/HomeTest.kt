/*
 * Exercises MainActivity's home tab: a four-page ViewPager with the index feed, telegrams,
 * followed authors and industry tags, plus search and the rows' touch handling. Each test builds
 * MainActivity, switches the pager, and waits with waitFor or until for lists to load before it
 * acts. Row binding is checked by rebinding a holder to changed beans and then to the original,
 * the way a recycled row would be. Events posted on RxBus and clicks on popups, topic strips and
 * company names are checked through the beans, views and started activities they change.
 */
package com.jaldevex.eobi

import android.view.MotionEvent
import android.view.View
import io.reactivex.plugins.RxJavaPlugins
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.message.SearchActivity
import com.jaldevex.eobi.message.fragment.HomeMesFragment
import com.jaldevex.eobi.message.fragment.MessageIndexFragment
import com.jaldevex.eobi.utils.MMKV
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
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
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.example.library.event.EventCenter
import com.example.library.rxbus.RxBus
import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.event.CountAdd
import com.jaldevex.eobi.event.FeedStatus
import com.jaldevex.eobi.event.PkEvent
import com.jaldevex.eobi.message.MessageDetailsActivity
import com.jaldevex.eobi.message.fragment.IndustryFragment
import com.jaldevex.eobi.message.fragment.MessageFollowFragment
import com.jaldevex.eobi.message.fragment.MessageIndustryFragment
import com.jaldevex.eobi.message.fragment.TelegramFragment
import com.jaldevex.eobi.publish.PkTopicDetailsActivity
import com.jaldevex.eobi.publish.PublishRichEditorActivity
import com.jaldevex.eobi.publish.PublishTalkingRichEditorActivity
import com.jaldevex.eobi.publish.TopicDetailsActivity

/** H1-H10: the home feed, from MainActivity's home tab. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun home(): HomeMesFragment {
        MMKV.saveBool("isFirst", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main.supportFragmentManager.findFragmentByTag("home") as HomeMesFragment
    }

    private fun page(home: HomeMesFragment, index: Int): Fragment {
        // The switch has no animation and is followed by an idle, so the new page's fragment is
        // resumed before it is looked up; the first resumed child is taken as the page shown.
        home.requireView().findViewById<ViewPager>(R.id.container).setCurrentItem(index, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return home.childFragmentManager.fragments.first { it.isResumed }
    }

    private fun list(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.recycleview)
    @Suppress("UNCHECKED_CAST")
    private fun adapter(f: Fragment) = list(f).adapter as BaseQuickAdapter<Any, *>

    /** Binds [holder], as the list does a recycled row, to each of [items] in turn at [pos] of [a]. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> rebind(a: BaseQuickAdapter<T, *>, holder: RecyclerView.ViewHolder, pos: Int, vararg items: T) = items.forEach {
        // Each item is written into the adapter's data at pos and the same holder is bound
        // directly, so the last item's binding must undo whatever the earlier ones changed.
        a.data[pos] = it
        (a as BaseQuickAdapter<T, BaseViewHolder>).bindViewHolder(holder as BaseViewHolder, pos)
    }

    @Test fun h1_tabsSwitchAndSearchOpens() {
        val home = home()
        val pager = home.requireView().findViewById<ViewPager>(R.id.container)
        // Four pages: index, telegrams, follow and industry.
        assertEquals(4, pager.adapter!!.count)
        assertTrue(page(home, 0) is MessageIndexFragment)
        home.requireView().findViewById<View>(R.id.ll_search).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test fun h2_homeFeedShowsTheTopicStripAtRowTwoAndPages() {
        Backend.login()
        val index = page(home(), 0)
        // More than three rows are needed before row two and the row after it are checked.
        waitFor { adapter(index).data.size > 3 }
        val rows = adapter(index).data.map { it as NewsBean }
        // Row index 2 carries the topic strip.
        assertTrue(rows[2].topicSquareList.isNotEmpty())
        assertEquals("m1", rows[0].messageId)
        // Loading more must leave the row count unchanged.
        index.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        waitFor { index.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading.not() }
        assertEquals(rows.size, adapter(index).data.size)
    }

    /**
     * Pops the next started activity from the application's queue, or null if there is none.
     */
    private fun next() = shadowOf(app).nextStartedActivity
    private fun loadedIndex(): Fragment {
        val index = page(home(), 0)
        waitFor { adapter(index).data.size > 3 }
        return index
    }

    @Test fun h1_doubleTapScrollsToTopAndPublishOpensEditors() {
        Backend.login()
        val home = home()
        val industry = page(home, 3)
        // The industry page is visited first, so its IndustryFragment children exist before the
        // scroll-to-top is tried.
        waitFor { industry.childFragmentManager.fragments.any { it is IndustryFragment } }
        val index = page(home, 0)
        waitFor { adapter(index).data.size > 3 }
        fun first() = (list(index).layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition()
        list(index).scrollToPosition(5)
        until { first() > 0 }
        val errors = mutableListOf<Throwable>()
        // Errors RxJava cannot deliver are collected instead of thrown; reset in finally restores
        // the default handler for the other tests.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            // Two taps on the tab scroll the feed back to its first row.
            home.requireView().findViewById<View>(R.id.ll).apply { performClick(); performClick() }
            until { first() == 0 }
        } finally { RxJavaPlugins.reset() }
        assertEquals(listOf<Throwable>(), errors)
        for ((id, type) in listOf(R.id.tv_talking to PublishTalkingRichEditorActivity::class.java, R.id.tv_long_mes to PublishRichEditorActivity::class.java)) {
            home.requireView().findViewById<View>(R.id.img_publish).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
            assertEquals(type.name, next().component!!.className)
        }
    }

    @Test fun h3_telegramListShowsTheDateHeader() {
        val tele = page(home(), 1)
        assertTrue(tele is TelegramFragment)
        waitFor { adapter(tele).data.size == 3 }
        // shownRow lays out row 0 first; scrolling by one pixel then fires the scroll handling
        // that fills the date header.
        shownRow(list(tele), 0)
        list(tele).scrollBy(0, 1)
        waitFor { tele.requireView().findViewById<TextView>(R.id.tv_time).text.toString() == "2024-05-06 星期一" }
    }

    @Test fun h3_aRecycledRowShowsTheTopicAndTagsAgain() {
        val tele = page(home(), 1)
        waitFor { adapter(tele).data.size == 3 }
        // The first row that has topics is the one rebound.
        val pos = adapter(tele).data.indexOfFirst { (it as NewsBean).topicList.isNotEmpty() }
        val bean = adapter(tele).data[pos] as NewsBean
        val holder = list(tele).getChildViewHolder(shownRow(list(tele), pos))
        // Binding a copy without topic, companies or tags, then the original, must bring
        // tag_layout back.
        rebind(adapter(tele), holder, pos, bean.copy(topicList = arrayListOf(), iyiouBiIntelligenceCompanyDBOS = listOf(), iyiouMessageTagPVOS = listOf()), bean)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.tag_layout).visibility)
    }

    @Test fun h4_followFeedListsFollowedAuthors() {
        Backend.login()
        val follow = page(home(), 2)
        assertTrue(follow is MessageFollowFragment)
        waitFor { adapter(follow).data.isNotEmpty() }
        assertEquals(setOf("u2"), adapter(follow).data.map { (it as NewsBean).userId }.toSet())
    }

    @Test fun h5_industryTabsOnePerTag() {
        val industry = page(home(), 3)
        assertTrue(industry is MessageIndustryFragment)
        val pager = industry.requireView().findViewById<ViewPager>(R.id.viewpager)
        // Three tags give three tabs.
        waitFor { pager.adapter?.count == 3 }
        val tag = industry.childFragmentManager.fragments.first { it is IndustryFragment && it.isResumed }
        waitFor { adapter(tag).data.isNotEmpty() }
        assertEquals(setOf("m6", "m1", "m5"), adapter(tag).data.map { (it as NewsBean).messageId }.toSet())
    }

    @Test fun h6_likeChangesTheStandInAndEventsUpdateRows() {
        Backend.login()
        val index = loadedIndex()
        val bean = adapter(index).data[0] as NewsBean
        assertEquals(0, bean.praiseStatus)
        val likes = bean.likeCount
        // Liking row 0 raises its count by one and shows the new number in tv_zan.
        shownRow(list(index), 0).findViewById<View>(R.id.ll_zan).performClick()
        waitFor { bean.praiseStatus == 1 }
        assertEquals(likes + 1, bean.likeCount)
        assertEquals("${likes + 1}", shownRow(list(index), 0).findViewById<TextView>(R.id.tv_zan).text.toString())
        // A freshly loaded feed sees the like, so the server kept it.
        val again = loadedIndex()
        val fresh = adapter(again).data[0] as NewsBean
        assertEquals(1, fresh.praiseStatus)
        shownRow(list(again), 0).findViewById<View>(R.id.ll_zan).performClick()
        waitFor { fresh.praiseStatus == 0 }
        val shares = fresh.shareCount
        val (reads, comments) = fresh.readCount to fresh.commentCount
        // These three events raise share, read and comment counts by one each.
        RxBus.getDefault().post(EventCenter(CountAdd(fresh.messageId, 0)))
        RxBus.getDefault().post(EventCenter(CountAdd(fresh.messageId, 1)))
        RxBus.getDefault().post(EventCenter(CommentCountEvent("", fresh.messageId, 0, 1)))
        RxBus.getDefault().post(EventCenter(FeedStatus("", 2, fresh.messageId)))
        // FeedStatus is posted last, so once feedback reads 2 the earlier events have been handled
        // too.
        waitFor { fresh.feedback == 2 }
        assertEquals(listOf(shares + 1, reads + 1, comments + 1), listOf(fresh.shareCount, fresh.readCount, fresh.commentCount))
        // A comment event with 1 instead of 0 lowers the comment count back by one.
        RxBus.getDefault().post(EventCenter(CommentCountEvent("", fresh.messageId, 1, 1)))
        waitFor { fresh.commentCount == comments }
        assertEquals("$comments", shownRow(list(again), 0).findViewById<TextView>(R.id.tv_talk_count).text.toString())
    }

    @Test fun h7_popupEditsOwnMessageAndCollects() {
        Backend.login()
        val index = loadedIndex()
        val bean = adapter(index).data[0] as NewsBean
        // Row 0 belongs to the logged-in user, so the popup offers edit.
        assertEquals("u1", bean.userId)
        shownRow(list(index), 0).findViewById<View>(R.id.img_more).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.rl_edit).performClick()
        val edit = next()
        assertEquals(PublishRichEditorActivity::class.java.name, edit.component!!.className)
        // Edit opens the rich editor with the message passed as "draftBean".
        assertEquals(bean.messageId, (edit.getSerializableExtra("draftBean") as DraftListBean).messageId)
        shownRow(list(index), 0).findViewById<View>(R.id.img_more).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_collect).performClick()
        waitFor { bean.favourite }
        shownRow(list(index), 0).findViewById<View>(R.id.img_more).performClick()
        // Once collected, the popup's collect entry reads "取消收藏", and tapping it again uncollects.
        assertEquals("取消收藏", shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_collect).text.toString())
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_collect).performClick()
        waitFor { !bean.favourite }
    }

    @Test fun h7_popupRatesAMessage() {
        Backend.login("13800000003")
        val index = loadedIndex()
        val bean = adapter(index).data[0] as NewsBean
        shownRow(list(index), 0).findViewById<View>(R.id.img_more).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_positive).performClick()
        // A positive rating needs confirming in a dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        waitFor { bean.feedback == 1 }
        // A reloaded feed keeps the rating.
        assertEquals(1, (adapter(loadedIndex()).data[0] as NewsBean).feedback)
    }

    @Test fun h8_topicStripVotesAndOpensTopics() {
        Backend.login()
        val index = loadedIndex()
        // Finds the first topic in the strip with feedback -2 whose type is not "1".
        val pos = topicRow(list(index), 0).second.data.indexOfFirst { it.feedback == -2 && it.type != "1" }
        // The vote updates the adapter of the strip that takes the tap.
        val (row, topics) = topicRow(list(index), pos)
        val id = topics.data[pos].topicId
        row.findViewById<View>(R.id.tv_agree_do).performClick()
        // The vote sets feedback to 1 on the same item, and the topic id must stay.
        waitFor { topics.data[pos].feedback == 1 }
        assertEquals(id, topics.data[pos].topicId)
        topicRow(list(index), pos).first.performClick()
        // Tapping a PK topic opens PkTopicDetailsActivity.
        assertEquals(PkTopicDetailsActivity::class.java.name, next().component!!.className)
        val tp = topics.data.indexOfFirst { it.type == "1" }
        val (tpRow, shown) = topicRow(list(index), tp)
        tpRow.performClick()
        // A topic of type "1" opens TopicDetailsActivity with its topicId.
        next().let { assertEquals(TopicDetailsActivity::class.java.name, it.component!!.className); assertEquals(shown.data[tp].topicId, it.getStringExtra("topicId")) }
    }

    @Test fun h8_aRecycledVotedRowGetsBackItsGapAndColours() {
        Backend.login("13800000002")
        val index = loadedIndex()
        val pos = topicRow(list(index), 0).second.data.indexOfFirst { it.topicId == "pk1" }
        val (row, topics) = topicRow(list(index), pos)
        val pk = topics.data[pos]
        val holder = (row.parent as RecyclerView).getChildViewHolder(row)
        // Binding a copy with positive = 0, then the original pk1, must restore the gap view and
        // the red background.
        rebind(topics, holder, pos, pk.copy(positive = 0), pk)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.space).visibility)
        assertEquals(R.drawable.bg_index_topic_radius_red_100, shadowOf(row.findViewById<View>(R.id.tv_percent_red).background).createdFromResId)
    }

    @Test fun h8_aVoteOnATopicOutsideTheStripLeavesTheStrip() {
        val strip = (adapter(loadedIndex()).data[2] as NewsBean).topicSquareList
        val first = strip[0].topicId
        // A PkEvent for topic pk9, which the strip does not hold, must leave the strip's first
        // topic alone.
        RxBus.getDefault().post(EventCenter(PkEvent("刷新", "1", strip[0].copy(topicId = "pk9"))))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(first, strip[0].topicId)
    }

    @Test fun h9_searchShowsHistorySearchesAndOpensAResult() {
        // Search history is stored as a JSON array of strings.
        MMKV.saveString("search", "[\"电池\"]")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertEquals(listOf("电池"), texts(search.findViewById(R.id.search_tag)))
        val edit = search.findViewById<TextView>(R.id.edt_search)
        // Searching with an empty box is refused with a toast.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        edit.text = "储能"
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<RecyclerView>(R.id.recycleview)
        waitFor { list.adapter!!.itemCount == 1 }
        // The new keyword is appended after the existing history.
        assertEquals("[\"电池\",\"储能\"]", MMKV.getString("search"))
        val title = shownRow(list, 0).findViewById<TextView>(R.id.tv_title).text as Spanned
        // The title shows the match highlighted with a single ForegroundColorSpan.
        assertEquals(1, title.getSpans(0, title.length, ForegroundColorSpan::class.java).size)
        shownRow(list, 0).performClick()
        next().let { assertEquals(MessageDetailsActivity::class.java.name, it.component!!.className); assertEquals("m2", it.getStringExtra("id")) }
        edit.text = "没有这个词"
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A keyword with no results hides the list.
        waitFor { list.visibility == View.GONE }
    }

    @Test fun h9_aHistoryTagSearchLoadsMoreAfterTheLastKeywordEnded() {
        MMKV.saveString("search", "[\"电池\"]")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val edit = search.findViewById<TextView>(R.id.edt_search)
        val more = search.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        val list = search.findViewById<RecyclerView>(R.id.recycleview)
        edit.text = "储能"
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { list.adapter!!.itemCount == 1 }
        // Waits until no refresh or load is running and load more is refused, so the search for
        // "储能" has reached its end.
        until { more.state == RefreshState.None && !more.autoLoadMore() }
        edit.text = ""
        // Tapping the first history tag searches "电池" even with the box cleared.
        search.findViewById<android.view.ViewGroup>(R.id.search_tag).getChildAt(0).performClick()
        waitFor { list.adapter!!.itemCount == 2 }
        until { more.state == RefreshState.None }
        // After the new search, load more must be accepted again.
        assertTrue(more.autoLoadMore())
    }

    /** A finger tap (down, then up) sent through [v]'s window where its layout puts a character with a ClickableSpan, or one without. */
    private fun tap(v: TextView, onSpan: Boolean) {
        val text = v.text as Spanned
        // Scans every line and every pixel column for the first offset where having a
        // ClickableSpan matches onSpan; with no such offset, first throws.
        val (line, x) = (0 until v.layout.lineCount).flatMap { l -> (0 until v.width).map { l to it } }.first { (l, x) ->
            v.layout.getOffsetForHorizontal(l, x.toFloat()).let { text.getSpans(it, it, ClickableSpan::class.java).isNotEmpty() == onSpan }
        }
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        // y is the middle of the found line in window coordinates, after the text's top padding.
        val y = at[1] + v.totalPaddingTop + (v.layout.getLineTop(line) + v.layout.getLineBottom(line)) / 2f
        // Adding 0.5 aims at the middle of pixel x; the down and up events go through the root
        // view, so the touch reaches the TextView as a real tap would.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) v.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.totalPaddingLeft + x + 0.5f, y, 0))
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun tapCompany(list: RecyclerView, messageId: String, body: Int, comId: String = "c1") {
        // Waits for the list's refresh layout to be idle, so the data holds its loaded rows.
        until { (list.parent as SmartRefreshLayout).state == RefreshState.None }
        val pos = (list.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as NewsBean).messageId == messageId }
        (list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).scrollToPositionWithOffset(pos, 0)
        val row = shownRow(list, pos)
        tap(row.findViewById(body), true)
        // A tap on a span must open CompanyContainerActivity with comId, which defaults to c1.
        next().let { assertEquals(CompanyContainerActivity::class.java.name, it.component!!.className); assertEquals(comId, it.getStringExtra("comId")) }
    }

    @Test fun h10_touchOnACompanyNameOpensTheCompanyAndElsewhereTheMessage() {
        val home = home()
        val index = page(home, 0)
        waitFor { adapter(index).data.size > 3 }
        tapCompany(list(index), "m1", R.id.tv_content_body)
        val body = shownRow(list(index), 0).findViewById<TextView>(R.id.tv_content_body)
        // A tap away from any span opens the message itself.
        tap(body, false)
        next().let { assertEquals(MessageDetailsActivity::class.java.name, it.component!!.className); assertEquals("m1", it.getStringExtra("id")) }
        val tele = page(home, 1)
        waitFor { adapter(tele).data.size == 3 }
        tapCompany(list(tele), "b1", R.id.txt_content, "c2")
        val industry = page(home, 3)
        waitFor { industry.childFragmentManager.fragments.any { it is IndustryFragment && it.isResumed } }
        val tag = industry.childFragmentManager.fragments.first { it is IndustryFragment && it.isResumed }
        waitFor { adapter(tag).data.isNotEmpty() }
        tapCompany(list(tag), "m1", R.id.tv_content)
    }
}
