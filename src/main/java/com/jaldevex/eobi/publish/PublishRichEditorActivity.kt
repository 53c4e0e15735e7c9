/*
 * Hosts a rich-text post editor that publishes the post or saves it as a draft, and manages a
 * bottom-sheet list of saved drafts. The toolbar, editor callbacks and onActivityResult fill the
 * editor and the fields content, contentHtml, titleStr, companys, topicId and messageId. publish,
 * saveDraft and the back-press save all read those fields after getContent has turned companys
 * into companyStr. Results come back through view-model LiveData observers, which show the draft
 * sheet, remove deleted rows, insert uploaded images, reset the editor or finish the screen.
 * Opening with a "draftBean" extra preloads that draft through draftEdit, and its messageId then
 * goes with every later save or publish.
 */
package com.jaldevex.eobi.publish

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.luck.picture.lib.PictureSelector
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicListBean
import com.jaldevex.eobi.company.CompanyChooseActivity
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.publish.adapter.PublishDraftAdapter
import com.jaldevex.eobi.publish.adapter.clickListener
import com.jaldevex.eobi.publish.viewmodle.PublishViewModle
import com.jaldevex.eobi.utils.PictureUtils
import com.jaldevex.eobi.utils.editorGuide
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.ClickType
import com.jaldevex.eobi.view.RichEditor
import com.jaldevex.eobi.view.ToolView
import kotlinx.android.synthetic.main.activity_rich_editor.*

class PublishRichEditorActivity : BaseVMActivity<PublishViewModle>() {
    override fun getModel(): Class<PublishViewModle> {
        return PublishViewModle::class.java
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rich_editor
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun requestDataOnResume() {

    }

    override fun onGetEvent(eventCenter: EventCenter<out Any>?) {

    }

    // Holds the row whose delete was last tapped, so the deleteResult observer knows which row to
    // drop from the adapter.
    var deleteBean: DraftListBean? = null
    // Set only by onBackPressed, so the next isDraftSuccess closes the screen instead of clearing
    // the editor and reloading the draft list.
    private var isBackSave: Boolean = false
    private var isDraftPic = false
    var length = 0


    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        initEditor()
        editorGuide(this)
        tv_cancle.setOnClickListener {
            onBackPressed()
        }
        var bundle = intent.extras
        // The draft passed in by the caller, if any; onBackPressed later checks its status to
        // decide whether to skip the auto-save.
        listBean = bundle?.getSerializable("draftBean") as DraftListBean?
        listBean?.let {
            draftEdit(it)
        }

        // Publishing needs non-empty content, which only the editor's getContentAndHtml callback
        // fills; getContent here only rebuilds companyStr. A null pick from the identity chooser
        // publishes with an empty userId.
        tv_publish.setOnClickListener {
            getContent()
            if (content.isNotEmpty()) {
                goToChooseIndentity(this, "0") { vestUserBean ->
                    if (vestUserBean == null) {
                        publish("")
                    } else {
                        publish(vestUserBean.userId)
                    }
                }
            } else {
                toast("正文不能为空")
            }

        }
        // Only a true result toasts and closes the screen; false leaves the editor as it is.
        viewModle.isPublishSuccess.observe(this, Observer {
            if (it) {
                toast("发布成功")
                finish()
            }
        })
        setClickSpaceHideSoft(false)
        initDraft()
        // Each upload result inserts just its first URL, which matches the single-image picker
        // used for request 102.
        viewModle.picUrls.observe(this, Observer {
            rich_editor.insertImage(it[0])
        })
    }

    var picUrls: ArrayList<String> = ArrayList()
    // Sends every post field as it stands, so getContent must run first to bring companyStr up to
    // date.
    fun publish(userId: String) {
        viewModle.publishWithFile(0, content, contentHtml, titleStr, companyStr, messageId, userId, topicId, picUrls.toTypedArray())

    }

    var companys: ArrayList<CompanyBean> = ArrayList()
    // Plain text, HTML and title are written only by the editor's getContentAndHtml callback, and
    // are cleared after a draft save that did not come from a back press.
    private var content = ""
    private var contentHtml = ""
    private var companyStr:String = ""
    private var titleStr = ""
    var messageId: String = ""

