/*
 * Tests the company tab, company details, following companies, the reports tab, report details
 * with sharing and comments, and PDF download and reading. Screens are reached in three ways:
 * through MainActivity's bottom tabs (`tab`), by building an activity directly with an id extra
 * (`company`, `report`), or by hosting a fragment in a bare AppCompatActivity (`host`). Loads are
 * awaited with `waitFor`, which runs the main looper until a view shows loaded content. Dialog
 * buttons are pressed on ShadowDialog's latest dialog, so each `dialog` call must come right after
 * the click that opens that dialog.
 */
package com.jaldevex.eobi

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.company.CompanyIntroActivity
import com.jaldevex.eobi.company.fragment.CompanyAllInfoListFragment
import com.jaldevex.eobi.data.DataDetailsActivity
import com.jaldevex.eobi.data.PdfReadActivity
import com.jaldevex.eobi.login.LoginActivity
import com.jaldevex.eobi.publish.fragment.TopicCompanyListFragment
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.web.WebActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMWeb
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
import java.io.File

/** C1-C7: company tab, company details, follows, reports, PDF download and reading. */
@RunWith(RobolectricTestRunner::class)
class CompanyTest : AppTest() {
    /**
     * Application whose shadow queues the activities these screens start.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun rv(root: View, id: Int) = root.findViewById<RecyclerView>(id)
    /**
     * A list with no adapter yet counts as 0 rows.
     */
    private fun count(root: View, id: Int) = rv(root, id).adapter?.itemCount ?: 0
    /**
     * `laidOutRow` is called only to lay the list out so its rows have views. Its row is ignored,
     * and the texts of the whole list are returned in view order.
     */
    private fun rowTexts(list: RecyclerView) = laidOutRow(list, 0).let { texts(list) }
    /**
     * Adds the fragment with `commitNow`, so its view exists when this returns.
     */
    private fun <F : Fragment> host(f: F): F {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return f
    }
    /**
     * Clicks the bottom tab, runs the looper so the fragment switch happens, then returns the view
     * of the fragment under `tag`.
     */
    private fun tab(id: Int, tag: String): View {
        MMKV.saveBool("isFirst", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(id).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }
    private fun company(comId: String): CompanyContainerActivity {
        val a = Robolectric.buildActivity(CompanyContainerActivity::class.java,
            Intent(app, CompanyContainerActivity::class.java).putExtra("comId", comId)).setup().get()
        // The company name is filled in only once the header has loaded.
        waitFor { a.findViewById<TextView>(R.id.tv_company).text.isNotEmpty() }
        return a
    }
    private fun report(id: String): DataDetailsActivity {
        val a = Robolectric.buildActivity(DataDetailsActivity::class.java,
            Intent(app, DataDetailsActivity::class.java).putExtra("messageId", id)).setup().get()
        // The download button becomes visible only once the report has loaded.
        waitFor { a.findViewById<TextView>(R.id.tv_download).visibility == View.VISIBLE }
        return a
    }
    /**
     * Lets the helpers below take either an activity (its decor view is used) or a view.
     */
    private fun view(o: Any): View = if (o is android.app.Activity) o.window.decorView else o as View
    private fun text(v: Any, id: Int) = view(v).findViewById<TextView>(id).text.toString()
    private fun click(v: Any, id: Int) = view(v).findViewById<View>(id).performClick()
    private fun dialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test fun c1_companyTabListsTagsAndCompaniesOfTheTag() {
        val root = tab(R.id.ll_company, "company")
        // Eight tags and five companies are expected before anything is clicked.
        waitFor { count(root, R.id.recycleview_type) == 8 && count(root, R.id.recycleview) == 5 }
        assertEquals(listOf("人工智能", "机器学习", "计算机视觉", "新能源"), rowTexts(rv(root, R.id.recycleview_type)).take(4))
        // Row 3 is the fourth tag, whose company list has two entries.
        laidOutRow(rv(root, R.id.recycleview_type), 3).performClick()
        waitFor { count(root, R.id.recycleview) == 2 }
        assertTrue(rowTexts(rv(root, R.id.recycleview)).containsAll(listOf("锂源能源", "光合新能")))
        laidOutRow(rv(root, R.id.recycleview), 0).performClick()
        // Clicking a company row starts its details with the company's id.
        assertEquals("c2", shadowOf(app).nextStartedActivity.getStringExtra("comId"))
    }

    @Test fun c2_followAndUnfollowFromGridDetailAndTopicGrid() {
        val root = tab(R.id.ll_company, "company")
        waitFor { count(root, R.id.recycleview) == 5 }
        // While logged out, follow only starts the login screen.
        laidOutRow(rv(root, R.id.recycleview), 0).findViewById<View>(R.id.tv_follow).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        Backend.login("13800000003")
        laidOutRow(rv(root, R.id.recycleview), 0).findViewById<View>(R.id.tv_follow).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "关注成功" }
        // The row is laid out again to read its label after the follow.
        assertEquals("已关注", text(laidOutRow(rv(root, R.id.recycleview), 0), R.id.tv_follow))
        // The id is read from the adapter, so the details opened below belong to the same company.
        val comId = (rv(root, R.id.recycleview).adapter as com.jaldevex.eobi.company.adapter.CompanyListAdapter).data[0].comId

        val detail = company(comId)
        assertEquals("已关注", text(detail, R.id.tv_follow))
        click(detail, R.id.tv_follow)
        // Unfollowing asks for confirmation; only the dialog's confirm button sends the request.
        dialog(R.id.tv_sure)
        // The header's follow label updates along with the main button.
        waitFor { text(detail, R.id.tv_head_follow) == "+关注" }
        // A new details screen must load the unfollowed state from the backend.
        assertEquals("+关注", text(company(comId), R.id.tv_follow))

        // The same follow action is checked in the company grid of topic tp1.
        val topic = host(TopicCompanyListFragment.getInstance("tp1")).requireView()
        val grid = rv(topic, R.id.recycleview)
        waitFor { (grid.adapter?.itemCount ?: 0) > 0 }
        laidOutRow(grid, 0).findViewById<View>(R.id.tv_follow).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "关注成功" && text(laidOutRow(grid, 0), R.id.tv_follow) == "已关注" }
    }

    @Test fun c3_companyDetailsHeaderIntroHomepageShareAndTabs() {
        val a = company("c1")
        assertEquals(listOf("智行科技", "自动驾驶解决方案", "2016-03-01", "智行科技有限公司", "上海"),
            listOf(R.id.tv_company, R.id.tv_code, R.id.tv_time, R.id.tv_full_name, R.id.tv_city).map { text(a, it) })
        // A three-line limit gives the expand toggle something to change, and its label then
        // switches to "收起".
        a.findViewById<TextView>(R.id.tv_intro).maxLines = 3
        click(a, R.id.ll_expand)
        assertEquals("收起", text(a, R.id.tv_expand))
        click(a, R.id.tv_see_homepage)
        shadowOf(app).nextStartedActivity.let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals("https://zhixing.example", it.getStringExtra("url"))
        }
        // Emptying the list makes `last()` the share made by this sheet.
        ShareAction.shared.clear()
        click(a, R.id.iv_share)
        dialog(R.id.tv_wechat)
        assertTrue((ShareAction.shared.last().media as UMWeb).url.endsWith("type=2&id=c1"))
        val pager = a.findViewById<ViewPager>(R.id.pager)
        // First waits for at least one tab page to have rows.
        waitFor { a.supportFragmentManager.fragments.mapNotNull { it.view?.let { v -> count(v, R.id.rv_detail) } }.any { it > 0 } }
        pager.currentItem = 1
        // After switching to the second page, waits for at least two fragments whose lists all
        // have rows. A fragment without a view makes this false.
        waitFor { a.supportFragmentManager.fragments.size >= 2 && a.supportFragmentManager.fragments.all { f -> f.view?.let { count(it, R.id.rv_detail) > 0 } ?: false } }

        Backend.login("13800000003")
        // A company the backend does not know, opened while logged in. The test only requires that
        // the follow clicks below do not throw.
        val unknown = Robolectric.buildActivity(CompanyContainerActivity::class.java,
            Intent(app, CompanyContainerActivity::class.java).putExtra("comId", "c0")).setup().get()
        click(unknown, R.id.tv_follow)
        click(unknown, R.id.tv_head_follow)
    }

    @Test fun c4_reportsTabListsTheReports() {
        val root = tab(R.id.ll_data, "data")
        waitFor { count(root, R.id.recycleview) == 2 }
        assertTrue(rowTexts(rv(root, R.id.recycleview)).any { it.contains("固态电池产业研究报告") })
        laidOutRow(rv(root, R.id.recycleview), 0).performClick()
        // `peek` leaves the intent queued, so the next line reads the same intent.
        assertEquals(DataDetailsActivity::class.java.name, shadowOf(app).peekNextStartedActivity().component!!.className)
        // Either report may come first in the list.
        assertTrue(shadowOf(app).nextStartedActivity.getStringExtra("messageId") in listOf("r1", "r2"))
    }

    @Test fun c5_reportDetailsShareAndComment() {
        val a = report("r1")
        assertEquals("2024年固态电池产业研究报告", text(a, R.id.tv_news_title))
        assertEquals("研报发布时间：2024-05-02 09:00", text(a, R.id.tv_pub_time))
        assertTrue(texts(a.findViewById(R.id.tag_layout)).contains("锂源能源"))
        click(a, R.id.img_share)
        dialog(R.id.tv_wechat)
        // One share raises the count shown on this screen to 3.
        assertEquals("转发 3", text(a, R.id.tv_foward))
        assertTrue((ShareAction.shared.last().media as UMWeb).url.endsWith("type=6&id=r1"))
        // Waits for the view model's update counter to return to 0, after which a newly opened
        // screen must show the same count.
        waitFor { a.viewModle.upDateCount.value == 0 }
        assertEquals("转发 3", text(report("r1"), R.id.tv_foward))

        click(a, R.id.tv_talk)
        // While logged out, commenting starts the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        Backend.login("13800000003")
        val before = text(a, R.id.tv_comment)
        click(a, R.id.tv_talk)
        // Publishing empty text gives a toast and leaves the dialog open, so the next line still
        // finds it as the latest dialog.
        dialog(R.id.tv_publish)
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_content).setText("好报告")
        dialog(R.id.tv_publish)
        // The count is parsed from "评论 N", for example "评论 4" gives 4. One comment must then show
        // 5, and the second one 6.
        val count = before.removePrefix("评论 ").toInt()
        waitFor { text(a, R.id.tv_comment) != before }
        assertEquals("评论 ${count + 1}", text(a, R.id.tv_comment))
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast())
        click(a, R.id.tv_talk)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_content).setText("再评一次")
        dialog(R.id.tv_publish)
        waitFor { text(a, R.id.tv_comment) == "评论 ${count + 2}" }
    }

    @Test fun c6_downloadWritesThePdfThenReadingOpensTheViewer() {
        val a = report("r2")
        // Any earlier file is deleted, so the final check sees this download.
        val file = File(Environment.getExternalStorageDirectory(), "自动驾驶行业季度报告.pdf").apply { delete() }
        click(a, R.id.tv_download)
        // The second permission requested is storage write.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).lastRequestedPermission.requestedPermissions[1])
        // Denying both permissions gives the settings toast and leaves the button at "下载".
        a.onRequestPermissionsResult(100, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("请前往应用设置页面打开存储权限", ShadowToast.getTextOfLatestToast())
        assertEquals("下载", text(a, R.id.tv_download))

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val reportFile = a.bean!!.reportFile
        // With the file name changed to one that does not exist, the download must fail and the
        // button must become clickable again without changing its label.
        a.bean!!.reportFile = reportFile.replace("report.pdf", "missing.pdf")
        click(a, R.id.tv_download)
        waitFor { a.findViewById<View>(R.id.tv_download).isClickable }
        assertEquals("下载", text(a, R.id.tv_download))
        a.bean!!.reportFile = reportFile
        click(a, R.id.tv_download)
        // With the real file name restored, the download completes and the button switches to
        // "阅读".
        waitFor { text(a, R.id.tv_download) == "阅读" }
        // The file is non-empty and its first four bytes are the PDF header.
        assertTrue(file.length() > 0 && String(file.readBytes().copyOf(4)) == "%PDF")
        // A newly opened screen for r2 shows "阅读", since the file is already there.
        assertEquals("阅读", text(report("r2"), R.id.tv_download))
        click(a, R.id.tv_download)
        val pdf = startNext(PdfReadActivity::class.java)
        val url = shadowOf(pdf.findViewById<WebView>(R.id.pdf_web)).lastLoadedUrl
        assertTrue(url, url.startsWith("file:///android_asset/pdfjs/web/viewer.html?file="))
        // The viewer URL's `file` parameter must end with the downloaded file's path.
        assertTrue(url, Uri.parse(url).getQueryParameter("file")!!.endsWith("/files/report.pdf"))
        // The relative path is resolved from the test's working directory.
        assertTrue(File("src/main/assets/pdfjs/web/viewer.html").exists())
        assertEquals("自动驾驶行业季度报告", text(pdf, R.id.tv_title))
    }

    @Test fun c7_orphansWorkWithWhatTheyRead() {
        // The company's full info list, hosted alone, must load rows.
        val list = host(CompanyAllInfoListFragment.getInstance("c1")).requireView()
        waitFor { count(list, R.id.recycleview) > 0 }
        // The intro screen shows whatever bean it is given, here one parsed from JSON.
        val bean = Gson().fromJson("""{"fullName":"智行科技有限公司","detailIntro":"专注自动驾驶","logo":""}""", CompanyInfoBean::class.java)
        val intro = Robolectric.buildActivity(CompanyIntroActivity::class.java,
            Intent(app, CompanyIntroActivity::class.java).putExtra("bean", bean)).setup().get()
        assertEquals("智行科技有限公司", text(intro, R.id.tv_full_name))
        assertEquals("专注自动驾驶", text(intro, R.id.tv_intro))
    }
}
