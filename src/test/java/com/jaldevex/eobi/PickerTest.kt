/*
 * Drives the article editor's company, topic and industry pickers under Robolectric. Each test
 * logs in through Backend, reaches the editor by tapping the home tab's publish button and then
 * the long-message option in the dialog that opens, and taps an editor tool row to start a picker
 * for result. open checks the started intent's class and request code, keeps that intent in
 * request and builds the picker from it. answer later hands the picker's result back to the editor
 * under that same intent, so each answer must follow the open of the same picker. Assertions read
 * the editor's companys, topicId and tv_topic, or the pickers' adapters and views.
 */
package com.jaldevex.eobi

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.eobi.company.CompanyChooseActivity
import com.jaldevex.eobi.company.adapter.CompanyChooseAdapter
import com.jaldevex.eobi.publish.ChooseTopicActivity
import com.jaldevex.eobi.publish.IndustryChooseActivity
import com.jaldevex.eobi.publish.IndustryChooseActivity.ChooseIndustry
import com.jaldevex.eobi.publish.PublishRichEditorActivity
import com.jaldevex.eobi.publish.adapter.ThirdIndustryAdapter
import com.jaldevex.eobi.publish.adapter.TopicAdapter
import com.jaldevex.eobi.publish.adapter.TwoIndustryAdapter
import com.jaldevex.eobi.utils.MMKV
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

/** P3-P5: the company, topic and industry pickers, opened from the article editor's tool bar. */
@RunWith(RobolectricTestRunner::class)
class PickerTest : AppTest() {
    /**
     * Intent of the most recent picker started by open. answer passes it to receiveResult so the
     * result is matched to that request, which means a second open before answer would replace it.
     */
    private lateinit var request: Intent


