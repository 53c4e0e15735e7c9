/*
 * Drives the app's publish editors under Robolectric, opening each one from the home tab's publish
 * dialog or directly from an intent. The HTML page's side is played by calling methods of the
 * WebView's "editorBridge" interface, and the editor's replies are read as the last JavaScript it
 * evaluated. A picker started for a result is found in the started-activity queue, built from its
 * own intent, tapped, and its result handed back through receiveResult, so each pick is a full
 * round trip. Published messages are read back through the author page's view model and deleted
 * afterwards, so later tests find the author's newest message where they expect it.
 */
package com.jaldevex.eobi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.eobi.account.ChooseIndentityActivity
import com.jaldevex.eobi.company.CompanyChooseActivity
import com.jaldevex.eobi.message.fragment.HomeMesFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaldevex.eobi.me.viewmodle.MyDraftViewModle
import com.jaldevex.eobi.publish.*
import com.jaldevex.eobi.publish.viewmodle.PublishViewModle
import com.jaldevex.eobi.web.ManagerWebActivity
import com.jaldevex.eobi.publish.viewmodle.UserPointViewModel
import com.jaldevex.eobi.utils.MMKV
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

/** P1, P2, P5, P10, P11: the editors, their pickers, drafts and the web admin's modify calls, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class EditorTest : AppTest() {
    /**
     * The Robolectric application, used for the started-activity queue, the cache directory that
     * holds the picked images, and the assets.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Login used by most tests; after it picks the "编辑马甲" identity, the tests read its messages
     * back from author "pv1".
     */
    private val editor = "13800000081"

    /** The editor the home tab's publish dialog opens with [id]. */
    private fun <T : Activity> fromHome(id: Int, type: Class<T>): T {
        // Stored before MainActivity is built, so the flag is already in place while the activity
        // sets up.
        MMKV.saveBool("isFirst", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("home") as HomeMesFragment
        // Empties the queue of started activities, so startNext sees only the editor the dialog
        // opens and not anything MainActivity started during setup.
        shadowOf(app).clearNextStartedActivities()
        home.requireView().findViewById<View>(R.id.img_publish).performClick()
        // The dialog is the one img_publish just showed; [id] picks the entry, as tv_long_mes does
        // for the article editor and tv_talking for the photo post editor in the tests below.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        return startNext(type)
    }

    /** The editor page, loaded: the page's part is played through its bridge. */
    private fun page(a: Activity): WebView = a.findViewById<WebView>(R.id.rich_editor).also {
        // Robolectric's WebView runs no page, so onPageFinished is called by hand with the last
        // loaded URL, and the activity acts as if its page had loaded.
        shadowOf(it).webViewClient.onPageFinished(it, shadowOf(it).lastLoadedUrl)
    }
    private fun WebView.say(method: String, vararg args: Any) {
        // The first declared method with the given name is taken whatever its parameters, made
        // accessible and invoked with args; idling the main looper afterwards lets UI work the
        // bridge posted run before the next assertion.
        val bridge = shadowOf(this).getJavascriptInterface("editorBridge")
        bridge.javaClass.declaredMethods.first { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
    /**
     * Returns "" when nothing was evaluated yet, so an equality check fails instead of throwing.
     */
    private fun WebView.js(): String = shadowOf(this).lastEvaluatedJavascript ?: ""
    /** The link the page makes of the editor's last insertLink, as its html then holds it. */
    private fun WebView.link(): String = org.json.JSONArray("[" + js().removePrefix("RE.insertLink(").removeSuffix(")") + "]").let { "<a href=\"${it.getString(0)}\">${it.getString(1)}</a>" }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** The activity [a] started for a result, checked for [type], created from its intent. */
    private fun <T : Activity> asked(a: Activity, type: Class<T>): Pair<Intent, T> {
        // Stays null until a started request for [type] turns up; once found it keeps its value
        // over later polls of until.
        var request: Intent? = null
        until {
            // the queue is the whole app's: starts of other screens are passed over
            while (request == null) request = (shadowOf(a).nextStartedActivityForResult ?: break).intent.takeIf { it.component?.className == type.name }
            // An empty queue breaks out of the inner loop with request still null, so until polls
            // again after the app's pending work has run.
            request != null
        }
        // The picker is built from the very intent the editor sent, so it sees the editor's
        // extras, and that intent is returned so the result can be delivered against it.
        return request!! to Robolectric.buildActivity(type, request).setup().get()
    }

    /** The row of [list] showing [text], once the list shows it. */
    private fun row(list: RecyclerView, text: String): View {
        var row: View? = null
        until {
            // Each poll measures and lays the list out again at an exact 1080 by 4000, because
            // rows only become child views once laid out; the tall height fits many rows at once.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            // A row matches when any text inside it contains [text], and the first such child is
            // taken.
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }
            row != null
        }
        return row!!
    }

    /** Answers a pick: the picker [type] started by [a], a row tapped, its result handed back. */
    private fun <T : Activity> pick(a: Activity, type: Class<T>, list: Int, text: String, search: String? = null) {
        val (intent, picker) = asked(a, type)
        // The search text is typed before the row is looked for, so the list the row is found in
        // is the filtered one.
        search?.let { picker.findViewById<EditText>(R.id.edt_search).setText(it) }
        row(picker.findViewById(list), text).performClick()
        // Pickers finish themselves on a row tap; the result they set is only read after this
        // check.
        assertTrue(picker.isFinishing)
        // Delivers the picker's result code and data to [a] as if the picker had returned, which
        // runs the editor's result handling.
        shadowOf(a).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Answers the image picker the editor started with [n] new image files. */
    private fun answerImages(a: Activity, n: Int) {
        // Takes the next request for a result unfiltered, so it must be the image picker; the
        // assertion checks its action is ACTION_GET_CONTENT.
        val ask = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.action)
        // Writes n 4x4 PNGs named p1.png to pn.png in the cache directory, overwriting files of
        // the same name from earlier calls.
        val files = (1..n).map { i ->
            java.io.File(app.cacheDir, "p$i.png").apply {
                outputStream().use { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        val data = Intent().apply {
            // The first file opens the ClipData and the rest are added as items, so n = 10 yields
            // ten clip items, which the photo editor has to cap at nine.
            clipData = android.content.ClipData.newRawUri("", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(android.content.ClipData.Item(Uri.fromFile(it))) } }
        }
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, data)
    }

    /** The author page's list of [userId]'s messages, newest first. */
    private fun authorNews(userId: String): List<NewsBean> {
        // Loads page 1 of the author's messages and polls until the live data holds a list, which
        // may be empty.
        val vm = com.jaldevex.eobi.message.viewmodle.AuthorInfoViewModel().apply { getNews(1, userId) }
        until { vm.newsList.value != null }
        return vm.newsList.value!!
    }

    /** Takes a published message off the lists again, through the app's delete. */
    private fun delete(messageId: String) {
        // Polls until the view model reports that the delete succeeded.
        val vm = UserPointViewModel().apply { delete(messageId) }
        until { vm.deleteResult.value == true }
    }

    /** Picks the industry picker's first all row (人工智能, t1) from [e]'s tool bar. */
    private fun pickIndustry(e: Activity) {
        click(e, R.id.rl_choose_industry)
        // The right-hand list's "全部" row is the one tapped.
        pick(e, IndustryChooseActivity::class.java, R.id.recycleview_right, "全部")
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Taps the confirm button of whichever dialog was shown last.
     */
    private fun sure() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()

    @Test fun p1_articleEditorPublishesWithCompanyImageTopicAndIdentity() {
        Backend.login(editor)
        val e = fromHome(R.id.tv_long_mes, PublishRichEditorActivity::class.java)
        val web = page(e)
        // Each toolbar button must make the editor evaluate RE.exec with its own command name.
        for ((id, cmd) in listOf(R.id.img_blod to "bold", R.id.img_left to "justifyLeft", R.id.img_sort to "insertOrderedList")) {
            click(e, id)
            assertEquals("RE.exec('$cmd')", web.js())
        }
        // When the page reports "BOLD" as its current state, the bold button turns selected.
        web.say("onState", "BOLD")
        assertTrue(e.findViewById<View>(R.id.img_blod).isSelected)
        // onContent takes the plain text, the HTML and the title, in that order; the title comes
        // back as sent.title at the end of the test.
        web.say("onContent", "储能订单增长", "<p>储能订单增长</p>", "储能观察")
        click(e, R.id.rl_choose_company)
        pick(e, CompanyChooseActivity::class.java, R.id.recycleview_search, "锂源能源", search = "锂源")
        // Choosing a company makes the editor insert a link whose URL carries the chosen company's
        // id, c2.
        assertTrue(web.js().startsWith("RE.insertLink(") && web.js().contains("companyId=c2"))
        pickIndustry(e)
        // The page reports its content again with the inserted link in the HTML, as the real page
        // would, so the published HTML holds the company link.
        web.say("onContent", "储能订单增长", "<p>储能订单增长${web.link()}</p>", "储能观察")
        click(e, R.id.rl_photo)
        answerImages(e, 1)
        // The image is inserted only once its upload has returned an http URL, hence the wait.
        until { web.js().startsWith("RE.insertImage(\"http") }
        click(e, R.id.rl_topic)
        pick(e, ChooseTopicActivity::class.java, R.id.recycleview, "储能新赛道")
        assertEquals("储能新赛道", e.findViewById<TextView>(R.id.tv_topic).text.toString())
        click(e, R.id.tv_publish)
        // Publishing first asks for an identity; the editor finishes only after "编辑马甲" is picked.
        pick(e, ChooseIndentityActivity::class.java, R.id.recycleview, "编辑马甲")
        until { e.isFinishing }
        assertEquals("发布成功", toast())
        val sent = authorNews("pv1").first()
        // Title, topic tp2, company c2 and industry tag t1 must all reach the published message.
        assertEquals(listOf("储能观察", "tp2", "c2", "t1"), listOf(sent.title, sent.topicId, sent.iyiouBiIntelligenceCompanyDBOS.single().comId, sent.iyiouMessageTagPVOS.single().tagId))
        // Deleting the message keeps "pv1"'s newest message as it was for the tests that follow.
        delete(sent.messageId)
    }

    @Test fun p1_backSavesADraftThatTheSheetListsOpensAndDeletes() {
        Backend.login(editor)
        var e = fromHome(R.id.tv_long_mes, PublishRichEditorActivity::class.java)
        page(e).say("onContent", "草稿正文", "<p>草稿正文</p>", "草稿一")
        // Back from an editor that has content saves a draft and closes the editor.
        click(e, R.id.tv_cancle)
        until { e.isFinishing }
        e = fromHome(R.id.tv_long_mes, PublishRichEditorActivity::class.java)
        val web = page(e)
        click(e, R.id.tv_draft)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.recycleview_draft)
        // tv_edit on a draft row loads that draft into the editor and closes the sheet.
        row(list, "草稿一").findViewById<View>(R.id.tv_edit).performClick()
        assertTrue(!sheet.isShowing)
        // After a draft is loaded, the editor asks the page to report its content.
        assertEquals("RE.report()", web.js())
        web.say("onContent", "草稿正文", "<p>草稿正文</p>", "草稿二")
        click(e, R.id.tv_draft)
        until { sheet.isShowing }
        // A lambda, so every call reads the adapter's current list again.
        val titles = { (list.adapter as com.jaldevex.eobi.publish.adapter.PublishDraftAdapter).dataList.map { it.title } }
        // Saving the reopened draft under a new title replaces the old entry instead of adding a
        // second one.
        assertTrue("草稿二" in titles() && "草稿一" !in titles())
        row(list, "草稿二").findViewById<View>(R.id.tv_delete).performClick()
        // Deleting a draft waits for confirmation in a dialog.
        sure()
        until { "草稿二" !in titles() }
    }

    @Test fun p1_draftSheetLoadsTheNextPageAtTheBottom() {
        Backend.login("13800000084")
        // Eleven drafts are saved one at a time, each waited for before the next, so all of them
        // exist before the sheet opens.
        repeat(11) { i -> PublishViewModle().apply { saveDraft("第${i}篇", 0, "<p>第${i}篇</p>", "", "", "", "", arrayOf()) }.let { until { it.isDraftSuccess.value == true } } }
        val e = fromHome(R.id.tv_long_mes, PublishRichEditorActivity::class.java)
        click(e, R.id.tv_draft)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycleview_draft)
        val drafts = (list.adapter as com.jaldevex.eobi.publish.adapter.PublishDraftAdapter).dataList
        // The sheet's first page holds ten drafts.
        until { drafts.size == 10 }
        // A long fling reaches the end of the list, which must load the second page with the
        // eleventh draft.
        list.fling(0, 20000)
        until { drafts.size == 11 }
    }

    @Test fun p1_publishNeedsTextAndTakesOneTopic() {
        Backend.login(editor)
        val e = fromHome(R.id.tv_long_mes, PublishRichEditorActivity::class.java)
        // The text argument is empty while the HTML is only "<p><br></p>", so there is a title but
        // no body text.
        page(e).say("onContent", "", "<p><br></p>", "只有标题")
        click(e, R.id.tv_publish)
        assertEquals("正文不能为空", toast())
        click(e, R.id.rl_topic)
        pick(e, ChooseTopicActivity::class.java, R.id.recycleview, "储能新赛道")
        // With one topic already chosen, a second tap in the picker must toast and leave the
        // picker open.
        click(e, R.id.rl_topic)
        val (_, picker) = asked(e, ChooseTopicActivity::class.java)
        row(picker.findViewById(R.id.recycleview), "自动驾驶何时落地").performClick()
        assertEquals("最多选择一个话题", toast())
        assertTrue(!picker.isFinishing)
    }

    @Test fun p2_photoPostUploadsUpToNinePhotosBeforeSavingAndPublishing() {
        Backend.login(editor)
        var e: Activity = fromHome(R.id.tv_talking, PublishTalkingRichEditorActivity::class.java)
        var web = page(e)
        click(e, R.id.rl_photo)
        // Ten images answered; the grid keeps nine.
        answerImages(e, 10)
        var grid = e.findViewById<RecyclerView>(R.id.photo_recycleview)
        val photos = grid.adapter as BaseQuickAdapter<*, *>
        // At nine photos the add tile, the footer, is gone.
        assertEquals(9 to 0, photos.data.size to photos.footerLayoutCount)
        click(e, R.id.rl_photo)
        // Asking for more photos at nine is refused with a toast.
        assertEquals("最多选9张", toast())
        row(grid, "删除").findViewById<View>(R.id.iv_del).performClick()
        // Removing one photo brings the add tile back.
        assertEquals(8 to 1, photos.data.size to photos.footerLayoutCount)
        web.say("onContent", "工厂参观", "<p>工厂参观</p>", "")
        // Back saves a draft that includes the eight photos.
        click(e, R.id.tv_cancle)
        until { e.isFinishing }
        e = fromHome(R.id.tv_talking, PublishTalkingRichEditorActivity::class.java)
        web = page(e)
        click(e, R.id.tv_draft)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Tapping a draft row itself, not its edit button, also opens the draft in the editor.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recycleview_draft), "工厂参观").performClick()
        grid = e.findViewById(R.id.photo_recycleview)
        val restored = (grid.adapter as BaseQuickAdapter<*, *>).data.map { it as String }
        // The restored photos are http URLs, so they were uploaded before the draft was saved.
        assertTrue(restored.size == 8 && restored.all { it.startsWith("http") })
        pickIndustry(e)
        web.say("onContent", "工厂参观", "<p>工厂参观${web.link()}</p>", "")
        click(e, R.id.tv_publish)
        pick(e, ChooseIndentityActivity::class.java, R.id.recycleview, "编辑马甲")
        until { e.isFinishing }
        val sent = authorNews("pv1").first()
        // The published content, the photo URLs exactly as restored, and tag t1 are checked
        // together.
        assertEquals(Triple("工厂参观", restored, "t1"), Triple(sent.content, sent.picUrls, sent.iyiouMessageTagPVOS.single().tagId))
        delete(sent.messageId)
    }

    @Test fun p2_draftButtonSavesPhotosWithoutTextAndAFullDraftReopensWithoutTheAddTile() {
        Backend.login("13800000085")
        val e = fromHome(R.id.tv_talking, PublishTalkingRichEditorActivity::class.java)
        page(e)
        click(e, R.id.rl_photo)
        answerImages(e, 10)
        // The draft button saves even without text, as long as there are photos.
        click(e, R.id.tv_draft)
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.recycleview_draft)?.isShown == true }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycleview_draft)
        // The saved draft holds nine photo URLs, not the ten that were answered.
        assertEquals(9, (list.adapter as com.jaldevex.eobi.publish.adapter.PublishDraftAdapter).dataList.single().picUrls.size)
        laidOutRow(list, 0).performClick()
        val grid = e.findViewById<RecyclerView>(R.id.photo_recycleview)
        val photos = grid.adapter as BaseQuickAdapter<*, *>
        // A reopened full draft must also leave out the add tile.
        assertEquals(9 to 0, photos.data.size to photos.footerLayoutCount)
        row(grid, "删除").findViewById<View>(R.id.iv_del).performClick()
        assertEquals(8 to 1, photos.data.size to photos.footerLayoutCount)
    }

    @Test fun p10_webAdminModifyOpensBothEditorsAndConfirmSendsTheChange() {
        Backend.login("13800000001")
        MMKV.saveBool("isFirst", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rl_me).performClick()
        // Waits until the me tab shows the manager entry for this login.
        until { main.supportFragmentManager.findFragmentByTag("me")?.view?.findViewById<View>(R.id.tv_manager)?.visibility == View.VISIBLE }
        shadowOf(app).clearNextStartedActivities()
        main.supportFragmentManager.findFragmentByTag("me")!!.requireView().findViewById<View>(R.id.tv_manager).performClick()
        val admin = startNext(ManagerWebActivity::class.java)
        // Template with two placeholders: the message type, and the picUrls JSON array.
        val draft = """{"messageId":"pm1","type":"%s","title":"待修改的文章","content":"后台将修改这篇文章。","contentHtml":"<p>后台将修改这篇文章。</p>",
            "picUrls":%s,"topicId":"","name":"","iyiouBiIntelligenceCompanyDBOS":[],"iyiouMessageTagPVOS":[]}"""
        // A modify call with type "0" and no pictures opens the rich article editor for the admin.
        admin.modify(draft.format("0", "[]"))
        var e: Activity = startNext(WebPublishRichEditorActivity::class.java)
        var web = page(e)
        // The editor opened with a message to change asks the page for its content.
        assertEquals("RE.report()", web.js())
        pickIndustry(e)
        web.say("onContent", "已按建议修改。", "<p>已按建议修改。${web.link()}</p>", "修改后的文章")
        click(e, R.id.tv_publish)
        // Publish first shows a confirmation dialog whose first text is this message.
        assertEquals("确认该文章已经修改完成", texts(ShadowDialog.getLatestDialog().window!!.decorView).first())
        sure()
        until { e.isFinishing }
        // After confirming, the admin page is told to refresh by loading this javascript: URL.
        assertEquals("javascript:changeBillionArticleData()", shadowOf(admin.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        // Loads page 1 of the modify list, waits for it, and returns message pm1.
        fun mod() = MyDraftViewModle().apply { modifyList(1) }.let { mods -> until { mods.draftList.value != null }; mods.draftList.value!!.first { it.messageId == "pm1" } }
        // The modify list is read under the editor login.
        Backend.login(editor)
        assertEquals("t1", mod().iyiouMessageTagPVOS.single().tagId)
        Backend.login("13800000001")
        // List.toString gives [a, b, ...] with each URL already quoted, for example ["u", "u"],
        // which is a valid JSON array of nine strings.
        admin.modifyTalking(draft.format("1", List(9) { "\"${Backend.url}/files/pic.png\"" }.toString()))
        e = startNext(WebPublishTalkingRichEditorActivity::class.java)
        web = page(e)
        val grid = e.findViewById<RecyclerView>(R.id.photo_recycleview)
        val photos = grid.adapter as BaseQuickAdapter<*, *>
        // Nine pictures from the admin fill the grid, so the add tile is left out.
        assertEquals(9 to 0, photos.data.size to photos.footerLayoutCount)
        row(grid, "删除").findViewById<View>(R.id.iv_del).performClick()
        assertEquals(8 to 1, photos.data.size to photos.footerLayoutCount)
        pickIndustry(e)
        web.say("onContent", "图文已修改。", "<p>图文已修改。${web.link()}</p>", "")
        click(e, R.id.tv_publish)
        sure()
        until { e.isFinishing }
        Backend.login(editor)
        val mod = mod()
        // Type "1" and eight pictures, one fewer after the delete, reach the modify list.
        assertEquals(listOf("图文已修改。", "1", 8, "t1"), listOf(mod.content, mod.type, mod.picUrls.size, mod.iyiouMessageTagPVOS.single().tagId))
    }

    @Test fun p11_pkPointEditorKeepsItsTopicAndPublishesOnItsSide() {
        Backend.login(editor)
        // side is passed as the string "-1" and comes back as the number -1 on the published
        // message.
        val intent = Intent(app, PublishPkPointRichEditorActivity::class.java).putExtra("topicId", "pk1").putExtra("topicName", "固态电池三年内能否量产").putExtra("side", "-1")
        val e = Robolectric.buildActivity(PublishPkPointRichEditorActivity::class.java, intent).setup().get()
        val web = page(e)
        assertEquals("固态电池三年内能否量产", e.findViewById<TextView>(R.id.tv_topic).text.toString())
        click(e, R.id.rl_topic)
        // A PK post's topic is fixed, so tapping the topic only toasts.
        assertEquals("PK话题不可修改关联话题", toast())
        click(e, R.id.tv_publish)
        assertEquals("正文不能为空", toast())
        web.say("onContent", "成本会快速下降。", "<p>成本会快速下降。</p>", "")
        click(e, R.id.rl_photo)
        answerImages(e, 1)
        click(e, R.id.tv_publish)
        pick(e, ChooseIndentityActivity::class.java, R.id.recycleview, "编辑马甲")
        until { e.isFinishing }
        // The PK editor ends with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(e).resultCode)
        val sent = authorNews("pv1").first()
        assertEquals(listOf("pk1", -1, 1), listOf(sent.topicId, sent.side, sent.picUrls.size))
        delete(sent.messageId)
    }

    @Test fun p11_legacyEditorsSaveOnBackReopenTheDraftAndPublishItWithAPicture() {
        Backend.login(editor)
        // The second editor has an empty title and no title field is filled in for it; the same
        // empty title is expected on the published message.
        for ((type, title) in listOf(PublishEditorActivity::class.java to "旧版标题", PublishTalkingEditorActivity::class.java to "")) {
            var e: Activity = Robolectric.buildActivity(type).setup().get()
            if (title.isNotEmpty()) e.findViewById<EditText>(R.id.edt_title).setText(title)
            e.findViewById<EditText>(R.id.editor).setText("旧版正文")
            click(e, R.id.tv_cancle)
            until { e.isFinishing }
            // Page 1 of the drafts with an empty filter; its first entry is the draft that back
            // just saved.
            val drafts = PublishViewModle().apply { draftList(1, "") }
            until { drafts.draftList.value != null }
            val draft = drafts.draftList.value!!.first()
            // The saved draft is reopened with one picture URL added and passed as "draftBean".
            val opened = Robolectric.buildActivity(type, Intent(app, type).putExtra("draftBean", draft.copy(picUrls = listOf("${Backend.url}/files/pic.png")))).setup()
            e = opened.get()
            assertEquals("旧版正文", e.findViewById<EditText>(R.id.editor).text.toString())
            // the draft's own picture is reported: "1" for the draft's, "0" for none chosen now
            assertEquals("10", e.javaClass.methods.first { it.name.startsWith("getPicStatus") }.invoke(e))
            // img_add starts the image picker answered on the next line.
            click(e, R.id.img_add)
            answerImages(e, 1)
            e = opened.recreate().get() // a turn of the device keeps the chosen picture
            click(e, R.id.tv_publish)
            pick(e, ChooseIndentityActivity::class.java, R.id.recycleview, "编辑马甲")
            until { e.isFinishing }
            val sent = authorNews("pv1").first()
            // Publishing a reopened draft reuses the draft's messageId.
            assertEquals(listOf(draft.messageId, title, "旧版正文", 1), listOf(sent.messageId, sent.title, sent.content, sent.picUrls.size))
            delete(sent.messageId)
        }
    }

    @Test fun p11_richEditorFormatsAndShowsTheStylesThePageReports() {
        val e = Robolectric.buildActivity(RichEditorActivity::class.java).setup().get()
        val web = page(e)
        // The editor loads its page from the app's assets.
        assertEquals("file:///android_asset/rich_editor.html", shadowOf(web).lastLoadedUrl)
        // The asset itself calls bridge.onContent, so the calls played in these tests follow a
        // path the page really uses.
        assertTrue(app.assets.open("rich_editor.html").reader().readText().contains("bridge.onContent("))
        click(e, R.id.img_blod)
        assertEquals("RE.exec('bold')", web.js())
        // A comma-separated state list selects every button it names.
        web.say("onState", "BOLD,INSERTORDEREDLIST")
        assertTrue(e.findViewById<View>(R.id.img_blod).isSelected && e.findViewById<View>(R.id.img_sort).isSelected)
        // Empty content clears the format buttons' selection.
        web.say("onContent", "", "", "")
        assertTrue(!e.findViewById<View>(R.id.img_blod).isSelected)
        click(e, R.id.rl_photo)
        // In this editor rl_photo asks the page to report its content instead of starting a
        // picker.
        assertEquals("RE.report()", web.js())
    }
}
