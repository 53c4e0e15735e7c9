/*
 * Lets the user write a rich-text post, tag companies and industries inside the text, attach one
 * image, and then publish it or keep it as a draft. Each user action becomes a call on
 * PublishViewModle, and the results return through LiveData observers set up in initViewAndEvents
 * and initDraft. The fields path, messageId, isDraftPic, companys and industrys hold the post
 * being edited and are shared by the click handlers, observers and editor callbacks. getContent
 * must run before any save or publish, because it turns the editor and tag lists into content,
 * contentHtml and companyStr. Picker activities return the image, company and industry through
 * request codes 102, 101 and 103.
 */
package com.jaldevex.eobi.publish

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMActivity
import com.example.library.Utils.FileUtils
import com.example.library.Utils.MyLog
import com.example.library.Utils.ScreenUtils
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.example.library.net.RxManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.luck.picture.lib.PictureSelector
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.CompanyChooseActivity
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.publish.IndustryChooseActivity.ChooseIndustry
import com.jaldevex.eobi.publish.adapter.PublishDraftAdapter
import com.jaldevex.eobi.publish.adapter.clickListener
import com.jaldevex.eobi.publish.viewmodle.PublishViewModle
import com.jaldevex.eobi.utils.ImageLoad
import com.jaldevex.eobi.utils.PictureUtils
import com.jaldevex.eobi.utils.changeColorSpan
import com.jaldevex.eobi.utils.changeColorSpanRestore
import com.jaldevex.eobi.utils.editorGuideTalking
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.editor.EditorTool
import com.jaldevex.eobi.view.editor.RichEditor
import kotlinx.android.synthetic.main.activity_editor_talking.*

