/*
 * Tests the message details screen, its share sheet and picture card, the photo viewer and the
 * author's page with the lists it leads to. Most tests reach these screens through `details`,
 * which opens MainActivity, finds the message's row in the home feed and clicks it. `author` goes
 * one step further and clicks the author's name. Started activities are taken from the shadow
 * application's queue with `startNext` or `next`. Loads are awaited with `until`, which also
 * advances the main looper's clock, so posted and delayed work runs. Shares are read from
 * `ShareAction.shared`, so each test compares against the size it recorded before acting.
 */
package com.jaldevex.eobi

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.chrisbanes.photoview.PhotoView
import com.jaldevex.eobi.login.LoginActivity
import com.jaldevex.eobi.me.FollowHistoryActivity
import com.jaldevex.eobi.me.PersonInfoActivity
import com.jaldevex.eobi.message.*
import com.jaldevex.eobi.message.fragment.AuthorAllMessageFragment
import com.jaldevex.eobi.message.fragment.AuthorHotMessageFragment
import com.jaldevex.eobi.publish.PublishRichEditorActivity
import com.jaldevex.eobi.message.fragment.MessageIndexFragment
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.view.ClearEditText
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** M4-M11: sharing, photos, the author's page and its lists, from the message details screen. */
@RunWith(RobolectricTestRunner::class)
class AuthorTest : AppTest() {
    /**
     * Application whose shadow records the activities the screens start.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The details of [id], opened from its row in the home feed, once loaded. */
    private fun details(id: String): MessageDetailsActivity {
        // Written before MainActivity is built, so the flag is already in place when the activity
        // is created.
        MMKV.saveBool("isFirst", false)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get().supportFragmentManager.findFragmentByTag("home")!!
        // The feed lives in a child fragment of the "home" fragment, and its view only exists once
        // that child is resumed.
        until { home.childFragmentManager.fragments.any { it is MessageIndexFragment && it.isResumed } }
        // Waits until the feed has at least four rows, then lays it out so the rows have views.
        val rv = rows(home.childFragmentManager.fragments.first { it is MessageIndexFragment }.requireView(), 4)
        // If the feed has no message with this id, pos is -1 and the `!!` on the view holder below
        // throws.
        val pos = data(rv).indexOfFirst { (it as NewsBean).messageId == id }
        rv.scrollToPosition(pos)
        // A second layout after scrolling makes the target row's view holder available.
        rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        val d = startNext(MessageDetailsActivity::class.java)
        // `bean` is set only when the details have loaded.
        until { d.bean != null }
        return d
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Clicking the share icon opens the sheet. The latest dialog is read straight away, so it is
     * this sheet and not an older dialog.
     */
    private fun sheet(d: Activity): android.app.Dialog { d.findViewById<View>(R.id.img_share).performClick(); return ShadowDialog.getLatestDialog() }
    private fun author(id: String): AuthorInfoActivity {
        details(id).findViewById<View>(R.id.tv_name).performClick()
        val a = startNext(AuthorInfoActivity::class.java)
        // The author screen's bean stays null until its data arrives.
        until { a.authorBena != null }
        return a
    }

    /**
     * Waits until the list in `root` with `id` has at least `n` items (a missing adapter counts as
     * 0), then lays it out on a 1080×8000 area.
     */
    private fun rows(root: View, n: Int = 1, id: Int = R.id.recycleview): RecyclerView {
        val rv = root.findViewById<RecyclerView>(id)
        until { (rv.adapter?.itemCount ?: 0) >= n }
        return laidOut(rv)
    }
    @Suppress("UNCHECKED_CAST")
    private fun data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<Any, *>).data
    /**
     * Removes and returns the next started activity, or null if there is none. Unlike `startNext`,
     * it does not build the activity.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    @Test fun m4_shareToWechatAndMomentsRaisesTheShareCount() {
        val d = details("m2")
        // The forward label has the form "转发 N"; stripping the prefix gives N, for example "转发 5"
        // gives 5.
        val before = text(d, R.id.tv_foward).removePrefix("转发 ").toInt()
        val shares = ShareAction.shared.size
        // The sheet is opened again for each platform, and each click must add exactly one share
        // with that platform and a link to this message.
        for ((id, platform) in listOf(R.id.tv_wechat to SHARE_MEDIA.WEIXIN, R.id.tv_cicle to SHARE_MEDIA.WEIXIN_CIRCLE)) {
            sheet(d).findViewById<View>(id).performClick()
            until { ShareAction.shared.size > shares }
            val last = ShareAction.shared.last()
            assertEquals(platform, last.platform)
            assertTrue((last.media as UMWeb).url.endsWith("type=1&id=m2"))
        }
        // Two shares raise the count by two, for example 5 becomes "转发 7".
        assertEquals("转发 ${before + 2}", text(d, R.id.tv_foward))
        // A freshly opened details screen must show the same count, so the new value was stored by
        // the backend and not only on this screen.
        until { text(details("m2"), R.id.tv_foward) == "转发 ${before + 2}" }
    }

    @Test fun m5_pictureCardSavesAndSharesTheImage() {
        val d = details("m2")
        sheet(d).findViewById<View>(R.id.tv_pic).performClick()
        // The picture option starts the card activity, which shows the author's name.
        val card = startNext(ShareCardPicActivity::class.java)
        assertEquals("陈默", text(card, R.id.tv_name))
        card.findViewById<View>(R.id.img_down).performClick()
        until { ShadowToast.getTextOfLatestToast() == "图片保存成功到相册" }
        val shares = ShareAction.shared.size
        card.findViewById<View>(R.id.img_wechat).performClick()
        // This is checked right after the click with no wait, so the image share is recorded
        // synchronously.
        assertEquals(shares + 1, ShareAction.shared.size)
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.shared.last().platform)
        assertTrue(ShareAction.shared.last().media is UMImage)
        card.findViewById<View>(R.id.tv_cancle).performClick()
        assertTrue(card.isFinishing)
    }

    @Test fun m6_photoViewerSwipesAndSaves() {
        val d = details("m3")
        // The photo list of m3 must have at least two rows. Clicking the first row opens the
        // viewer at photo 1 of 2.
        rows(d.window.decorView, 2, R.id.recycleview_photo).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val look = startNext(LookPicActivity::class.java)
        assertEquals("1/2", text(look, R.id.tv_count))
        // Changing the pager's page updates the counter to the new position.
        look.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        assertEquals("2/2", text(look, R.id.tv_count))
        look.findViewById<View>(R.id.img_save).performClick()
        until { ShadowToast.getTextOfLatestToast() == "图片保存到相册" }
        // Calls the result callback directly with request code 100 and empty arrays, so it runs
        // with no permission granted or denied.
        look.onRequestPermissionsResult(100, arrayOf<String>(), IntArray(0))
        // The pager's first child view is the page that receives the tap.
        val page = look.findViewById<ViewPager>(R.id.viewpager).getChildAt(0) as PhotoView
        until { page.drawable != null && page.width > 0 }
        // A DOWN and an UP at the page's centre, both at event time 50, make one tap. The tap must
        // close the viewer.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) page.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, page.width / 2f, page.height / 2f, 0))
        until { look.isFinishing }
    }

    @Test fun m7_authorPageFollowsSharesListsAndOpensItsEntries() {
        // This account is not following the author at the start, which is why the button first
        // reads "+关注".
        Backend.login("13800000071")
        val a = author("m2")
        assertEquals("陈默", text(a, R.id.tv_name))
        assertEquals("新能源行业分析师", text(a, R.id.tv_intro))
        val follow = a.findViewById<TextView>(R.id.tv_add_follow)
        assertEquals("+关注", follow.text.toString())
        val fans = text(a, R.id.tv_fans).toInt()
        // Follow, then unfollow. Each step waits for its toast and fan count, for example 10
        // becomes 11 and then returns to 10.
        for ((toast, label, count) in listOf(Triple("关注成功", "已关注", fans + 1), Triple("取消成功", "+关注", fans))) {
            follow.performClick()
            until { ShadowToast.getTextOfLatestToast() == toast && text(a, R.id.tv_fans) == "$count" }
            assertEquals(label, follow.text.toString())
        }
        val shares = ShareAction.shared.size
        a.findViewById<View>(R.id.iv_share).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // On the author's page the sheet hides the picture-card option, and the share link has
        // type 4 and the author's id.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_pic).visibility)
        sheet.findViewById<View>(R.id.tv_cicle).performClick()
        until { ShareAction.shared.size > shares }
        assertTrue((ShareAction.shared.last().media as UMWeb).url.endsWith("type=4&id=u2"))
        // Finds the author page's fragment of the given type and returns its view; it throws if no
        // such fragment is attached.
        fun page(type: Class<out Fragment>) = a.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
        // Both the all-messages tab and the hot-messages tab must list only this author's
        // messages, at least three in each.
        assertEquals(setOf("u2"), data(rows(page(AuthorAllMessageFragment::class.java), 3)).map { (it as NewsBean).userId }.toSet())
        a.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        assertEquals(setOf("u2"), data(rows(page(AuthorHotMessageFragment::class.java), 3)).map { (it as NewsBean).userId }.toSet())
        // Clearing the queue lets each `startNext` below see only the activity started by its own
        // click.
        shadowOf(app).clearNextStartedActivities()
        for ((id, type) in listOf(R.id.ll_fans to AuthorFansActivity::class.java, R.id.ll_follow to FollowHistoryActivity::class.java,
                R.id.search to UserSearchActivity::class.java, R.id.tv_look to PersonInfoActivity::class.java)) {
            a.findViewById<View>(id).performClick()
            // Every entry on the author page passes the author's id as "userId".
            assertEquals("u2", startNext(type).intent.getStringExtra("userId"))
        }
    }

    @Test fun m7_followDoesNothingWhileTheAuthorIsNotLoaded() {
        Backend.login("13800000071")
        // The stand-in does not know this author, so the page stays as before an answer arrives.
        val a = Robolectric.buildActivity(AuthorInfoActivity::class.java, Intent(app, AuthorInfoActivity::class.java).putExtra("userId", "u404")).setup().get()
        // The click comes before any answer, so the label must still read "+关注".
        a.findViewById<View>(R.id.tv_add_follow).performClick()
        assertEquals("+关注", text(a, R.id.tv_add_follow))
    }

    @Test fun m7_followAsksForLoginWhenLoggedOutAndIsHiddenOnOnesOwnPage() {
        val follow = author("m2").findViewById<View>(R.id.tv_add_follow)
        assertEquals(View.VISIBLE, follow.visibility)
        // While logged out, a click on follow starts the login screen instead of following.
        follow.performClick()
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        Backend.login("13800000002")
        // The account logged in here is the author of m2, so on that author's own page the follow
        // button is gone.
        assertEquals(View.GONE, author("m2").findViewById<View>(R.id.tv_add_follow).visibility)
    }

    @Test fun m8_fansListShowsTheFansAndOpensOne() {
        val a = author("m1")
        a.findViewById<View>(R.id.ll_fans).performClick()
        val fans = startNext(AuthorFansActivity::class.java)
        val rv = rows(fans.window.decorView)
        assertEquals("林晓的粉丝", text(fans, R.id.tv_title))
        // The count label must equal the number of rows loaded, as in "共有N位粉丝".
        assertEquals("共有${data(rv).size}位粉丝", text(fans, R.id.tv_count))
        // Clicking this fan's row opens that fan's author page.
        val pos = data(rv).indexOfFirst { (it as FollowPersonBean).userId == "u2" }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        assertEquals("u2", startNext(AuthorInfoActivity::class.java).intent.getStringExtra("userId"))
    }

    @Test fun m9_searchOneAuthorsMessagesAndOpenOne() {
        val a = author("m2")
        a.findViewById<View>(R.id.search).performClick()
        val s = startNext(UserSearchActivity::class.java)
        val edit = s.findViewById<ClearEditText>(R.id.edt_search)
        // Searching with empty text gives a toast and no request.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        until { ShadowToast.getTextOfLatestToast() == "搜索内容不能为空" }
        edit.setText("储能")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val rv = rows(s.window.decorView)
        // The search is limited to this author, so "储能" matches only m2.
        assertEquals(listOf("m2"), data(rv).map { (it as SearchBean).messageId })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("m2", startNext(MessageDetailsActivity::class.java).intent.getStringExtra("id"))
        edit.setText("无此内容")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A search with no matches hides the result list.
        until { rv.visibility == View.GONE }
    }

    @Test fun m10_ownerEditsTheMessageFromTheShareSheet() {
        Backend.login("13800000002")
        // Logged in as m2's author: the edit option is hidden on another user's message and shown
        // on one's own.
        assertEquals(View.GONE, sheet(details("m1")).findViewById<View>(R.id.tv_edit).visibility)
        val edit = sheet(details("m2")).findViewById<View>(R.id.tv_edit)
        assertEquals(View.VISIBLE, edit.visibility)
        edit.performClick()
        // `next()` is used so the editor is not built. The test only checks the intent and the
        // draft it carries.
        val intent = next()
        assertEquals(PublishRichEditorActivity::class.java.name, intent.component!!.className)
        assertEquals("m2", (intent.getSerializableExtra("draftBean") as DraftListBean).messageId)
    }

    @Test fun m11_searchPersonMessageListsTheMessagesOfOnesCommentsAndSearchesThem() {
        Backend.login()
        val s = Robolectric.buildActivity(SearchPersonMessageActivity::class.java).setup().get()
        val rv = rows(s.window.decorView)
        assertTrue(data(rv).any { (it as NewsBean).messageId == "m1" })
        s.findViewById<ClearEditText>(R.id.edt_search).setText("储能")
        // The list filters as the text changes, without a search action, until it holds only m2.
        until { data(rv).map { (it as NewsBean).messageId } == listOf("m2") }
        s.findViewById<View>(R.id.img_back).performClick()
        assertTrue(s.isFinishing)
    }
}
