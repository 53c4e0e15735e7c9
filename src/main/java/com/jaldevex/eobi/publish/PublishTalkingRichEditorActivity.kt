/*
 * Lets a user write a rich-text post with up to nine photos, company and industry links and an
 * optional topic, then publish it or save it as a draft through PublishViewModle. The editor's
 * getContentAndHtml callback fills the text fields, and getContent only rebuilds the company id
 * string. Both the publish and draft paths split photos into remote URLs and local paths and
 * upload the local ones first. The picUrls observer then continues with send or save, chosen by
 * pubType. A bottom-sheet draft list pages through saved drafts, deletes them or loads one back
 * into the editor, and reloads after each draft save; back navigation saves non-empty work before
 * closing.
 */
package com.jaldevex.eobi.publish

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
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
import com.jaldevex.eobi.publish.adapter.TopicPhotoAdapter
import com.jaldevex.eobi.publish.adapter.clickListener
import com.jaldevex.eobi.publish.viewmodle.PublishViewModle
import com.jaldevex.eobi.utils.PictureUtils
import com.jaldevex.eobi.utils.editorGuide
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.ClickType
import com.jaldevex.eobi.view.ClickType.*
import com.jaldevex.eobi.view.RichEditorNoTitle
import com.jaldevex.eobi.view.ToolView
import kotlinx.android.synthetic.main.activity_talking_rich_editor.*
import java.util.Objects

class PublishTalkingRichEditorActivity : BaseVMActivity<PublishViewModle>() {

     /**
      * Companies linked in the text; getContent joins their ids, deleteCompany drops an entry when
      * its link text is deleted, and draftEdit replaces the whole list.
      */
     var companys: ArrayList<CompanyBean> = arrayListOf()
     var picUrls: ArrayList<String> = arrayListOf()

    /**
     * content, contentHtml and titleStr are set only by the editor's getContentAndHtml callback
     * and are cleared after a draft save that does not close the screen.
     */
    private var content = ""
    private var contentHtml = ""
    /**
     * Each company id followed by a comma, e.g. ids 7 and 9 give "7,9,"; empty when no company is
     * linked.
     */
    private var companyStr = ""
    private var titleStr = ""
    private var path = ""
    /**
     * Id of the draft being edited, set by draftEdit and passed to both publishWithFile and
     * saveDraft; empty for new work and reset after a non-closing draft save.
     */
    private var messageId = ""
    /**
     * Empty means no topic; tapping the topic label clears it.
     */
    var topicId = ""
    var length = 0
    /**
     * Identity picked in goToChooseIndentity, or empty when the picker returns null.
     */
    var userId = ""
    /**
     * Read by the picUrls observer: publish sets the publish value and ifNeedUpload the draft
     * value; any other value, including the initial empty one, leads to save.
     */
    var pubType = ""
    private var isDraftPic = false
    /**
     * Set only in onBackPressed; makes the isDraftSuccess observer finish the screen instead of
     * resetting the editor.
     */
    private var isBackSave = false
    /**
     * Image URLs sent with the post: remote entries are added before any upload, and uploaded URLs
     * are appended after them by the picUrls observer.
     */
    private var imgs: MutableList<String> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.activity_talking_rich_editor
    override fun isTransParentStateBar(): Boolean = false
    override fun isHighLightStateBar() = true
    override fun isRegistReceiveEvent() = false
    override fun getModelFactory(): ViewModelProvider.Factory? = null
    override fun getModel() = PublishViewModle::class.java
    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun requestDataOnResume() {
    }

    lateinit var topicPhotoAdapter: TopicPhotoAdapter
    /**
     * Add-photo tile used as the grid footer; it is kept only while fewer than 9 photos are shown.
     */
    private lateinit var foot: View
    /**
     * Draft passed in the "draftBean" extra; its status decides whether back navigation saves.
     */
    private var listBean: DraftListBean? = null
    /**
     * Draft waiting for delete confirmation, removed from the list when deleteResult reports true.
     */
    var deleteBean: DraftListBean? = null

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        initEditor()
        editorGuide(this)

        tv_cancle.setOnClickListener {
            onBackPressed()
        }

