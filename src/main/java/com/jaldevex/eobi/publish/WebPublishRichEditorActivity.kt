/*
 * Lets the user edit a saved draft article as rich text and publish it again, using a RichEditor
 * web view with a ToolView toolbar. initViewAndEvents sets up the toolbar, the editor callbacks
 * and the view model observers. If a "draftBean" extra is present, it then loads that draft
 * through draftEdit. Chooser screens return through onActivityResult, which adds companies, links,
 * a topic or an uploaded image to the editor and the activity's state. Publishing first rebuilds
 * the company id string in getContent, then asks for confirmation, then hands everything to the
 * view model's changeWithFile; a successful result posts an event and closes the screen.
 */
package com.jaldevex.eobi.publish

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.MotionEvent
import android.view.View

import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.example.library.BaseVMActivity
import com.example.library.Utils.FileUtils
import com.example.library.Utils.MyLog
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.luck.picture.lib.PictureSelector
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicListBean
import com.jaldevex.eobi.company.CompanyChooseActivity
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.publish.viewmodle.PublishViewModle
import com.jaldevex.eobi.utils.PictureUtils
import com.jaldevex.eobi.utils.editorGuide
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.ClickType
import com.jaldevex.eobi.view.RichEditor
import com.jaldevex.eobi.view.ToolView

import kotlinx.android.synthetic.main.activity_rich_editor_web.*

class WebPublishRichEditorActivity : BaseVMActivity<PublishViewModle>() {
    var length = 0

    // content, contentHtml and titleStr are filled only by the editor's getContentAndHtml
    // callback, not read from the editor when publishing.
    private var content = ""
    private var contentHtml = ""
    // Rebuilt by getContent as each company's comId followed by a comma, so ids 5 and 9 give
    // "5,9," and an empty list gives "".
    private var companyStr = ""
    private var titleStr = ""
    private var messageId = ""
    private var deleteBean: DraftListBean? = null
    // Companies linked into the text: appended by request 101 results, replaced as a whole by
    // draftEdit, and shrunk by deleteCompany when a company link is deleted.
    var companys = arrayListOf<CompanyBean>()
    var picUrls= arrayListOf<String>()
    // Comes only from the draft's type and is passed unchanged to changeWithFile; it stays "" when
    // no draft was given.
    var type = ""
    private var isDraftPic=false
    private var isBackSave = false
    // Set by the topic chooser or the draft, cleared by tapping tv_topic, and also sent to
    // ChooseTopicActivity as its starting topic.
    var topicId = ""


    override fun getLayoutId() = R.layout.activity_rich_editor_web

    override fun getModelFactory(): ViewModelProvider.Factory? = null

    override fun getModel()= PublishViewModle::class.java

    override fun isRegistReceiveEvent()=false

