/*
 * Reopens a saved draft in a rich-text editor and sends the edited piece through PublishViewModle.
 * The user can attach up to nine pictures and tag companies, industries and a topic. A draft
 * passed as the "draftBean" extra is loaded by draftEdit. Chooser screens report back through
 * onActivityResult by request code: 101 company, 102 pictures, 103 industry, 104 topic. Publishing
 * runs getContent, a confirmation dialog and then publish, which uploads local pictures first; the
 * picUrls observer collects the returned URLs and calls send, and the isPublishSuccess observer
 * closes the screen.
 */
package com.jaldevex.eobi.publish

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.library.BaseVMActivity
import com.example.library.Utils.FileUtils
import com.example.library.Utils.MyLog
import com.example.library.Utils.ScreenUtils
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.luck.picture.lib.PictureSelector
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicListBean
import com.jaldevex.eobi.company.CompanyChooseActivity
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.publish.adapter.TopicPhotoAdapter
import com.jaldevex.eobi.publish.viewmodle.PublishViewModle
import com.jaldevex.eobi.utils.PictureUtils
import com.jaldevex.eobi.utils.editorGuide
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.ClickType
import com.jaldevex.eobi.view.RichEditorNoTitle
import com.jaldevex.eobi.view.ToolView
import kotlinx.android.synthetic.main.activity_talking_rich_editor_web.*

class WebPublishTalkingRichEditorActivity : BaseVMActivity<PublishViewModle>() {
    override fun getModel(): Class<PublishViewModle> {
        return PublishViewModle::class.java
    }

    override fun isHighLightStateBar(): Boolean = true
    override fun isTransParentStateBar(): Boolean = false
    override fun getModelFactory(): ViewModelProvider.Factory? = null
    override fun isRegistReceiveEvent(): Boolean = false

    // Grid items are plain strings, either local file paths or URLs already on the server; foot is
    // the add button shown after them.
    lateinit var topicPhotoAdapter: TopicPhotoAdapter
    // content, contentHtml and titleStr are assigned only in the editor's getContentAndHtml
    // callback; send passes whatever values they last received.
    private var content = ""
    private var contentHtml = ""
    // Built by getContent just before publishing.
    private var companyStr = ""
    private var titleStr = ""
    // Scratch value reused for each picked picture in onActivityResult.
    private var path = ""
    // Copied from the draft in draftEdit and passed to changeWithFile; it stays empty when the
    // screen opens without a draft.
    private var messageId = ""
    // Gets one entry per company tag inserted in the editor, so picking the same company twice
    // adds two entries; deleting a tag removes only one of them.
    var companys = arrayListOf<CompanyBean>()
    var picUrls = arrayListOf<String>()
    // Set by the topic chooser or the draft, and cleared when tv_topic is tapped.
    var topicId = ""
    private var isDraftPic = false
    // The picUrls observer sends only when this equals "发布", so it must be set before publish
    // runs.
    var pubType = ""
    private lateinit var deleteBean: DraftListBean
    private var isBackSave = false
    var length = 0
    // Inflated once with the grid as the layout-params parent but not attached; addFoot and the
    // delete handler attach or detach it as the adapter footer.
    private lateinit var foot: View