        //设置图片
        topicPhotoAdapter = TopicPhotoAdapter()
        photo_recycleview.adapter = topicPhotoAdapter
        photo_recycleview.layoutManager = GridLayoutManager(this, 3)
        topicPhotoAdapter.footerViewAsFlow = true
        // Inflated with the grid as parent so it gets grid layout params, but not attached until
        // addFooterView.
        foot = LayoutInflater.from(this).inflate(R.layout.layout_topic_foot, photo_recycleview, false)
        topicPhotoAdapter.addChildClickViewIds(R.id.iv_del)
        topicPhotoAdapter.setOnItemChildClickListener { adapter, view, position ->
            topicPhotoAdapter.removeAt(position)
            // A count of 8 after removal means the grid just dropped from full, so the add tile
            // comes back; counts 1 to 7 leave the footer as it is.
            if (topicPhotoAdapter.data.size == 8) {
                topicPhotoAdapter.addFooterView(foot)
            } else if (topicPhotoAdapter.data.size == 0) {
                topicPhotoAdapter.removeFooterView(foot)
            }
        }

        foot.setOnClickListener {
            // Request 102 is capped at the free slots, e.g. 4 photos allow 5 more.
            PictureUtils.pickImg(this, 102, 9 - topicPhotoAdapter.data.size, 3, false, false, false)
        }


        val bundle: Bundle? = this.intent.extras
        // The nullable cast yields null when the extra is missing, and then no draft is loaded.
        listBean = bundle?.getSerializable("draftBean") as DraftListBean?

        listBean?.let { draftEdit(it) }

        tv_publish.setOnClickListener {
            // Refreshes only companyStr; the emptiness check uses whatever the editor callback
            // last stored in content.
            getContent()
            if (content.isEmpty()) {
                toast("正文不能为空")
            } else {
                // Publishing waits for the identity choice, and a null result publishes with an
                // empty userId.
                goToChooseIndentity(this, "0") {
                    pubType = "发布"
                    if (it == null) {
                        userId = ""
                        publish()
                    } else {
                        userId = it.userId
                        publish()
                    }
                }
            }
        }
        // Only true closes the screen; false leaves the editor open.
        viewModle.isPublishSuccess.observe(this, Observer {
            if (it) {
                toast("发布成功")
                finish()
            }
        })


        setClickSpaceHideSoft(false)

        // Registers the draft observers and listeners; the list itself is first requested from the
        // tv_draft button.
        initDraft()