class PublishTalkingEditorActivity : BaseVMActivity<PublishViewModle>(), View.OnFocusChangeListener,
    RichEditor.chooseListener, EditorTool.editorlistener, RichEditor.contentCountListener, RichEditor.deleteListener {

    // When there is text or a title, it is saved as a draft and the activity is not closed here.
    // isBackSave makes the isDraftSuccess observer call finish() once the draft save reports back.
    override fun onBackPressed() {
        // getContent refreshes content from the editor, so the emptiness check below sees what is
        // on screen now.
        getContent()
        if (content.isNotEmpty() || titleStr.isNotEmpty()) {
            getContent()
            isBackSave = true
            viewModle.saveDraft(content, 1, contentHtml, titleStr, companyStr, messageId, "", arrayOf())
        } else {
            super.onBackPressed()
        }

    }

    // Once this is set it is never cleared, so the next isDraftSuccess result closes the screen
    // rather than resetting the editor.
    private var isBackSave = false

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    // Local path of the single chosen image; empty means no image. It decides whether publish
    // uploads first and what getPicStatus returns.
    private var path = ""
    // Read only by getPicStatus; draftEdit sets it from the loaded draft's picUrls and a
    // successful non-back draft save resets it.
    private var isDraftPic = false

    private var companyStr = ""
    private var industryStr = ""
    private var titleStr = ""
    // Empty for a new post; draftEdit fills it and a successful non-back draft save clears it
    // again.
    private var messageId = ""

    internal var content = ""
    private var contentHtml = ""
    var companys: ArrayList<CompanyBean> = ArrayList()
    var industrys: ArrayList<ChooseIndustry> = ArrayList()

    // Tag lists, image state and plain editor text are kept so onCreate can rebuild the post; the
    // lists go in as Serializable ArrayLists to match the casts on restore.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("companys", companys)
        outState.putSerializable("industrys", industrys)
        outState.putBoolean("isDraftPic", isDraftPic)
        outState.putString("path", path)
        outState.putString("content", editor.text.toString())
        outState.putString("messageId", messageId)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            companys = savedInstanceState.getSerializable("companys") as ArrayList<CompanyBean>
            industrys = savedInstanceState.getSerializable("industrys") as ArrayList<ChooseIndustry>
            isDraftPic = savedInstanceState.getBoolean("isDraftPic")
            // The !! calls hold because onSaveInstanceState always writes these keys from non-null
            // String fields.
            path = savedInstanceState.getString("path")!!
            messageId = savedInstanceState.getString("messageId")!!
            content = savedInstanceState.getString("content")!!
            // The restored state already holds the draft's edits, so it is not applied again.
            intent.removeExtra("draftBean")
        }
        super.onCreate(savedInstanceState)
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    var deleteBean: DraftListBean? = null
    override fun getModel(): Class<PublishViewModle> {
        return PublishViewModle::class.java
    }

    override fun requestDataOnResume() {

    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        editorGuideTalking(this)
        initEditor()
        // Restored text is put back with coloured tag spans, rebuilt from the restored lists, only
        // when at least one tag exists.
        if (content.isNotEmpty() && (companys.isNotEmpty() || industrys.isNotEmpty())) {
            editor.setText("")
            MyLog.e("sppp", "走了33")
            editor.insert(changeColorSpanRestore(content, companys, industrys))
        }
        // A restored image path brings back the preview and the close button.
        if (path.isNotEmpty()) {
            ImageLoad.loadRoundImg(path, img_add, 12)
            img_close.visibility = View.VISIBLE
        }
        // Emptying path makes publish skip the upload and getPicStatus report no current image.
        img_close.setOnClickListener {
            path = ""
            img_add.setImageResource(R.drawable.ic_add)
            img_close.visibility = View.GONE
        }
        img_add.setOnClickListener {
            // Request code 102 is handled in onActivityResult, which takes the first picked item.
            PictureUtils.pickImg(this, 102, 1, 3, false, false, false)
        }
        tv_cancle.setOnClickListener {
            onBackPressed()
        }
        // A draft passed in the intent fills the editor on first creation only: onCreate drops it
        // when state is restored, since draftEdit clears the editor and image.
        var draftBean = intent.extras?.getSerializable("draftBean") as DraftListBean?
        draftBean?.run {
            draftEdit(this)
        }
        click_focus.setOnClickListener {
            editor.requestFocus()
        }
        // Publishing refreshes content, rejects empty text, then asks for the posting identity; a
        // null choice posts with an empty user id.
        tv_publish.setOnClickListener {
            getContent()
            if (content.isEmpty()) {
                "正文不能为空".toast()
                return@setOnClickListener
            }
            var picStatus = getPicStatus()
            goToChooseIndentity(this, "0") {
                if (it == null) {
                    publish(picStatus, "")
                } else {
                    publish(picStatus, it.userId)
                }
            }
        }
        // Only a true result ends the screen; false leaves the post open for another try.
        viewModle.isPublishSuccess.observe(this, Observer {
            if (it) {
                "发布成功".toast()
                finish()
            }
        })
        // The picked image is uploaded first; its URL then goes out with the post.
        viewModle.picUrls.observe(this, Observer {
            // Relies on publish having set pubUserId before it started the upload that triggers
            // this observer.
            viewModle.publishWithFile(1, content, contentHtml, titleStr, companyStr, messageId, pubUserId, "", it.toTypedArray())
        })
        setClickSpaceHideSoft(false)
        initDraft()
    }

    private var pubUserId = ""
    // With an image, only the upload starts here and the picUrls observer sends the post; without
    // one, the post goes out at once with an empty picture array.
    internal fun publish(picStatus: String, userId: String?) {
        pubUserId = userId ?: ""
        if (path.isNotEmpty()) viewModle.uploadImgs(arrayListOf(path))
        else viewModle.publishWithFile(1, content, contentHtml, titleStr, companyStr, messageId, pubUserId, "", arrayOf())
    }

    // 第一位：草稿原有图片；第二位：当前已选图片
    internal fun getPicStatus(): String {
        // Worked cases: a new post with an image gives "01"; a draft that had a picture whose
        // image the user then removed gives "10"; when messageId is empty or the draft had no
        // picture, the first digit is always 0.
        MyLog.e("pasdas", (path))
        if (messageId.isEmpty()) {
            if (path.isEmpty()) {
                return "00"
            } else {
                return "01"
            }
        } else {
            if (isDraftPic) {
                if (path.isEmpty()) {
                    return "10"
                } else {
                    return "11"
                }
            } else {
                if (path.isEmpty()) {
                    return "00"
                } else {
                    return "01"
                }
            }
        }
    }

    // Builds the draft bottom sheet once; page and isLoadMore are locals captured by the listeners
    // below, so their values persist across every later callback.
    private fun initDraft() {
        var page = 1
        var isLoadMore = false
        var draftDialog = BottomSheetDialog(this)
        var draftView = LayoutInflater.from(this).inflate(R.layout.popu_draft, null, false)
        draftDialog.setContentView(draftView)
        var tv_close = draftView.findViewById<TextView>(R.id.tv_close)
        var draftRecycleView = draftView.findViewById<RecyclerView>(R.id.recycleview_draft)
        var bottomSheet = draftDialog.delegate.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet!!.setBackgroundColor(resources.getColor(R.color.transparency))
        var parent = draftView.parent as View
        var behavior = BottomSheetBehavior.from(parent)
        // The sheet opens at a peek height of 600dp.
        behavior.peekHeight = ScreenUtils.dp2px(this,600)
        var draftAdapter = PublishDraftAdapter()
        draftRecycleView.adapter = draftAdapter
        val linearLayoutManager = LinearLayoutManager(this)
        draftRecycleView.layoutManager = linearLayoutManager
        draftRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val itemCount = recyclerView.adapter!!.itemCount
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                MyLog.e("zc", itemCount.toString())
                MyLog.e("zcd", lastVisibleItemPosition.toString())

                // 判断是否滚动到底部
                if (lastVisibleItemPosition >= itemCount - 2) {
                    //加载更多功能的代码
                    if (draftAdapter.state == 0) {
                        // State 1 marks a load in progress, so further scroll events do nothing
                        // until the draftList observer sets it to 0 or 2.
                        draftAdapter.state = 1
                        draftAdapter.notifyDataSetChanged()
                        page++
                        isLoadMore = true
                        viewModle.draftList(page, "1")
                    }
                }
            }
        })
        // An empty page while loading more sets state 2; an empty first page hides the list.
        // Otherwise rows are appended or replaced, and the sheet is shown on every result.
        viewModle.draftList.observe(this, Observer {
            draftRecycleView.visibility = View.VISIBLE
            if (null == it || it.isEmpty()) {
                if (isLoadMore) {
                    draftAdapter.state = 2
                    draftAdapter.notifyDataSetChanged()
                } else {
                    draftRecycleView.visibility = View.GONE
                }
            } else {
                draftRecycleView.visibility = View.VISIBLE
                draftAdapter.state = 0
                if (isLoadMore) {
                    draftAdapter.addData(it)
                } else {
                    draftAdapter.setNewData(it)
                }
            }
            draftDialog.show()
        })
        tv_close.setOnClickListener {
            draftDialog.dismiss()
        }
        // Type 0 deletes after a confirmation dialog; any other type loads that draft into the
        // editor and closes the sheet.
        draftAdapter.listener = object : clickListener {
            override fun click(type: Int, bean: DraftListBean) {
                if (type == 0) {
                    // The bean is kept because deleteResult only reports true or false, not which
                    // draft was removed.
                    deleteBean = bean
                    MesDialog(this@PublishTalkingEditorActivity, object : MesDialog.clickListener {
                        override fun clickSure() {
                            viewModle.deleteDraft(bean.messageId)
                        }

                    }).setTitle("删除草稿").setContent("删除后无法恢复").show()
                } else {
                    draftEdit(bean)
                    draftDialog.dismiss()
                }
            }

        }
        // The deleted row is removed locally with no reload, and the list hides once it is empty.
        viewModle.deleteResult.observe(this, Observer {
            if (it && deleteBean != null) {
                draftAdapter.dataList.remove(deleteBean!!)
                draftAdapter.notifyDataSetChanged()
                val dataList = draftAdapter.dataList

                if (null == dataList || dataList.isEmpty()) {
                    draftRecycleView.visibility = View.GONE
                }
            }
        })

        // Paging restarts at page 1. Non-empty text is saved first, and the isDraftSuccess
        // observer then clears the editor and loads the list; empty text just loads the list.
        tv_draft.setOnClickListener {
            page = 1
            isLoadMore = false
            getContent()
            if (content.isNotEmpty()) {
                MyLog.e("str555", industryStr)
                viewModle.saveDraft(content, 1, contentHtml, titleStr, companyStr, messageId, "", arrayOf())
            } else viewModle.draftList(page, "1")
        }
        // For a save not started from back, the screen is reset to a blank new post before the
        // draft list is reloaded.
        viewModle.isDraftSuccess.observe(this, Observer {
            if (isBackSave) {
                finish()
            } else {
                messageId = ""
                path = ""
                img_add.setImageResource(R.drawable.ic_add)
                img_close.visibility = View.GONE
                editor.setText("")
                companys.clear()
                industrys.clear()
                isDraftPic = false
                viewModle.draftList(page, "1")
            }
        })
    }

    // Each id is followed by a comma, so companies with comId 5 and 9 give "5,9,", and an empty
    // list gives "". industryStr is built the same way from tagId.
    internal fun getContent() {
        var sbCompanys = StringBuilder()
        if (companys.isNotEmpty()) {
            for (bean in companys) {
                sbCompanys.append(bean.comId)
                sbCompanys.append(",")
            }
        }
        companyStr = sbCompanys.toString()


        var sbIndustrys = StringBuilder()
        if (industrys.isNotEmpty()) {
            sbIndustrys.clear()
            for (bean in industrys) {
                sbIndustrys.append(bean.tagId)
                sbIndustrys.append(",")
            }
        }
        industryStr = sbIndustrys.toString()
        MyLog.e(industrys.toString())
        // The HTML version keeps the span styling, and content keeps only the plain characters.
        contentHtml = Html.toHtml(editor.text)
        content = editor.text.toString()
    }

    // messageId is set here, so getPicStatus takes the draft branch from now on, with isDraftPic
    // telling whether the draft has a picture of its own. The lists are replaced, not appended,
    // and each CompanyBean carries only its name and id.
    fun draftEdit(bean: DraftListBean) {
        editor.setText("")
        path = ""
        img_add.setImageResource(R.drawable.ic_add)
        img_close.visibility = View.GONE
        // changeColorSpan builds the styled text from the draft bean, and it replaces the editor
        // contents cleared above.
        editor.insert(changeColorSpan(bean))
        companys = ArrayList(bean.iyiouBiIntelligenceCompanyDBOS.map {
            CompanyBean(it.comName, "", "", it.comId, "", "", "", 0)
        })
        industrys = ArrayList(bean.iyiouMessageTagPVOS.map {
            ChooseIndustry(it.tagName, it.tagId)
        })

        messageId = bean.messageId
        isDraftPic = !bean.picUrls.isNullOrEmpty()
    }

    // This activity is registered for the toolbar, focus changes, tag choosing, tag deletion and
    // content changes, so all of these callbacks arrive here.
    fun initEditor() {
        MyLog.e("添加222")
        tool.listener = this
        editor.setOnFocusChangeListener(this)
        editor.listener = this
        editor.delete = this
        editor.edtContentListener = this
        setClickSpaceHideSoft(false)
    }

    override fun gotoChoose() {
        startActivityForResult(Intent(this, CompanyChooseActivity::class.java), 101)
    }

    override fun goIndustry() {
        startActivityForResult(Intent(this, IndustryChooseActivity::class.java), 103)
    }

    // The editor reports deleted tag text; only the first industry whose choosedName equals it is
    // removed, and the index is not used.
    override fun deleteIndustry(index: Int, str: String) {
        try {
            MyLog.e("industrys", str)
            for (i in 0 until industrys.size) {
                val chooseIndustry = industrys[i]
                if (chooseIndustry.choosedName == str) {
                    industrys.removeAt(i)
                    break
                }
            }
            MyLog.e("industrys", industrys.toString())

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun chooseIndustry() {
        startActivityForResult(Intent(this, IndustryChooseActivity::class.java), 103)
    }

    // The toolbar is visible only while a RichEditor has focus, and it is synced to that editor's
    // bold and heading state when focus arrives.
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        var isRichEditor = v is RichEditor
        if (hasFocus && isRichEditor) {
            tool.visibility = View.VISIBLE
            if (isRichEditor) {
                val richEditor = v as RichEditor
                tool.syncStatus(richEditor.isBlod, richEditor.isHeading)
            }
        } else {
            tool.visibility = View.GONE
        }
    }

    var length = 0
    // Keeps the editor's current text length after each content change.
    override fun edtContent() {
        length = 0
        length = editor.text!!.length
    }


    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //如果没有授予权限，就去提示用户请求
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    "请前往应用设置页面打开存储权限".toast()
                }
            } else {
                //打开相关功能
                PictureUtils.pickImg(this, 102, 1, 3, false, false, false)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun choosePhoto() {
        PictureUtils.pickImg(this, 102, 1, 3, false, false, false)
    }

    override fun chooseAt() {
        startActivityForResult(Intent(this, CompanyChooseActivity::class.java), 101)
    }

    // Formatting flags go to focusEdr, which always returns the single editor.
    override fun blod(isblod: Boolean) {
        Toast.makeText(this, "加粗", Toast.LENGTH_LONG).show()
        focusEdr.isBlod = isblod
    }

    override fun itl(isblod: Boolean) {
        focusEdr.isIntaic = isblod
    }

    override fun heading(isHeading: Boolean) {
        focusEdr.isHeading = isHeading
    }


    // Removes only the first company whose briefName matches the deleted tag text; the index is
    // not used.
    override fun deleteIndex(index: Int, str: String) {
        try {
            for (i in 0 until companys.size) {
                val companyBean = companys[i]
                if (companyBean.briefName == str) {
                    companys.removeAt(i)
                    break
                }
            }
            MyLog.e("companys", companys.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers leave all state untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                var localMedia = PictureSelector.obtainMultipleResult(data)
                MyLog.e(localMedia.get(0).path)
                path = if (localMedia.get(0).path.contains("content://")) {
                    FileUtils.getPath(this, Uri.parse(localMedia.get(0).path))
                } else {
                    localMedia.get(0).path
                }
                ImageLoad.loadRoundImg(path, img_add, 12)
                img_close.visibility = View.VISIBLE
            }
            // The chosen company is always added to the list, but tag text is inserted only while
            // the editor has focus.
            if (requestCode == 101) {
                val bean = data?.getSerializableExtra("bean") as CompanyBean
                companys.add(bean)
                if (editor.hasFocus()) {
                    var charBeforeCursor = if (editor.length() > 0 && editor.selectionStart > 0) {
                        editor.text?.get(editor.selectionStart - 1).toString()
                    } else {
                        ""
                    }
                    // A '$' just before the cursor is removed, because the inserted text starts
                    // with its own '$'. For example, "ab$" with the cursor at 3 loses index 2, and
                    // then "$Name$ " is inserted.
                    if (charBeforeCursor == "$") {
                        if (editor.selectionStart > 0) {
                            editor.text!!.delete(editor.selectionStart - 1, editor.selectionStart)
                        }
                    }
                    // The link stored with the tag carries the company's briefName and comId.
                    editor.insertMes(
                            RichEditor.EditorInsertBean().apply {
                                str = "$" + bean.briefName + "$ "
                                url = "https://www.company-link.example?linkText=${bean.briefName}&companyId=" + bean.comId
                            }
                    )
                    editor.requestFocus()
                    // The keyboard is reopened after 500 ms rather than at once.
                    RxManager.delay(500L) {
                        showSoftInput(editor)
                    }
                }
            }
            // Industries are wrapped as " i<name>i " with no check of the character before the
            // cursor; without focus they are only added to the list.
            if (requestCode == 103) {
                val bean = data?.getSerializableExtra("bean") as ChooseIndustry
                industrys.add(bean)
                if (editor.hasFocus()) {
                    editor.insertIndustry(
                        RichEditor.EditorInsertBean().apply {
                            str = " i" + bean.choosedName + "i" + " "
                            url = "https://www.industry.com?linkText=${bean.choosedName}&tagId=" + bean.tagId
                        }
                    )
                    editor.requestFocus()
                    RxManager.delay(500L) {
                        showSoftInput(editor)
                    }
                }
            }
        }
    }

    // Always the single layout editor; the formatting callbacks go through it.
    val focusEdr: RichEditor
        get() = editor

    override fun getLayoutId(): Int {
        return R.layout.activity_editor_talking
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }
}