    // Sets up the editor, the picture grid and the publish flow, then loads the optional draft,
    // which needs topicPhotoAdapter and foot to exist already.
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        initEditor()
        editorGuide(this)
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            onBackPressed()
        }
        topicPhotoAdapter = TopicPhotoAdapter()
        findViewById<RecyclerView>(R.id.photo_recycleview).apply {
            adapter = topicPhotoAdapter
            layoutManager = GridLayoutManager(this@WebPublishTalkingRichEditorActivity, 3)
            // Lays the footer out as one grid cell beside the pictures instead of a full-width
            // row.
            topicPhotoAdapter.footerViewAsFlow = true
            foot = LayoutInflater.from(this@WebPublishTalkingRichEditorActivity)
                    .inflate(R.layout.layout_topic_foot, this@WebPublishTalkingRichEditorActivity.findViewById(R.id.photo_recycleview), false)
        }

        topicPhotoAdapter.addChildClickViewIds(R.id.iv_del)
        topicPhotoAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                topicPhotoAdapter.removeAt(position)
                // A size of 8 after a removal means the grid held 9 and had no footer, so the add
                // button returns; at 0 it is removed, and sizes in between keep the current
                // footer.
                if (topicPhotoAdapter.data.size == 8) {
                    topicPhotoAdapter.addFooterView(foot)
                } else if (topicPhotoAdapter.data.size == 0) {
                    topicPhotoAdapter.removeFooterView(foot)
                }
            }
        })
        foot.setOnClickListener {
            // Requests only the free slots, e.g. 6 pictures present gives a limit of 3; the result
            // arrives as request 102.
            PictureUtils.pickImg(this@WebPublishTalkingRichEditorActivity, 102, 9 - topicPhotoAdapter.data.size, 3, false, false, false)
        }
        val bean = intent.extras?.getSerializable("draftBean") as DraftListBean?
        bean?.run {
            draftEdit(this)
        }

        findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            // This only rebuilds companyStr; the emptiness check reads content as last set by the
            // editor callback.
            getContent()
            if (content.isEmpty()) {
                toast("正文不能为空")
                return@setOnClickListener
            }
            pubType = "发布"
            MesDialog(this@WebPublishTalkingRichEditorActivity, object : MesDialog.clickListener {
                override fun clickSure() {
                    publish()
                }
            }).setTitle("确认该文章已经修改完成").show()

        }
        // On success posts an EventCenter carrying "修改成功" and closes the screen.
        viewModle.isPublishSuccess.observe(this, Observer {
            if (it) {
                toast("发布成功")
                postEvent(EventCenter("修改成功"))
                finish()
            }
        })
        setClickSpaceHideSoft(false)
        viewModle.picUrls.observe(this, Observer {
            // Each upload result is appended to the remote URLs that publish already put into
            // imgs.
            imgs.addAll(it)
            if (pubType == "发布") {
                send()
            }
        })
    }

    // Sorts grid entries by whether they contain "http": remote ones go straight into imgs, the
    // rest are uploaded first. For example, [local a, http b] gives imgs [b] and pics [a]. After
    // the upload, imgs becomes [b, url of a], so remote pictures always come before uploaded ones.
    // With nothing to upload, send runs at once.
    fun publish() {
        // Clearing first stops a repeated publish from sending URLs twice.
        imgs.clear()
        val datas = topicPhotoAdapter.data
        val pics = arrayListOf<String>()
        datas.forEach {
            if (it.contains("http")) {
                imgs.add(it)
            } else {
                pics.add(it)
            }
        }
        if (pics.size > 0) {
            viewModle.uploadImgs(pics)
        } else {
            send()
        }
    }

    // Sends the text, HTML, title, company ids, draft messageId and topicId together with the
    // picture URLs gathered in imgs.
    private fun send() {
        viewModle.changeWithFile(
                "1", content, contentHtml, titleStr, companyStr, messageId, "", topicId, imgs.toTypedArray()
        )
    }

    // Joins company ids with a trailing comma: ids 12 and 30 give "12,30,", and no companies give
    // an empty string.
    fun getContent() {
        val builder = StringBuilder()
        if (companys.isNotEmpty()) {
            companys.forEach {
                builder.append(it.comId)
                builder.append(",")
            }
        }
        companyStr = builder.toString()
    }

    // Connects the toolbar commands, the editor callbacks and the topic chip to this screen's
    // state and chooser screens.
    fun initEditor() {
        setClickSpaceHideSoft(false)
        tool_view.commendListener = object : ToolView.CommendListener {
            override fun commend(type: ClickType) {
                // Focus is taken before every command so that formatting and inserted links land
                // in the editor.
                rich_editor.requestFocus()
                when (type) {
                    ClickType.TYPE_KEY_BORD -> {
                        showSoftInput(rich_editor)
                    }
                    ClickType.TYPE_FONT -> {
                        hideSoftInput(rich_editor)
                    }
                    ClickType.TYPE_SORT -> {
                        hideSoftInput(rich_editor)
                    }
                    ClickType.TYPE_CHOOSE_COMPANY -> {
                        showSoftInput(rich_editor)
                        startActivityForResult(Intent(this@WebPublishTalkingRichEditorActivity, CompanyChooseActivity::class.java), 101)
                    }
                    ClickType.TYPE_CHOOSE_INSTURY -> {
                        showSoftInput(rich_editor)
                        startActivityForResult(Intent(this@WebPublishTalkingRichEditorActivity, IndustryChooseActivity::class.java), 103)
                    }
                    ClickType.TYPE_TOPIC -> {
                        showSoftInput(rich_editor)
                        val intent = Intent(this@WebPublishTalkingRichEditorActivity, ChooseTopicActivity::class.java)
                        intent.putExtra("topicId", topicId)
                        startActivityForResult(intent, 104)
                    }
                    ClickType.TYPE_PHOTO -> {
                        // With the grid full, the picker would be asked for zero pictures, so the
                        // user is told the limit instead.
                        if (topicPhotoAdapter.data.size == 9) {
                            toast("最多选9张")
                            return
                        }
                        PictureUtils.pickImg(this@WebPublishTalkingRichEditorActivity, 102, 9 - topicPhotoAdapter.data.size, 3, false, false, false)

                    }
                    ClickType.TYPE_BOLD -> {
                        rich_editor.setBold()
                    }
                    ClickType.TYPE_LIST_LEFT -> {
                        rich_editor.setLeft()
                    }
                    ClickType.TYPE_LIST_ORDER -> {
                        rich_editor.setNumbers()
                    }
                }
            }
        }
        rich_editor.setOnTextLengthChangeListener {
            // Clears the toolbar's state when the editor text becomes empty.
            if (it == 0L) {
                tool_view.clear()
            }
        }
        tool_view.keyBord(this)

        rich_editor.setMdeleteListener(object : RichEditorNoTitle.DeleteListener {
            override fun deleteCompany(company: String) {
                // Company tags are inserted as "$briefName$" in onActivityResult, so stripping the
                // dollar signs and trimming recovers the name to match.
                val briefName = company.replace("$", "").trim()
                MyLog.e("company", briefName)
                try {
                    // drop the first company whose short name matches the removed tag
                    for (index in 0 until companys.size) {
                        if (companys[index].briefName == briefName) {
                            companys.removeAt(index)
                            break
                        }
                    }
                    MyLog.e("companys", companys.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Industry tags are not tracked in any list, so removing one changes no state here.
            override fun deleteInstury(compaindusry: String) {
            }
        })
        // Hides the toolbar while the editor has focus and shows it when focus leaves; posting
        // defers the visibility change until after the current callback.
        rich_editor.setOnFocusChangeListener(object : RichEditorNoTitle.OnFocusChangeListener {
            override fun onFocusChange(hasFocus: Boolean) {
                if (hasFocus) {
                    tool_view.post(object : Runnable {
                        override fun run() {
                            tool_view.visibility = View.GONE
                        }
                    })
                } else {
                    tool_view.post(object : Runnable {
                        override fun run() {
                            tool_view.visibility = View.VISIBLE
                        }
                    })
                }
            }
        })
        rich_editor.setOnFocusChangeListener(object : RichEditorNoTitle.OnFocusChangeListener {
            override fun onFocusChange(hasFocus: Boolean) {
                if (hasFocus) {
                    tool_view.post(object : Runnable {
                        override fun run() {
                            tool_view.visibility = View.GONE
                        }
                    })
                } else {
                    tool_view.post(object : Runnable {
                        override fun run() {
                            tool_view.visibility = View.VISIBLE
                        }
                    })
                }
            }
        })
        rich_editor.setOnOutHandleListener(object : RichEditorNoTitle.OnOutHandleListener {
            // The editor asks for a chooser: 1 opens the industry chooser and 0 the company
            // chooser, using the same request codes as the toolbar.
            override fun choose(chooseType: Int) {
                MyLog.e(chooseType.toString())
                when (chooseType) {
                    1 -> {
                        startActivityForResult(Intent(this@WebPublishTalkingRichEditorActivity, IndustryChooseActivity::class.java), 103)
                    }
                    0 -> {
                        startActivityForResult(Intent(this@WebPublishTalkingRichEditorActivity, CompanyChooseActivity::class.java), 101)
                    }
                }
            }

            override fun getContentAndHtml(content: String, html: String, title: String) {
                contentHtml = html
                this@WebPublishTalkingRichEditorActivity.content = content
                this@WebPublishTalkingRichEditorActivity.titleStr = title
                MyLog.e("html", contentHtml)
                MyLog.e("html", content)
                MyLog.e("html", titleStr)
            }

            override fun onClickHeaderImageListener() {

            }
        })
        rich_editor.setOnTouchListener(object : View.OnTouchListener {
            // Returning false leaves the touch unconsumed, so the editor still receives it after
            // the toolbar is hidden.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                tool_view.hide()
                return false
            }
        })
        // Turns the active decoration types into their names so the toolbar can mark the matching
        // style buttons.
        rich_editor.setOnDecorationChangeListener { text, types ->
            tool_view.styleCheck(arrayListOf<String>().apply {
                types.forEach {
                    add(it.name)
                }
            })
        }
        setClickSpaceHideSoft(false)
        // Tapping the topic chip hides it and drops the topic, so send then passes an empty
        // topicId.
        findViewById<TextView>(R.id.tv_topic).setOnClickListener {
            findViewById<TextView>(R.id.tv_topic).visibility = View.GONE
            topicId = ""
        }
    }


    // Final picture URL list for send, filled by publish and the picUrls observer.
    private var imgs = mutableListOf<String>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled chooser leaves all state unchanged.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == 102) {
            val photoList = PictureSelector.obtainMultipleResult(data)
            for (localMedia in photoList) {
                MyLog.e(localMedia.path)
                if (localMedia.path.contains("content://")) {
                    path = FileUtils.getPath(this, Uri.parse(localMedia.path))
                } else {
                    path = localMedia.path
                }
                topicPhotoAdapter.addData(path)
            }
            // The picker was limited to the free slots, so the grid reaches at most 9; a full grid
            // loses the add button and otherwise addFoot makes sure it is present.
            if (topicPhotoAdapter.data.size == 9) {
                topicPhotoAdapter.removeFooterView(foot)
            } else if (topicPhotoAdapter.data.size < 9) {
                addFoot()
            }
        } else if (requestCode == 101) {
            val bean = data?.getSerializableExtra("bean") as CompanyBean
            companys.add(bean)
            // The link carries the short name and id, and its visible text "$name$" is the form
            // that deleteCompany parses.
            rich_editor.insertLink(
                    "https://www.newsroom.example?linkText=${bean.briefName}&companyId=${bean.comId}",
                    "$${bean.briefName}$"
            )


        } else if (requestCode == 103) {
            val industry = data?.getSerializableExtra("bean") as IndustryChooseActivity.ChooseIndustry
            // Industry tags use a link carrying the chosen name and tagId, with the name wrapped
            // in " i...i " as visible text.
            rich_editor.insertLink("https://www.industry.com?linkText=${industry.choosedName}&tagId=${industry.tagId}", " i${industry.choosedName}i ")
        } else if (requestCode == 104) {
            val bean = data?.getSerializableExtra("bean") as TopicListBean
            findViewById<TextView>(R.id.tv_topic).text = bean.name
            findViewById<TextView>(R.id.tv_topic).visibility = View.VISIBLE
            topicId = bean.topicId
        }
    }

    // Newlines are stripped from the stored HTML before it goes into the editor through edOutdata
    // and then edThishtml.
    fun draftEdit(bean: DraftListBean) {
        rich_editor.edOutdata("", bean.contentHtml.replace("\n".toRegex(), ""))
        rich_editor.edThishtml()
        bean.run {
            // Replaces the company list with the draft's companies, filling only the name and id
            // of each.
            companys = iyiouBiIntelligenceCompanyDBOS.map {
                CompanyBean(it.comName, "", "", it.comId, "", "", "", 0)
            } as java.util.ArrayList<CompanyBean>
            this@WebPublishTalkingRichEditorActivity.messageId = this@run.messageId
        }

        if (!bean.topicId.isNullOrEmpty()) {
            topicId = bean.topicId
            findViewById<TextView>(R.id.tv_topic).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_topic).text = bean.name
        }
        if (!bean.picUrls.isNullOrEmpty()) {
            // A draft without pictures leaves the grid empty and adds no footer.
            topicPhotoAdapter.setList(bean.picUrls)
            // A full grid of 9 gets no add button.
            if (bean.picUrls.size < 9) addFoot()
        }
    }

    // Removing the footer first keeps a second copy from being attached. The button height is a
    // third of the screen width minus 40dp: at 1080px width and density 3, (1080 − 120) / 3 =
    // 320px.
    private fun addFoot() {
        topicPhotoAdapter.removeFooterView(foot)
        topicPhotoAdapter.addFooterView(foot)
        val layoutParams: ViewGroup.LayoutParams = foot.findViewById<ImageView>(R.id.iv_add).layoutParams
        layoutParams.height = (ScreenUtils.getScreenWidth(foot.findViewById<ImageView>(R.id.iv_add).context) - ScreenUtils.dp2px(
                foot.findViewById<ImageView>(R.id.iv_add).context, 40
        )) / 3
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        foot.findViewById<ImageView>(R.id.iv_add).layoutParams = layoutParams
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_talking_rich_editor_web
    }

    override fun onGetEvent(t: EventCenter<*>?) {

    }

    override fun requestDataOnResume() {

    }
}