    // Builds the draft bottom sheet once and wires paging, delete, reopen and save-draft; page and
    // isLoadMore are locals shared by these closures.
    private fun initDraft() {
        var page = 1
        var isLoadMore = false
        val draftDialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.popu_draft, null, false)
        draftDialog.setContentView(view)
        val tv_close = view.findViewById<TextView>(R.id.tv_close)
        val draftRecycleView = view.findViewById<RecyclerView>(R.id.recycleview_draft)
        // The sheet frame comes from the dialog's own Material layout; its background is made
        // transparent so the inflated view's styling shows.
        val bottomSheet = draftDialog.delegate.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
        bottomSheet.setBackgroundColor(resources.getColor(R.color.transparency))
        val parent = view.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // A 600dp peek height lets the sheet open mostly expanded instead of at the default peek.
        behavior.peekHeight = ScreenUtils.dp2px(this, 600)
        val draftAdapter = PublishDraftAdapter()
        draftRecycleView.adapter = draftAdapter
        draftRecycleView.layoutManager = LinearLayoutManager(this)
        draftRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount = recyclerView.adapter!!.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                MyLog.e("zc", totalItemCount.toString())
                MyLog.e("zcd", lastVisibleItem.toString())
                // load the next page once the last draft (the item before the footer) or the
                // footer is in view
                if (lastVisibleItem >= totalItemCount - 2) {
                    // Adapter state 0 means idle, 1 loading and 2 no more data, judging by where
                    // each is set. Only idle starts a load, so at most one page request runs at a
                    // time and none after the end is reached.
                    if (draftAdapter.state == 0) {
                        draftAdapter.state = 1
                        draftAdapter.notifyDataSetChanged()
                        page += 1
                        isLoadMore = true
                        viewModle.draftList(page, "0")
                        return
                    }
                }
            }
        })
        // A non-empty page appends when loading more and replaces otherwise. An empty page marks
        // the end when loading more, or hides the list when it is the first page.
        viewModle.draftList.observe(this, Observer<List<DraftListBean>> {
            draftRecycleView.visibility = View.VISIBLE
            if (it != null && !it.isEmpty()) {
                draftRecycleView.visibility = View.VISIBLE
                draftAdapter.state = 0
                if (isLoadMore) {
                    draftAdapter.addData(it)
                } else {
                    draftAdapter.setNewData(it)
                }

            } else {
                if (isLoadMore) {
                    draftAdapter.state = 2
                    draftAdapter.notifyDataSetChanged()
                } else {
                    draftRecycleView.visibility = View.GONE
                }

            }
            // The sheet is shown on every emission, including empty ones, so each draftList
            // request also opens the dialog.
            draftDialog.show()
        })
        tv_close.setOnClickListener {
            draftDialog.dismiss()
        }
        // Type 0 asks for confirmation and then deletes by messageId; any other type loads the
        // draft into the editor and closes the sheet.
        draftAdapter.listener = object : clickListener {
            override fun click(type: Int, bean: DraftListBean) {
                if (type == 0) {
                    deleteBean = bean
                    MesDialog(this@PublishRichEditorActivity, object : MesDialog.clickListener {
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
        viewModle.deleteResult.observe(this, Observer {
            // deleteBean is set when delete is tapped. On a successful delete that row is removed
            // from the local list, with no reload, and the list is hidden once it is empty.
            if (it && deleteBean != null) {
                draftAdapter.dataList.remove(deleteBean!!)
                draftAdapter.notifyDataSetChanged()
                if (draftAdapter.dataList==null || draftAdapter.dataList.isEmpty()) {
                    draftRecycleView.visibility = View.GONE
                }
            }
        })
        // With no text and no title, the tap only opens the draft list from page 1. Otherwise it
        // saves the current post first, and the isDraftSuccess observer then reloads the list.
        tv_draft.setOnClickListener{
            page = 1
            isLoadMore = false
            getContent()
            if (content.isEmpty() && titleStr.isEmpty()) {
                viewModle.draftList(page, "0")
            } else {
                viewModle.saveDraft(content, 0, contentHtml, titleStr, companyStr, messageId,topicId, picUrls.toTypedArray())
            }
        }
        // The emitted value is not checked. On a non-back save, every post field, the topic chip,
        // the editor and the company list are reset, so the next save creates a new draft instead
        // of updating the old one by messageId.
        viewModle.isDraftSuccess.observe(this, Observer {
            if (isBackSave) {
                finish()
            } else {
                messageId = ""
                content = ""
                titleStr = ""
                contentHtml = ""
                topicId = ""
                tv_topic.visibility = View.GONE
                // An empty title with an empty paragraph is the editor's blank state.
                rich_editor.edOutdata("", "<p><br></p>")
                companys.clear()
                isDraftPic = false
                viewModle.draftList(page, "0")
            }
        })
    }


    // Joins the chosen company ids, each followed by a comma; ids "5" and "9" give "5,9,", and an
    // empty list gives "".
    fun getContent() {
        val sb = StringBuilder()
        if (!companys.isEmpty()) {
            companys.forEach {
                sb.append(it.comId)
                sb.append(",")
            }
        }
        companyStr = sb.toString()
    }

    fun initEditor() {


        setClickSpaceHideSoft(false)
        // Each toolbar action focuses the editor first. Keyboard, company, industry, photo and
        // topic show the soft input; font and sort hide it.
        tool_view.commendListener = object : ToolView.CommendListener {
            override fun commend(type: ClickType) {
                rich_editor.requestFocus()
                when (type) {
                    ClickType.TYPE_KEY_BORD -> {
                        showSoftInput(rich_editor)
                    }
                    ClickType.TYPE_FONT -> {
                        hideSoftInput(rich_editor)
                    }
                    ClickType.TYPE_CHOOSE_COMPANY -> {
                        showSoftInput(rich_editor)
                        // Request codes used in onActivityResult are 101 company, 102 photo, 103
                        // industry and 104 topic.
                        startActivityForResult(Intent(this@PublishRichEditorActivity, CompanyChooseActivity::class.java), 101)
                    }
                    ClickType.TYPE_CHOOSE_INSTURY -> {
                        showSoftInput(rich_editor)
                        startActivityForResult(Intent(this@PublishRichEditorActivity, IndustryChooseActivity::class.java), 103)


                    }
                    ClickType.TYPE_SORT -> {
                        hideSoftInput(rich_editor)
                    }
                    ClickType.TYPE_PHOTO -> {
                        showSoftInput(rich_editor)
                        // Request code 102; onActivityResult reads only the first selected item.
                        PictureUtils.pickImg(this@PublishRichEditorActivity, 102, 1, 3, false, false, false)
                    }
                    ClickType.TYPE_TOPIC -> {
                        showSoftInput(rich_editor)
                        var intent  = Intent(this@PublishRichEditorActivity, ChooseTopicActivity::class.java)
                        intent.putExtra("topicId",topicId)
                        startActivityForResult(intent, 104)
                    }
                    ClickType.TYPE_BOLD -> rich_editor.setBold()
                    ClickType.TYPE_LIST_LEFT -> rich_editor.setLeft()
                    ClickType.TYPE_LIST_ORDER -> rich_editor.setNumbers()
                    else -> {
                    }
                }
            }
        }
        // Keeps companys in step with the text when a company link is deleted in the editor.
        // Deleting an industry link needs no bookkeeping, since industries are not stored here.
        rich_editor.mdeleteListener = object : RichEditor.DeleteListener {
            override fun deleteCompany(company: String) {
                // Company links are inserted with the text "$briefName$", so "$Acme$" becomes
                // "Acme". Only the first company with that name is removed.
                val briefName = company.replace("$", "").trim()
                MyLog.e("company", briefName)
                try {
                    for (i in 0 until companys.size) {
                        if (companys.get(i).briefName == briefName) {
                            companys.removeAt(i)
                            break
                        }
                    }
                    MyLog.e("companys", companys.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun deleteInstury(compaindusry: String) {

            }

        }
        // When the text length reaches 0 the toolbar state is cleared.
        rich_editor.setOnTextLengthChangeListener(object : RichEditor.OnTextLengthChangeListener {
            override fun onTextLengthChange(text: Long) {
                if (text == 0L) {
                    tool_view.clear()
                }
            }
        })
        tool_view.keyBord(this)
        // The toolbar is visible while the editor is unfocused and hidden while it has focus; post
        // applies the change on a later UI-thread pass.
        rich_editor.setOnFocusChangeListener(object : RichEditor.OnFocusChangeListener {
            override fun onFocusChange(hasFocus: Boolean) {
                if (!hasFocus) {
                    tool_view.post { tool_view.visibility = View.VISIBLE }
                } else {
                    tool_view.post { tool_view.visibility = View.GONE }
                }
            }

        })
        rich_editor.setOnOutHandleListener(object : RichEditor.OnOutHandleListener {
            override fun onClickHeaderImageListener() {
            }

            // The only place the text fields are filled, so publish and saveDraft send whatever
            // the editor last reported here.
            override fun getContentAndHtml(content: String, contentHtml: String, titleStr: String) {
                this@PublishRichEditorActivity.contentHtml = contentHtml
                this@PublishRichEditorActivity.content = content
                this@PublishRichEditorActivity.titleStr = titleStr

                MyLog.e("html", this@PublishRichEditorActivity.contentHtml)
                MyLog.e("html", content)
                MyLog.e("html", this@PublishRichEditorActivity.titleStr)

            }

            // Type 0 opens the company chooser and type 1 the industry chooser, with the same
            // request codes as the toolbar; other values do nothing.
            override fun choose(type: Int) {
                MyLog.e(type.toString())
                when (type) {
                    0 -> {
                        startActivityForResult(Intent(this@PublishRichEditorActivity, CompanyChooseActivity::class.java), 101)
                    }
                    1 -> {
                        startActivityForResult(Intent(this@PublishRichEditorActivity, IndustryChooseActivity::class.java), 103)
                    }
                }
            }
        })
        // Any touch hides the toolbar, and returning false lets the editor still handle the touch.
        rich_editor.setOnTouchListener { v, event ->
            tool_view.hide()
            false
        }
        // Maps the style types at the cursor to their names so the toolbar can show which styles
        // are active.
        rich_editor.setOnDecorationChangeListener(object : RichEditor.OnStateChangeListener {
            override fun onStateChangeListener(text: String?, types: List<RichEditor.Type>) {
                tool_view.styleCheck(types.map { it.name })
            }
        })
        setClickSpaceHideSoft(false)
        // Tapping the topic chip removes the topic, so later saves and publishes send an empty
        // topicId.
        tv_topic.setOnClickListener {
            tv_topic.visibility = View.GONE
            topicId = ""
        }
    }

    var topicId: String = ""
    // Results are handled only with RESULT_OK; a cancelled chooser leaves the editor unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            var bean: Any? = null
            when (requestCode) {
                102 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    val media = selectList[0]
                    val path = if (media.path.contains("content://")) {
                        FileUtils.getPath(this, Uri.parse(media.path))
                    } else {
                        media.path
                    }
                    val arrayList = ArrayList<String>()
                    arrayList.add(path)
                    viewModle.uploadImgs(arrayList)
                }
                101 -> {
                    // The company is recorded in companys for companyStr and inserted as a link
                    // with "$name$" text, which deleteCompany relies on to match it later.
                    bean = data?.getSerializableExtra("bean") as CompanyBean
                    companys.add(bean)
                    rich_editor.insertLink("https://www.company-link.example?linkText=" + bean.briefName + "&companyId=" + bean.comId, "$" + bean.briefName + "$")

                }
                103 -> {
                    val industry = data?.getSerializableExtra("bean") as IndustryChooseActivity.ChooseIndustry
                    // Industry links are wrapped as " iNamei " with padding spaces and are not
                    // recorded in any list.
                    rich_editor.insertLink("https://www.industry.com?linkText=" + industry.choosedName + "&tagId=" + industry.tagId, " i" + industry.choosedName + "i ")
                }
                104 -> {
                    // Keeps the topic's id for publishing and saving, and shows its name on the
                    // chip.
                    bean = data?.getSerializableExtra("bean") as TopicListBean
                    tv_topic.text = bean.name
                    tv_topic.visibility = View.VISIBLE
                    topicId = bean.topicId

                }

            }
        }
    }

    // A draft with status "1" exits without saving. In every other case, including when no draft
    // was passed in, an empty post exits at once. Otherwise the post is saved and the screen
    // closes when isDraftSuccess fires.
    override fun onBackPressed() {
        getContent()
        // With no draft passed in, listBean is null and the status compares unequal to "1", so the
        // save path applies.
        if (listBean?.status != "1") {
            if (content.isEmpty() && titleStr.isEmpty()) {
                super.onBackPressed()
            } else {
                getContent()
                // Marks this save so the isDraftSuccess observer finishes instead of resetting the
                // editor.
                isBackSave = true
                viewModle.saveDraft(content, 0, contentHtml, titleStr, companyStr, messageId,topicId, picUrls.toTypedArray())
            }
        } else {
            super.onBackPressed()
        }

    }

    private var listBean: DraftListBean? = null
    // Fills the editor and all post fields from a saved draft, so a later save or publish refers
    // to it by messageId.
    fun draftEdit(bean: DraftListBean) {
        rich_editor.edOutdata(bean.title, bean.contentHtml)
        rich_editor.edThishtml()
        // Replaces companys with one entry per company stored in the draft, built from each
        // record's comName and comId, so companyStr matches the company links in the draft.
        companys = ArrayList(bean.iyiouBiIntelligenceCompanyDBOS.map { CompanyBean(it.comName, "", "", it.comId, "", "", "", 0) })
        messageId = bean.messageId
        // A draft without a topic leaves the current topicId and chip as they were.
        if (!bean.topicId.isNullOrEmpty()) {
            topicId = bean.topicId
            tv_topic.visibility = View.VISIBLE
            tv_topic.setText(bean.name)
        }
    }
}
