/*
 * Screen for writing a post under a PK topic with a rich text editor, attaching up to nine photos
 * and tagging companies or industries as links. The publish button builds the company id list,
 * checks that the editor has reported body text, asks for a posting identity, then calls
 * publish(). publish() sends at once if every photo is already a remote URL; otherwise it uploads
 * the local files and sends from the picUrls observer. A true isPublishSuccess returns RESULT_OK
 * and closes the screen, while picker and chooser results come back through onActivityResult under
 * request codes 101, 102 and 103.
 */
package com.jaldevex.eobi.publish

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMActivity
import com.example.library.Utils.FileUtils
import com.example.library.Utils.MyLog
import com.example.library.Utils.ScreenUtils
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.CompanyChooseActivity
import com.jaldevex.eobi.publish.adapter.TopicPhotoAdapter
import com.jaldevex.eobi.publish.viewmodle.PublishViewModle
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.PictureUtils
import com.jaldevex.eobi.view.ClickType
import com.jaldevex.eobi.view.RichEditorNoTitle
import com.jaldevex.eobi.view.ToolView

class PublishPkPointRichEditorActivity : BaseVMActivity<PublishViewModle>() {
    lateinit var topicPhotoAdapter: TopicPhotoAdapter
    /**
     * Side of the PK topic, read from the "side" extra and passed unchanged to publishWithFile.
     */
    private var side = ""
    private var content = ""
    private var contentHtml = ""
    /**
     * Comma-joined company ids rebuilt by getContent on each publish tap.
     */
    private var companyStr = ""
    private var titleStr = ""
    /**
     * Scratch value that holds the resolved path of each picked image in turn.
     */
    private var path = ""
    /**
     * Only ever assigned its empty initial value here, so publishWithFile always receives it
     * empty.
     */
    private var messageId = ""
    /**
     * Companies tagged in the editor, in insertion order; deleteCompany removes an entry when its
     * $name$ text is deleted.
     */
    var companys: ArrayList<CompanyBean> = arrayListOf()
    var length: Int = 0
    var picUrls: ArrayList<String> = arrayListOf()
    var topicId: String = ""
    var userId: String = ""
    /**
     * Set just before publish(); the picUrls observer sends only while it holds that value.
     */
    var pubType: String = ""
    /**
     * Grid footer that acts as the add-photo tile; it is not attached until a photo result or a
     * delete needs it.
     */
    private lateinit var foot: View
    /**
     * Image URLs to send; publish() clears it and refills it with remote URLs first, with uploaded
     * URLs appended afterwards.
     */
    private var imgs: MutableList<String> = mutableListOf()

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun requestDataOnResume() {
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pk_talking_rich_editor
    }

    override fun getModel(): Class<PublishViewModle> {
        return PublishViewModle::class.java
    }

    /**
     * Sets up the editor, the photo grid and its footer, the intent extras, the publish button and
     * both ViewModel observers.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        initEditor()

        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            onBackPressed()
        }

        val photoRecycleView = findViewById<RecyclerView>(R.id.photo_recycleview)
        topicPhotoAdapter = TopicPhotoAdapter()
        photoRecycleView.adapter = topicPhotoAdapter
        photoRecycleView.layoutManager = GridLayoutManager(this, 3)
        topicPhotoAdapter.footerViewAsFlow = true

        foot = LayoutInflater.from(this).inflate(R.layout.layout_topic_foot, photoRecycleView, false)

        topicPhotoAdapter.addChildClickViewIds(R.id.iv_del)

        // After a delete, a size of 8 means the grid was full and had no footer, so the footer is
        // put back; at 0 it is removed and photos can only be added from the toolbar.
        topicPhotoAdapter.setOnItemChildClickListener { _, _, position ->
            topicPhotoAdapter.removeAt(position)
            if (topicPhotoAdapter.data.size == 8) {
                topicPhotoAdapter.addFooterView(foot)
            } else if (topicPhotoAdapter.data.size == 0) {
                topicPhotoAdapter.removeFooterView(foot)
            }
        }
        foot.setOnClickListener {
            // Asks only for the remaining slots, e.g. 6 photos already shown means at most 3 more;
            // results return under code 102.
            PictureUtils.pickImg(this, 102, 9 - topicPhotoAdapter.data.size, 3, false, false, false)
        }

        // The "!!" makes the caller's topicId and side extras mandatory, as a missing one throws;
        // topicName may be null.
        topicId = intent.getStringExtra("topicId")!!
        var topicName = intent.getStringExtra("topicName")
        side = intent.getStringExtra("side")!!
        findViewById<TextView>(R.id.tv_topic).text = topicName
        findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            // getContent only rebuilds companyStr; the body text comes from the editor's
            // getContentAndHtml callback.
            getContent()
            if (content.isEmpty()) {
                toast("正文不能为空")
                return@setOnClickListener
            }
            // With no identity bean the post goes out with an empty userId, otherwise with that
            // bean's userId.
            goToChooseIndentity(this@PublishPkPointRichEditorActivity, "0") { bean ->
                pubType = "发布"
                if (bean == null) {
                    userId = ""
                    publish()
                } else {
                    userId = bean.userId
                    publish()
                }
            }
        }
        viewModle.isPublishSuccess.observe(this) {
            if (it) {
                toast("发布成功")
                setResult(RESULT_OK)
                finish()
            }
        }
        setClickSpaceHideSoft(false)
        // Fires after uploadImgs; the uploaded URLs are appended after the remote ones that
        // publish() already placed in imgs.
        viewModle.picUrls.observe(this) {
            imgs.addAll(it)
            if (pubType == "发布") {
                send()
            }
        }
    }

    /**
     * Sorts the grid entries: anything containing "http" is treated as uploaded, the rest as local
     * files needing upload.
     */
    fun publish() {
        imgs.clear()
        val urls = topicPhotoAdapter.data
        val needUploadUrls = mutableListOf<String>()
        for (url in urls) {
            if (url.contains("http")) {
                imgs.add(url)
            } else {
                needUploadUrls.add(url)
            }
        }
        if (needUploadUrls.size > 0) {
            viewModle.uploadImgs(needUploadUrls)
        } else {
            send()
        }
    }