        // Runs after uploadImgs. E.g. a draft with 2 remote URLs plus 1 new local photo ends with
        // 3 URLs, remote ones first.
        viewModle.picUrls.observe(this, Observer {
            imgs.addAll(it)
            if (pubType == "发布") {
                send()
            } else {
                save()
            }
        })

    }

    /**
     * Sorts each photo by whether its string contains "http": such entries are reused as URLs, the
     * rest are local files.
     */
    fun publish() {
        imgs.clear()
        val paths: MutableList<String> = arrayListOf()
        for (photo in topicPhotoAdapter.data) {
            if (photo.contains("http")) {
                imgs.add(photo)
            } else {
                paths.add(photo)
            }
        }
        // Without local files the post is sent at once; otherwise send runs from the picUrls
        // observer.
        if (paths.size > 0) {
            viewModle.uploadImgs(paths)
        } else {
            send()
        }
    }

    private fun send() {
        viewModle.publishWithFile(1, content, contentHtml, titleStr, companyStr, messageId, userId, topicId, imgs.toTypedArray())
    }

    private fun initDraft() {
        // page and isLoadMore are captured by the scroll listener, the tv_draft click and the
        // observers, so all of them share one paging state.
        var page = 1
        var isLoadMore = false
        val draftDialog = BottomSheetDialog(this@PublishTalkingRichEditorActivity)
        val view = LayoutInflater.from(this@PublishTalkingRichEditorActivity).inflate(R.layout.popu_draft, null, false)
        draftDialog.setContentView(view)
        val tvClose = view.findViewById<TextView>(R.id.tv_close)
        val draftRecycleView = view.findViewById<RecyclerView>(R.id.recycleview_draft)

        // The Material sheet container is made transparent so the draft layout's own background
        // shows.
        val bottomSheetInternal: FrameLayout = draftDialog.delegate.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!

        bottomSheetInternal.setBackgroundColor(resources.getColor(R.color.transparency))

        val behavior = BottomSheetBehavior.from(view.parent as View)
        // view.parent is that container; the sheet opens 600dp tall.
        behavior.peekHeight = ScreenUtils.dp2px(this, 600)

        val draftAdapter = PublishDraftAdapter()

        draftRecycleView.adapter = draftAdapter
        draftRecycleView.layoutManager = LinearLayoutManager(this@PublishTalkingRichEditorActivity)
        //加载更多
        draftRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val itemCount = Objects.requireNonNull(recyclerView.adapter)!!.itemCount
                val lastVisibleItemPosition = linearLayoutManager!!.findLastVisibleItemPosition()
                MyLog.e("zc", itemCount.toString())
                MyLog.e("zcd", lastVisibleItemPosition.toString())
                // Fetches the next page once the second-to-last row or the footer after it is the
                // last visible. State 1 marks a load in flight, so further scrolls do not request
                // again. The observer sets it back to 0, or to 2 when a page comes back empty.
                if (lastVisibleItemPosition >= itemCount - 2 && draftAdapter.state == 0) {
                    draftAdapter.state = 1
                    draftAdapter.notifyDataSetChanged()
                    page++
                    isLoadMore = true
                    viewModle.draftList(page, "1")
                }
            }
        })
        // Every result shows the sheet. A non-empty page is appended or replaces the list
        // depending on isLoadMore. An empty page sets state 2 after a load-more, and hides the
        // list on the first page.
        viewModle.draftList.observe(this, Observer {
            topicPhotoAdapter.setList(arrayListOf())
            topicPhotoAdapter.removeAllFooterView()
            draftRecycleView.visibility = View.VISIBLE
            if (!it.isNullOrEmpty()) {
                draftRecycleView.visibility = View.VISIBLE
                draftAdapter.state = 0
                if (isLoadMore) {
                    draftAdapter.addData(it)
                } else {
                    draftAdapter.setNewData(it)
                }
            } else {
                if (isLoadMore) { //下拉加载更多信息
                    draftAdapter.state = 2
                    draftAdapter.notifyDataSetChanged()
                } else {
                    draftRecycleView.visibility = View.GONE
                }
            }
            draftDialog.show()
        })
        tvClose.setOnClickListener { draftDialog.dismiss() }
        // Type 0 deletes after confirmation; any other type loads the draft into the editor and
        // closes the sheet.
        draftAdapter.listener = object : clickListener {
            override fun click(type: Int, bean: DraftListBean) {
                if (type == 0) {
                    deleteBean = bean
                    MesDialog(this@PublishTalkingRichEditorActivity, object : MesDialog.clickListener {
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
        viewModle.deleteResult.observe(this, androidx.lifecycle.Observer {
            // deleteBean is the item whose confirmation started the request, and the list loses it
            // by equality.
            if (it) deleteBean?.let {
                val dataList = draftAdapter.dataList
                dataList.remove(it)
                draftAdapter.notifyDataSetChanged()
                if (draftAdapter.dataList.isNullOrEmpty()) {
                    draftRecycleView.visibility = View.GONE
                }
            }
        })
        tv_draft.setOnClickListener {
                // Reopening the list always starts from the first page and replaces the old items.
                page = 1
                isLoadMore = false
                getContent()
                // If there is body text, a title or a photo, the current work is saved as a draft
                // first, and isDraftSuccess then reloads the list. Otherwise the list is loaded
                // directly.
                if (!(content.isEmpty() && titleStr.isEmpty() && topicPhotoAdapter.data.isEmpty())) {
                    ifNeedUpload()
                }else{
                    viewModle.draftList(page, "1")
                }
        }

        // Acts on every emitted value, not only true.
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
                // Passing an empty paragraph as HTML empties the editor.
                rich_editor.edOutdata("", "<p><br></p>")
                companys.clear()
                isDraftPic = false
                // page is 1 here after a tv_draft tap, so the refreshed list starts from the top.
                viewModle.draftList(page, "1")
            }
        })


    }

    /**
     * Same photo split as publish, but the result leads to save through the draft value of
     * pubType.
     */
    private fun ifNeedUpload() {
        imgs.clear()
        pubType = "草稿"
        val paths: MutableList<String> = arrayListOf()
        for (photo in topicPhotoAdapter.data) {
            if (photo.contains("http")) {
                imgs.add(photo)
            } else {
                paths.add(photo)
            }
        }
        if (paths.size > 0) {
            viewModle.uploadImgs(paths)
        } else {
            save()
        }
    }

    fun save() {
        viewModle.saveDraft(content, 1, contentHtml, titleStr, companyStr, messageId, topicId, imgs.toTypedArray())
    }

     /**
      * Builds only companyStr; text, HTML and title come from the editor callback.
      */
     fun getContent() {
        val sb = StringBuilder()
        if (companys.isNotEmpty()) {
            for (bean in companys) {
                sb.append(bean.comId)
                sb.append(",")
            }
        }
        companyStr = sb.toString()
    }


    fun initEditor() {
        setClickSpaceHideSoft(false)
        tool_view.commendListener = object : ToolView.CommendListener {
            @RequiresApi(Build.VERSION_CODES.M)
            override fun commend(type: ClickType) {
                // Focus is requested first so formatting and inserted links go into the editor.
                rich_editor.requestFocus()
                when (type) {
                    TYPE_KEY_BORD -> showSoftInput(rich_editor)
                    TYPE_FONT -> hideSoftInput(rich_editor)
                    TYPE_CHOOSE_COMPANY -> {
                        showSoftInput(rich_editor)
                        val intent = Intent(this@PublishTalkingRichEditorActivity, CompanyChooseActivity::class.java)
                        // Results come back to onActivityResult: 101 company, 102 photos, 103
                        // industry, 104 topic.
                        startActivityForResult(intent, 101)
                    }
                    TYPE_CHOOSE_INSTURY -> {
                        showSoftInput(rich_editor)
                        val intent = Intent(this@PublishTalkingRichEditorActivity, IndustryChooseActivity::class.java)
                        startActivityForResult(intent, 103)
                    }
                    TYPE_SORT -> hideSoftInput(rich_editor)
                    TYPE_PHOTO -> {
                        // At exactly 9 photos the picker is not opened.
                        if (topicPhotoAdapter.data.size == 9) {
                            toast("最多选9张")
                        } else {
                            PictureUtils.pickImg(this@PublishTalkingRichEditorActivity, 102, 9 - topicPhotoAdapter.data.size, 3, false, false, false)
                        }
                    }
                    TYPE_TOPIC -> {
                        showSoftInput(rich_editor)
                        val intent = Intent(this@PublishTalkingRichEditorActivity, ChooseTopicActivity::class.java)
                        // Sends the current topic to the chooser.
                        intent.putExtra("topicId", topicId)
                        startActivityForResult(intent, 104)
                    }
                    TYPE_BOLD -> rich_editor.setBold()
                    TYPE_LIST_LEFT -> rich_editor.setLeft()
                    TYPE_LIST_ORDER -> rich_editor.setNumbers()
                    else -> {
                    }
                }
            }
        }

        rich_editor.setOnTextLengthChangeListener {
            // An empty editor resets the toolbar's style state.
            if (it == 0L) {
                tool_view.clear()
            }
        }
        tool_view.keyBord(this)
        rich_editor.setMdeleteListener(object : RichEditorNoTitle.DeleteListener {
            override fun deleteCompany(company: String) {
                // Company links use the brief name between $ signs, so stripping them gives the
                // name back. Only the first match is removed, and the break stops the loop before
                // the removal shifts the indices.
                val briefName = company.replace("$", "").trim()
                MyLog.e("company", briefName)
                try {
                    for (i in companys.indices) {
                        val companyBean = companys[i]
                        if (companyBean.briefName == briefName) {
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
        })
        rich_editor.setOnFocusChangeListener(object : RichEditorNoTitle.OnFocusChangeListener {
            // The toolbar is hidden while the editor has focus and shown when it loses focus;
            // posting applies the change after the current event.
            override fun onFocusChange(hasFocus: Boolean) {
                if (!hasFocus) {
                    tool_view.post { tool_view.visibility = View.VISIBLE }
                } else {
                    tool_view.post { tool_view.visibility = View.GONE }
                }
            }
        })
        rich_editor.setOnFocusChangeListener(object : RichEditorNoTitle.OnFocusChangeListener {
            override fun onFocusChange(hasFocus: Boolean) {
                if (!hasFocus) {
                    tool_view.post { tool_view.visibility = View.VISIBLE }
                } else {
                    tool_view.post { tool_view.visibility = View.GONE }
                }
            }

        })
        rich_editor.setOnOutHandleListener(object : RichEditorNoTitle.OnOutHandleListener {
            override fun onClickHeaderImageListener() {}
            // The only place content, contentHtml and titleStr are updated.
            override fun getContentAndHtml(content: String, html: String, title: String) {
                contentHtml = html
                this@PublishTalkingRichEditorActivity.content = content
                titleStr = title
                MyLog.e("html", contentHtml)
                MyLog.e("html", content)
                MyLog.e("html", titleStr)
            }

            // 0 opens the company chooser, 1 the industry chooser, and other values only log.
            override fun choose(type: Int) {
                MyLog.e(type.toString())
                if (type == 0) {
                    val intent = Intent(this@PublishTalkingRichEditorActivity, CompanyChooseActivity::class.java)
                    startActivityForResult(intent, 101)
                } else if (type == 1) {
                    val intent = Intent(this@PublishTalkingRichEditorActivity, IndustryChooseActivity::class.java)
                    startActivityForResult(intent, 103)
                }
            }
        })
        rich_editor.setOnTouchListener { v, event ->
            tool_view.hide()
            // Returning false lets the editor still handle the touch after the toolbar hides.
            false
        }
        // Style names of the decorated text are passed to the toolbar so its buttons reflect them.
        rich_editor.setOnDecorationChangeListener { text, types -> tool_view.styleCheck(types.map { it.name }) }
        setClickSpaceHideSoft(false)
        tv_topic.setOnClickListener {
            tv_topic.visibility = View.GONE
            topicId = ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                102 -> {
                    val mediaList = PictureSelector.obtainMultipleResult(data)
                    for (media in mediaList) {
                        MyLog.e(media.path)
                        if (media.path.contains("content://")) {
                            path = FileUtils.getPath(this, Uri.parse(media.path))
                        } else {
                            path = media.path
                        }
                        topicPhotoAdapter.addData(path)
                    }
                    // addFoot removes the tile before adding it, so a repeated call leaves one
                    // footer.
                    if (topicPhotoAdapter.data.size == 9) {
                        topicPhotoAdapter.removeFooterView(foot)
                    } else if (topicPhotoAdapter.data.size < 9) {
                        addFoot()
                    }
                }
                101 -> {
                    // The company is tracked for companyStr and inserted as a link whose text is
                    // its brief name between $ signs, the form deleteCompany parses.
                    val bean = data!!.getSerializableExtra("bean") as CompanyBean?
                    companys.add(bean!!)
                    rich_editor.insertLink("https://www.app.example?linkText=" + bean.briefName + "&companyId=" + bean.comId, "$" + bean.briefName + "$")
                }
                103 -> {
                    val industry = data!!.getSerializableExtra("bean") as IndustryChooseActivity.ChooseIndustry
                    // Industry links are not tracked in a list; their text wraps the name in "i"
                    // with surrounding spaces.
                    rich_editor.insertLink("https://www.industry.com?linkText=" + industry.choosedName + "&tagId=" + industry.tagId, " i" + industry.choosedName + "i ")
                }
                104 -> {
                    val bean = data!!.getSerializableExtra("bean") as TopicListBean
                    tv_topic.text = bean.name
                    tv_topic.visibility = View.VISIBLE
                    topicId = bean.topicId
                }
            }
        }
    }

    override fun onBackPressed() {
        getContent()
        // A draft with status "1" closes without saving. Otherwise a non-empty text or title is
        // saved first and the screen closes in the isDraftSuccess observer. Photos alone do not
        // trigger a save here, unlike tv_draft.
        if (listBean?.status != "1") {
            if (!(content.isEmpty() && titleStr.isEmpty())) {
                isBackSave = true
                ifNeedUpload()
            } else {
                super.onBackPressed()
            }
        }else{
            super.onBackPressed()
        }
    }

    fun deleteIndex(index: Int, i: String) {}
    fun deleteIndustry(pos: Int, msg: String) {}
    /**
     * Loads a draft's HTML, companies, topic and photos into the editor and remembers its
     * messageId, so later saves and publishes carry it.
     */
    fun draftEdit(bean: DraftListBean) {
        rich_editor.edOutdata("", bean.contentHtml)
        rich_editor.edThishtml()
        // Only the name and id are kept for each company; the other fields are left blank.
        companys = bean.iyiouBiIntelligenceCompanyDBOS.map { CompanyBean(it.comName, "", "", it.comId, "", "", "", 0) }.toCollection(ArrayList())
        messageId = bean.messageId
        if (!bean.topicId.isNullOrEmpty()) {
            topicId = bean.topicId
            tv_topic.visibility = View.VISIBLE
            tv_topic.text = bean.name
        }
        // Remote draft images are shown as URLs, so publishing them later skips the upload for
        // those entries. A full grid of 9 gets no add button.
        if (!bean.picUrls.isNullOrEmpty()) {
            topicPhotoAdapter.setList(bean.picUrls)
            if (bean.picUrls.size < 9) addFoot()
        }

    }

    /**
     * Sets the tile height to a third of the screen width minus 40dp, e.g. 1080px at 3x density
     * gives (1080 − 120) / 3 = 320px.
     */
    private fun addFoot() {
        topicPhotoAdapter.removeFooterView(foot)
        topicPhotoAdapter.addFooterView(foot)
        val iv = foot.findViewById<ImageView>(R.id.iv_add)
        val layoutParams = iv.layoutParams
        layoutParams.height = (ScreenUtils.getScreenWidth(iv.context) - ScreenUtils.dp2px(iv.context, 40)) / 3
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        iv.layoutParams = layoutParams
    }
}