    override fun requestDataOnResume() {

    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {}

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {


        StatusBarUtil.setStatusBarColor(this@WebPublishRichEditorActivity, R.color.white)


        initEditor()


        editorGuide(this)

        tv_cancle.setOnClickListener {
            onBackPressed()
        }
        // The draft is loaded after initEditor, so the editor listeners are already attached when
        // its content arrives.
        val bundle = intent.extras
        val bean = bundle?.getSerializable("draftBean") as DraftListBean?
        bean?.let { it ->
            draftEdit(it)
        }
        tv_publish.setOnClickListener {
            getContent()
            // An empty body shows a toast and stops before the confirmation dialog.
            if (content.isNullOrEmpty()||content.length==0){
                toast("正文不能为空")
                return@setOnClickListener
            }
            // publish runs only after the user confirms in MesDialog.
            MesDialog(this,object: MesDialog.clickListener {
                override fun clickSure() {
                    publish()
                }
            }).setTitle("确认该文章已经修改完成").show()
        }

        // Only a true value reacts; the posted EventCenter lets other screens registered for
        // events react, while this one does not receive events because isRegistReceiveEvent
        // returns false.
        viewModle.isPublishSuccess.observe(this, Observer {
            if (it) {
                toast("发布成功")

                postEvent(EventCenter("修改成功"))

                finish()
            }
        })

        setClickSpaceHideSoft(false)
        // Only the first URL is inserted; request 102 uploads a single path, so the list holds one
        // entry here.
        viewModle.picUrls.observe(this, Observer {
            rich_editor.insertImage(it[0])
        })
    }

    internal fun publish(){
        viewModle.changeWithFile(type, content, contentHtml, titleStr, companyStr, messageId,"",  topicId,picUrls.toTypedArray())
    }

    // Despite its name, this only rebuilds companyStr from companys; the text, HTML and title come
    // from the editor callback.
    internal fun getContent() {
        var builder = StringBuilder()
        if (!companys.isEmpty()){
            for (i in companys) {
                builder.append(i.comId)
                builder.append(",")
            }
        }
        companyStr = builder.toString()
    }

    override fun isHighLightStateBar() = true

    override fun isTransParentStateBar() = false

    fun initEditor() {

        setClickSpaceHideSoft(false)


        tool_view.commendListener = object : ToolView.CommendListener {
            // Every command first gives the editor focus, which through the focus listener hides
            // the toolbar.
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

                        // Request codes 101 company, 102 photo, 103 industry and 104 topic are
                        // matched again in onActivityResult.
                        startActivityForResult(Intent(this@WebPublishRichEditorActivity, CompanyChooseActivity::class.java), 101)

                    }
                    ClickType.TYPE_CHOOSE_INSTURY -> {
                        showSoftInput(rich_editor)

                        startActivityForResult(Intent(this@WebPublishRichEditorActivity, IndustryChooseActivity::class.java), 103)


                    }
                    ClickType.TYPE_SORT -> {
                        hideSoftInput(rich_editor)
                    }

                    ClickType.TYPE_PHOTO -> {
                        showSoftInput(rich_editor)
                        PictureUtils.pickImg(this@WebPublishRichEditorActivity,102,1,3,false,false,false)

                    }

                    ClickType.TYPE_TOPIC -> {
                        showSoftInput(rich_editor)

                        startActivityForResult(Intent(this@WebPublishRichEditorActivity,ChooseTopicActivity::class.java).run {
                            putExtra("topicId",topicId)
                           this
                        },104)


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

        rich_editor.setOnTextLengthChangeListener(object : RichEditor.OnTextLengthChangeListener {
            override fun onTextLengthChange(newLength: Long) {
                // When the editor becomes empty, the toolbar state is reset with clear.
                if (newLength == 0L) {
                    tool_view.clear()
                }
            }

        })

        tool_view.keyBord(this)

        rich_editor.setMdeleteListener(object : RichEditor.DeleteListener {
            override fun deleteCompany(company: String) {
//                顺便删除customcompanybean

                val companyName = company.replace("$", "").trim()
                MyLog.e("company", companyName)
                try {
                    // Only the first company with that briefName is removed, and the break right
                    // after removeAt stops the index loop from reading past the shrunk list.
                    for (i in 0 until companys.size) {
                        var bean: CompanyBean = companys.get(i)
                        if (bean.briefName == companyName) {
                            companys.removeAt(i)
                            break
                        }

                    }

                    MyLog.e("companys", companys.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun deleteInstury(instury: String) {}
        })

        rich_editor.setOnFocusChangeListener(object : RichEditor.OnFocusChangeListener {
            override fun onFocusChange(hasFocus: Boolean) {
                // The toolbar is visible only while the editor lacks focus; the change is posted
                // to the view's message queue instead of being applied inside the callback.
                if (!hasFocus) {
                    tool_view.post(Runnable { tool_view.visibility = View.VISIBLE })
                } else {
                    tool_view.post(Runnable { tool_view.visibility = View.GONE })
                }

            }

        })


        rich_editor.setOnOutHandleListener(object : RichEditor.OnOutHandleListener {
            override fun choose(position: Int) {
                MyLog.e(position.toString())

                // Position 0 opens the company chooser and 1 opens the industry chooser; any other
                // position only logs.
                when (position) {

                    0 ->
                        startActivityForResult(Intent(this@WebPublishRichEditorActivity,
                                CompanyChooseActivity::class.java), 101)

                    1 ->
                        startActivityForResult(Intent(this@WebPublishRichEditorActivity,
                                IndustryChooseActivity::class.java), 103)
                }
            }

            // These values are stored for publish and are not checked here.
            override fun getContentAndHtml(content: String, html: String, title: String) {
                contentHtml = html
                this@WebPublishRichEditorActivity.content = content
                titleStr = title

                MyLog.e("html", contentHtml)

                MyLog.e("html", content)


                MyLog.e("html", titleStr)
            }

            override fun onClickHeaderImageListener() {}

        })

        rich_editor.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                tool_view.hide()
                // Returning false hides the toolbar without consuming the touch, so the editor
                // still gets it.
                return false
            }

        })

        rich_editor.setOnDecorationChangeListener(object :RichEditor.OnStateChangeListener{
            override fun onStateChangeListener(text: String?, types: MutableList<RichEditor.Type>) {
                // The names of the editor's active styles are passed to the toolbar so its buttons
                // match the text under the cursor.
                tool_view.styleCheck(types.map { it.name })
            }
        })

        setClickSpaceHideSoft(false)
        // Tapping the topic label removes the topic: it hides the label and clears topicId.
        tv_topic.setOnClickListener {
            tv_topic.visibility=View.GONE
            topicId=""
        }
    }

    // Request codes map to the chooser that returned: 101 company, 102 photo, 103 industry, 104
    // topic. Anything other than RESULT_OK is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {

                // The company is stored in companys for getContent and inserted as a link whose
                // visible text is "$briefName$", the form deleteCompany later strips.
                var bean = data?.getSerializableExtra("bean") as CompanyBean
                companys.add(bean)

                rich_editor.insertLink("https://www.company-link.example?linkText=" + bean.briefName + "&companyId=" + bean.comId, "$" + bean.briefName + "$")

            }
            if (requestCode == 103) {
                var industry = data?.getSerializableExtra("bean") as IndustryChooseActivity.ChooseIndustry
                // Industry links are inserted with the name wrapped as " iNamei " but are not
                // tracked in any list, and deleteInstury does nothing.
                rich_editor.insertLink("https://www.industry.com?linkText=" + industry.choosedName + "&tagId=" + industry.tagId, " i" + industry.choosedName + "i ")
            }
            if (requestCode == 102){
                var mediaList = PictureSelector.obtainMultipleResult(data)

                val url = if (mediaList.get(0).getPath().contains("content://")) {
                    FileUtils.getPath(this@WebPublishRichEditorActivity, Uri.parse(mediaList.get(0).getPath()))
                } else {
                    mediaList.get(0).getPath()
                }

                // The image is uploaded first; it reaches the editor later through the picUrls
                // observer.
                viewModle.uploadImgs(arrayListOf(url))
            }

            if (requestCode == 104){
                // The chosen topic's name is shown on tv_topic and its topicId replaces the
                // current one.
                var bean = data?.getSerializableExtra("bean") as TopicListBean
                tv_topic.text=bean.name
                tv_topic.visibility=View.VISIBLE
                topicId=bean.topicId
            }
        }
    }


    fun draftEdit(bean: DraftListBean) {
        MyLog.e("ios", bean.contentHtml)
        type= bean.type
        // Newlines are stripped from the draft HTML before it is handed to the editor together
        // with the title.
        rich_editor.edOutdata(bean.title, bean.contentHtml.replace("\n",""))

        rich_editor.edThishtml()

        // The draft's company records are turned into CompanyBean objects that carry only the name
        // and id, with the other fields set to "" or 0, and this list replaces any existing
        // companys.
        companys = bean.iyiouBiIntelligenceCompanyDBOS.map { it-> CompanyBean(it.comName,"","",it.comId,"","","",0) } as ArrayList<CompanyBean>
        // Keeping the draft's messageId lets publish send it with changeWithFile.
        messageId = bean.messageId
        // The topic label is shown only when the draft has a non-empty topicId; otherwise topicId
        // stays "".
        if (!bean.topicId.isNullOrEmpty()){
            topicId=bean.topicId?:""
            tv_topic.visibility=View.VISIBLE
            tv_topic.text=bean.name
        }
    }



}