    /**
     * Posts with type 1; the arguments are positional, so their order must match publishWithFile's
     * parameter list.
     */
    private fun send() {
        viewModle.publishWithFile(
            type = 1,
            content, contentHtml, titleStr, companyStr, messageId, userId, topicId,
            imgs.toTypedArray(), side = side
        )
    }

    /**
     * Joins the company ids with a trailing comma, e.g. ids 5 and 7 give "5,7,", and an empty list
     * gives "".
     */
    fun getContent() {
        val builder = StringBuilder()
        if (!companys.isEmpty()) {
            companys.forEach {
                builder.append(it.comId).append(",")
            }
        }
        companyStr = builder.toString()
    }

    fun initEditor() {
        setClickSpaceHideSoft(false)

        findViewById<ToolView>(R.id.tool_view).commendListener = object : ToolView.CommendListener {
            override fun commend(type: ClickType) {
                // Every toolbar command first gives focus back to the editor.
                findViewById<RichEditorNoTitle>(R.id.rich_editor).requestFocus()
                when (type) {
                    ClickType.TYPE_FONT -> hideSoftInput(findViewById<RichEditorNoTitle>(R.id.rich_editor))
                    ClickType.TYPE_BOLD -> findViewById<RichEditorNoTitle>(R.id.rich_editor).setBold()
                    ClickType.TYPE_KEY_BORD -> {
                        showSoftInput(findViewById<RichEditorNoTitle>(R.id.rich_editor))
                    }

                    ClickType.TYPE_PHOTO -> {
                        // Stops at the nine-photo limit before opening the picker.
                        if (topicPhotoAdapter.data.size == 9) {
                            toast("最多选9张")
                            return
                        }
                        PictureUtils.pickImg(this@PublishPkPointRichEditorActivity, 102, 9 - topicPhotoAdapter.data.size, 3, false, false, false)

                    }

                    ClickType.TYPE_LIST_LEFT -> findViewById<RichEditorNoTitle>(R.id.rich_editor).setLeft()
                    ClickType.TYPE_LIST_ORDER -> findViewById<RichEditorNoTitle>(R.id.rich_editor).setNumbers()
                    ClickType.TYPE_SORT -> hideSoftInput(findViewById<RichEditorNoTitle>(R.id.rich_editor))
                    ClickType.TYPE_CHOOSE_COMPANY -> {
                        showSoftInput(findViewById<RichEditorNoTitle>(R.id.rich_editor))
                        startActivityForResult(Intent(this@PublishPkPointRichEditorActivity, CompanyChooseActivity::class.java), 101)
                    }

                    ClickType.TYPE_CHOOSE_INSTURY -> {
                        showSoftInput(findViewById<RichEditorNoTitle>(R.id.rich_editor))
                        startActivityForResult(Intent(this@PublishPkPointRichEditorActivity, IndustryChooseActivity::class.java), 103)
                    }

                    ClickType.TYPE_TOPIC -> {
                        showSoftInput(findViewById<RichEditorNoTitle>(R.id.rich_editor))
                        // A PK post keeps the topic it was opened with, so this command only shows
                        // a toast.
                        toast("PK话题不可修改关联话题")
                    }
                }
            }
        }
        findViewById<RichEditorNoTitle>(R.id.rich_editor).setOnTextLengthChangeListener {
            // Clears the toolbar once the editor reports a length of 0.
            if (it == 0L) {
                findViewById<ToolView>(R.id.tool_view).clear()
            }
        }
        findViewById<ToolView>(R.id.tool_view).keyBord(this)
        findViewById<RichEditorNoTitle>(R.id.rich_editor).setMdeleteListener(object : RichEditorNoTitle.DeleteListener {
            override fun deleteCompany(company: String) {
                //删除$
                var str = company.replace("$", "").trim()
                MyLog.e("company", str)
                try {
                    for ((index, companyBean) in companys.withIndex()) {
                        if (companyBean.briefName.equals(str)) {
                            // Only the first matching company is removed; the break right after
                            // removeAt stops the loop from going on over the changed list.
                            companys.removeAt(index)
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
        // Shows the toolbar when the editor loses focus and hides it when the editor gains focus,
        // posting the change so it runs after the current event.
        findViewById<RichEditorNoTitle>(R.id.rich_editor).setOnFocusChangeListener(RichEditorNoTitle.OnFocusChangeListener {
            if (!it) {
                findViewById<ToolView>(R.id.tool_view).post {
                    findViewById<ToolView>(R.id.tool_view).visibility = View.VISIBLE
                }
            } else {
                findViewById<ToolView>(R.id.tool_view).post {
                    findViewById<ToolView>(R.id.tool_view).visibility = View.GONE
                }
            }
        })
        findViewById<RichEditorNoTitle>(R.id.rich_editor).setOnFocusChangeListener(RichEditorNoTitle.OnFocusChangeListener {
            if (!it) {
                findViewById<ToolView>(R.id.tool_view).post {
                    findViewById<ToolView>(R.id.tool_view).visibility = View.VISIBLE
                }
            } else {
                findViewById<ToolView>(R.id.tool_view).post {
                    findViewById<ToolView>(R.id.tool_view).visibility = View.GONE
                }
            }
        })
        findViewById<RichEditorNoTitle>(R.id.rich_editor).setOnOutHandleListener(object : RichEditorNoTitle.OnOutHandleListener {
            // Stores the plain text, HTML and title the editor reports; these feed the empty check
            // and send().
            override fun getContentAndHtml(content: String, html: String, title: String) {
                contentHtml = html
                this@PublishPkPointRichEditorActivity.content = content
                titleStr = title
                MyLog.e("html", contentHtml)
                MyLog.e("html", content)
                MyLog.e("html", titleStr)
            }

            override fun choose(type: Int) {
                MyLog.e(type.toString())
                // Type 0 opens the company chooser (code 101), type 1 the industry chooser (code
                // 103); other values do nothing.
                if (type == 0) {
                    startActivityForResult(Intent(this@PublishPkPointRichEditorActivity, CompanyChooseActivity::class.java), 101)
                } else if (type == 1) {
                    startActivityForResult(Intent(this@PublishPkPointRichEditorActivity, IndustryChooseActivity::class.java), 103)
                }
            }

            override fun onClickHeaderImageListener() {
            }

        })
        findViewById<RichEditorNoTitle>(R.id.rich_editor).setOnTouchListener { v, event ->
            findViewById<ToolView>(R.id.tool_view).hide()
            // Returning false lets the editor still handle the touch after the toolbar is hidden.
            false
        }

        findViewById<RichEditorNoTitle>(R.id.rich_editor).setOnDecorationChangeListener { text, types ->
            findViewById<ToolView>(R.id.tool_view).styleCheck(ArrayList<String>().apply {
                types.forEach { type ->
                    add(type.name)
                }
            })
        }
        setClickSpaceHideSoft(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                // 图片选择结果回调
                var selectList: MutableList<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                for (localMedia in selectList) {
                    MyLog.e(localMedia.path)
                    if (localMedia.path.contains("content://")) {
                        path = FileUtils.getPath(this, Uri.parse(localMedia.path))
                    } else {
                        path = localMedia.path
                    }

                    topicPhotoAdapter.addData(path)
                }
                // A full grid drops the add tile; with fewer photos addFoot shows it again.
                if (topicPhotoAdapter.data.size == 9) {
                    topicPhotoAdapter.removeFooterView(foot)
                } else if (topicPhotoAdapter.data.size < 9) {
                    addFoot()
                }

            } else if (requestCode == 101) {
                // Expects the chooser to return a "bean" extra; if it is missing, the cast to the
                // non-null type throws.
                var bean = data?.getSerializableExtra("bean") as CompanyBean
                companys.add(bean)
                findViewById<RichEditorNoTitle>(R.id.rich_editor).insertLink(
                    "https://www.publisher.example?linkText=" + bean.briefName + "&companyId=" + bean.comId,
                    "$" + bean.briefName + "$"
                )
            } else if (requestCode == 103) {
                // Industry tags go into the editor as links only and are not added to any list.
                var industry = data?.getSerializableExtra("bean") as IndustryChooseActivity.ChooseIndustry
                findViewById<RichEditorNoTitle>(R.id.rich_editor).insertLink(
                    "https://www.industry.com?linkText=" + industry.choosedName + "&tagId=" + industry.tagId,
                    " i" + industry.choosedName + "i "
                )
            }
        }
    }

    /**
     * Removing the footer first keeps it from being added twice. The tile is then sized to a third
     * of the screen width minus 40dp, e.g. 1080px at density 3 gives (1080 − 120) / 3 = 320px
     * tall, and it fills its cell's width.
     */
    private fun addFoot() {
        topicPhotoAdapter.removeFooterView(foot)
        topicPhotoAdapter.addFooterView(foot)
        var imageView = foot.findViewById<ImageView>(R.id.iv_add)
        val params = imageView.layoutParams
        params.height =
            ScreenUtils.getScreenWidth(imageView.context)
                .minus(ScreenUtils.dp2px(imageView.context, 40))
                .div(3)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        imageView.layoutParams = params
    }

}