    /** The article editor, as the home tab's publish dialog opens it. */
    private fun editor(): PublishRichEditorActivity {
        // With isFirst left unset, MainActivity shows the first-start consent dialog (see s5 in
        // StartTest), which would then take the place of the publish dialog read below.
        MMKV.saveBool("isFirst", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drops the starts recorded while MainActivity was set up, so the next started activity
        // read after the taps is the one they caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        main.supportFragmentManager.findFragmentByTag("home")!!.requireView().findViewById<View>(R.id.img_publish).performClick()
        // The latest dialog is the one img_publish just opened, and tv_long_mes in it starts the
        // rich editor.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_long_mes).performClick()
        return startNext(PublishRichEditorActivity::class.java)
    }

    /** Taps the editor's [tool] and shows the picker it started for result with [code]. */
    private fun <T : Activity> open(editor: Activity, tool: Int, type: Class<T>, code: Int): T {
        editor.findViewById<View>(tool).performClick()
        // The tool must start the picker for result, so the started activity is read from the
        // for-result record and its request code is checked: the calls here pass 101 for
        // companies, 104 for topics and 103 for industries.
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        assertEquals(code, started.requestCode)
        request = started.intent
        // The picker is built from the exact intent the editor sent, so extras such as topicId
        // reach it.
        return Robolectric.buildActivity(type, started.intent).setup().get()
    }

    /** Hands the finished picker's result back to the editor. */
    private fun answer(editor: Activity, picker: Activity) {
        // A pick has to finish the picker first, because its result code and intent are only read
        // from the shadow after that.
        assertTrue(picker.isFinishing)
        shadowOf(editor).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }


    private fun rv(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)
    /**
     * id chooses the list: recycleview_search holds search hits, recycleview holds the history.
     */
    private fun companies(a: Activity, id: Int) = (rv(a, id).adapter as CompanyChooseAdapter).data.map { it.briefName }
    private fun topics(a: Activity) = (rv(a, R.id.recycleview).adapter as TopicAdapter).data
    /**
     * Only the text is set. The picker reacts to the change on its own, so each caller waits on a
     * condition afterwards.
     */
    private fun search(a: Activity, key: String) = a.findViewById<EditText>(R.id.edt_search).setText(key)

    @Test fun p3_companyPickerPicksFromSearchAndHistoryDeletesOneAndClearsAll() {
        Backend.login("13900000301")
        val editor = editor()
        // Each key matches exactly one company, and tapping that row returns it. The two picks
        // land in editor.companys in pick order, giving c2 then c3.
        for (key in listOf("锂源", "光合")) {
            val p = open(editor, R.id.rl_choose_company, CompanyChooseActivity::class.java, 101)
            search(p, key)
            until { companies(p, R.id.recycleview_search).size == 1 }
            laidOutRow(rv(p, R.id.recycleview_search), 0).performClick()
            answer(editor, p)
        }
        assertEquals(listOf("c2", "c3"), editor.companys.map { it.comId })

        var p = open(editor, R.id.rl_choose_company, CompanyChooseActivity::class.java, 101)
        // The history must already have arrived here. Otherwise opened, read after the search,
        // could still be null, and the !== check below would accept the very first answer.
        until { p.viewModle.historyCompanyBeans.value != null }
        search(p, "智")
        // "智" matches two companies, and they are listed in this order.
        until { companies(p, R.id.recycleview_search) == listOf("智行科技", "深算智能") }
        val opened = p.viewModle.historyCompanyBeans.value
        search(p, "")
        // The history is saved without waiting for the answer, so the two picks may land in either order.
        // The empty search asks for the history again; the test goes on with that answer, not the one read at opening.
        until { p.viewModle.historyCompanyBeans.value !== opened && p.findViewById<View>(R.id.ll_history).visibility == View.VISIBLE && companies(p, R.id.recycleview).sorted() == listOf("光合新能", "锂源能源").sorted() }
        // Because the history order can vary, the entry that survives the delete is read from the
        // screen rather than named. It is the second row, since the first row is deleted.
        val kept = companies(p, R.id.recycleview)[1]
        laidOutRow(rv(p, R.id.recycleview), 0).findViewById<View>(R.id.img_delete).performClick()
        until { companies(p, R.id.recycleview) == listOf(kept) }
        // A history row picks just as a search row does, and the company is appended last to
        // editor.companys.
        laidOutRow(rv(p, R.id.recycleview), 0).performClick()
        answer(editor, p)
        assertEquals(kept, editor.companys.last().briefName)

        // Reopening shows that the delete persisted: only kept is listed.
        p = open(editor, R.id.rl_choose_company, CompanyChooseActivity::class.java, 101)
        until { companies(p, R.id.recycleview) == listOf(kept) }
        // Clear-all asks for confirmation, and only tv_sure in that dialog empties the history.
        // Reopening afterwards still shows the list as GONE.
        p.findViewById<View>(R.id.tv_clear_all).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        until { rv(p, R.id.recycleview).visibility == View.GONE && companies(p, R.id.recycleview).isEmpty() }
        p = open(editor, R.id.rl_choose_company, CompanyChooseActivity::class.java, 101)
        until { rv(p, R.id.recycleview).visibility == View.GONE }
    }

    /**
     * A fresh account has no history, so the history list starts out GONE.
     */
    @Test fun p3_emptyHistoryAndEmptyOrUnknownSearchKeys() {
        Backend.login("13900000311")
        val p = open(editor(), R.id.rl_choose_company, CompanyChooseActivity::class.java, 101)
        until { rv(p, R.id.recycleview).visibility == View.GONE }
        search(p, "无此公司")
        // An unknown key hides both the history block and the search list.
        until { p.findViewById<View>(R.id.ll_history).visibility == View.GONE && rv(p, R.id.recycleview_search).visibility == View.GONE }
        search(p, "")
        // Emptying the key shows ll_history at once, without a wait, while its list stays GONE
        // because it is still empty.
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.ll_history).visibility)
        until { rv(p, R.id.recycleview).visibility == View.GONE }
        assertFalse(p.isFinishing)
    }

    @Test fun p4_topicPickerListsSearchesPicksAndJoinsAPkSide() {
        Backend.login("13900000302")
        var editor = editor()
        var p = open(editor, R.id.rl_topic, ChooseTopicActivity::class.java, 104)
        // The editor sends an empty topicId while no topic has been chosen.
        assertEquals("", request.getStringExtra("topicId"))
        until { topics(p).map { it.name }.containsAll(listOf("自动驾驶何时落地", "储能新赛道", "固态电池三年内能否量产", "氢能重卡五年内能否普及")) }
        search(p, "储能")
        until { topics(p).map { it.name } == listOf("储能新赛道") }
        laidOutRow(rv(p, R.id.recycleview), 0).performClick()
        answer(editor, p)
        assertEquals("储能新赛道", editor.findViewById<TextView>(R.id.tv_topic).text.toString())
        // Picking the topic fills both the label and topicId.
        assertEquals("tp2", editor.topicId)

        // A fresh editor starts with no topic again.
        editor = editor()
        p = open(editor, R.id.rl_topic, ChooseTopicActivity::class.java, 104)
        search(p, "氢能")
        until { topics(p).map { it.name } == listOf("氢能重卡五年内能否普及") }
        laidOutRow(rv(p, R.id.recycleview), 0).performClick()
        // Tapping a PK topic opens a side dialog instead of finishing the picker. The picker only
        // finishes after a side is chosen, and the editor then gets the PK topic's id, pkp4.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("五年内能普及", "五年内难普及"), listOf(R.id.tv_left, R.id.tv_right).map { dialog.findViewById<TextView>(it).text.toString() })
        dialog.findViewById<View>(R.id.tv_right).performClick()
        until { p.isFinishing }
        answer(editor, p)
        assertEquals("pkp4", editor.topicId)

        // The side is kept: the topic now lists as joined and is picked without the dialog.
        editor = editor()
        p = open(editor, R.id.rl_topic, ChooseTopicActivity::class.java, 104)
        search(p, "氢能")
        // Once the right side has been chosen, the row's feedback reads "-1", and tapping the row
        // returns at once.
        until { topics(p).singleOrNull()?.feedback == "-1" }
        laidOutRow(rv(p, R.id.recycleview), 0).performClick()
        answer(editor, p)
        assertEquals("pkp4", editor.topicId)
    }

    /**
     * Closing the PK dialog with img_close dismisses it and leaves the picker open with nothing
     * returned.
     */
    @Test fun p4_unknownKeyHidesTheListAndAClosedPkDialogPicksNothing() {
        Backend.login("13900000312")
        val p = open(editor(), R.id.rl_topic, ChooseTopicActivity::class.java, 104)
        search(p, "无此话题")
        until { rv(p, R.id.recycleview).visibility == View.GONE }
        search(p, "氢能")
        until { rv(p, R.id.recycleview).visibility == View.VISIBLE && topics(p).size == 1 }
        laidOutRow(rv(p, R.id.recycleview), 0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.img_close).performClick()
        assertFalse(dialog.isShowing || p.isFinishing)
    }

    @Test fun p5_industryPickerReturnsATagFromEachOfThreeLevels() {
        Backend.login("13900000305")
        val editor = editor()
        // Each picker is only used once its first-level list shows three entries.
        fun picker() = open(editor, R.id.rl_choose_industry, IndustryChooseActivity::class.java, 103).also { p ->
            until { (rv(p, R.id.recycleview_left).adapter?.itemCount ?: 0) == 3 }
        }
        fun second(p: Activity) = (rv(p, R.id.recycleview_right).adapter as TwoIndustryAdapter).data.map { it.tagName }
        fun result(p: Activity): ChooseIndustry {
            assertTrue(p.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
            return shadowOf(p).resultIntent.getSerializableExtra("bean") as ChooseIndustry
        }
        fun third(p: Activity, pos: Int): RecyclerView {
            laidOutRow(rv(p, R.id.recycleview_right), pos).performClick()
            // Tapping a second-level row opens a popup window, and its content is the RecyclerView
            // of third-level tags.
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        }

        var p = picker()
        assertEquals(listOf("全部", "机器学习", "计算机视觉"), second(p))
        // Left row 1 swaps the second-level list. Right row 0, "全部", then returns the first-level
        // tag itself: ChooseIndustry("新能源", "t2").
        laidOutRow(rv(p, R.id.recycleview_left), 1).performClick()
        assertEquals(listOf("全部", "动力电池", "光伏"), second(p))
        laidOutRow(rv(p, R.id.recycleview_right), 0).performClick()
        assertEquals(ChooseIndustry("新能源", "t2"), result(p))

        p = picker()
        // Second-level row 1 is "机器学习". Its popup lists three tags, and row 2 returns that
        // third-level tag, t112.
        val popup = third(p, 1)
        assertEquals(listOf("全部", "深度学习", "强化学习"), (popup.adapter as ThirdIndustryAdapter).data.map { it.tagName })
        laidOutRow(popup, 2).performClick()
        assertEquals(ChooseIndustry("强化学习", "t112"), result(p))

        p = picker()
        // Row 0 of a popup is "全部", which returns the second-level tag it was opened from: row 2,
        // "计算机视觉", t12.
        laidOutRow(third(p, 2), 0).performClick()
        assertEquals(ChooseIndustry("计算机视觉", "t12"), result(p))
    }
}
