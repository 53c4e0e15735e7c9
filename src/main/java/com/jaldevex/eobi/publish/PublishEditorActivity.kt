/*
 * Runs the screen for composing a post with a title, a rich-text body, at most one image, and
 * linked company and industry tags, which can be published or saved as drafts. Tags come from
 * picker activities (request codes 101 and 103). They are inserted into the RichEditor as spans,
 * while companys and industrys track them alongside. getContent turns the editor, title and tag
 * lists into string fields, which publish, saveDraft and publishWithFile send through
 * PublishViewModle. Results come back through LiveData observers registered in initViewAndEvents
 * and initDraft. These close the screen, clear the form or refresh the draft list shown in a
 * bottom sheet.
 */
package com.jaldevex.eobi.publish

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.jaldevex.eobi.VestUserBean
import com.jaldevex.eobi.company.CompanyChooseActivity
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.publish.adapter.PublishDraftAdapter
import com.jaldevex.eobi.publish.adapter.clickListener
import com.jaldevex.eobi.publish.viewmodle.PublishViewModle
import com.jaldevex.eobi.utils.ImageLoad
import com.jaldevex.eobi.utils.PictureUtils
import com.jaldevex.eobi.utils.changeColorSpan
import com.jaldevex.eobi.utils.changeColorSpanRestore
import com.jaldevex.eobi.utils.editorGuide
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.editor.EditorTool
import com.jaldevex.eobi.view.editor.RichEditor

import io.reactivex.functions.Consumer

class PublishEditorActivity : BaseVMActivity<PublishViewModle>(),
    View.OnFocusChangeListener, RichEditor.chooseListener, EditorTool.editorlistener,
    RichEditor.contentCountListener, RichEditor.deleteListener {
    /**
     * Set only by onBackPressed. While true, the next isDraftSuccess emission finishes the
     * activity instead of clearing the form for a new post.
     */
    private var isBackSave: Boolean = false
    /**
     * The draft chosen for deletion in the sheet. The deleteResult observer removes this same
     * object from the adapter list, so it must be set before deleteDraft is requested.
     */
    var deleteBean: DraftListBean? = null

    /**
     * True when the draft being edited already had picture URLs on record. It supplies the first
     * digit of getPicStatus and is kept across recreation.
     */
    private var isDraftPic: Boolean = false

    override fun requestDataOnResume() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_editor

    }

    /**
     * Refreshed by edtContent to the editor's current character count on every content callback.
     */
    var length: Int = 0
    /**
     * Plain text of the editor as of the last getContent call. After recreation it holds the saved
     * text, from which the tagged spans are rebuilt.
     */
    var content = ""
    /**
     * HTML form of the editor's Spanned text, which keeps the styling and link spans that the
     * plain content drops.
     */
    private var contentHtml = ""
    /**
     * Company ids joined with a trailing comma, e.g. "5,9," for two companies; empty when none are
     * tagged.
     */
    private var companyStr = ""
    /**
     * Industry tag ids in the same comma-terminated form as companyStr.
     */
    private var industryStr = ""
    private var titleStr = ""
    /**
     * Local path of the chosen image. Empty means no image, which both publish and getPicStatus
     * test.
     */
    private var path = ""
    /**
     * Id of the draft being edited, or empty for a new post. It is passed with every save and
     * publish and marks the post as a draft in getPicStatus.
     */
    private var messageId = ""
    override fun getModel(): Class<PublishViewModle> {

        return PublishViewModle::class.java
    }


    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    /**
     * Restored fields are assigned before super.onCreate so anything the base class runs during
     * creation already sees them. Each key read here is written by onSaveInstanceState, which is
     * why the non-null assertions hold for bundles it produced.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            companys = getSerializable("companys") as ArrayList<CompanyBean>
            industrys = getSerializable("industrys") as ArrayList<IndustryChooseActivity.ChooseIndustry>
            isDraftPic = getBoolean("isDraftPic")
            path = getString("path")!!
            messageId = getString("messageId")!!
            content = getString("content")!!
            // The restored state already holds the draft's edits, so it is not applied again.
            intent.removeExtra("draftBean")
        }

        super.onCreate(savedInstanceState)
    }

    /**
     * The live editor text is saved rather than the content field, so edits made since the last
     * getContent survive. The tag lists are saved too, so the colored spans can be rebuilt from
     * that text.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("companys", companys)
        outState.putSerializable("industrys", industrys)
        outState.putBoolean("isDraftPic", isDraftPic)
        outState.putString("path", path)
        outState.putString("content", findViewById<RichEditor>(R.id.editor).text.toString())
        outState.putString("messageId", messageId)
        super.onSaveInstanceState(outState)

    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        initEditor()
        editorGuide(this)
        // Rebuilds the tag spans from the restored plain text and lists, and runs only when at
        // least one tag exists. Clearing the editor first keeps the text from appearing twice.
        if (content.isNotEmpty() && (companys.isNotEmpty() || industrys.isNotEmpty())) {
            findViewById<RichEditor>(R.id.editor).setText("")
            MyLog.e("sppp", "走了33")
            findViewById<RichEditor>(R.id.editor).insert(changeColorSpanRestore(content, companys, industrys))
        }
        if (path.isNotEmpty()) {
            ImageLoad.loadRoundImg(path, findViewById(R.id.img_add), 12)
            findViewById<ImageView>(R.id.img_close).visibility = View.VISIBLE

        }
        // Removing the image only clears path, so both publish and getPicStatus then treat the
        // post as having no picture.
        findViewById<ImageView>(R.id.img_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                path = ""
                findViewById<ImageView>(R.id.img_add).setImageResource(R.drawable.ic_add)
                findViewById<ImageView>(R.id.img_close).visibility = View.GONE
            }

        })
        // The hint label tv_mes is visible only while the title is empty. The title field's width
        // switches between MATCH_PARENT when filled and WRAP_CONTENT when empty.
        findViewById<EditText>(R.id.edt_title).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_mes).visibility = View.GONE
                    var params: ViewGroup.LayoutParams = findViewById<EditText>(R.id.edt_title).layoutParams
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    findViewById<EditText>(R.id.edt_title).layoutParams = params
                } else {
                    findViewById<TextView>(R.id.tv_mes).visibility = View.VISIBLE
                    var params: ViewGroup.LayoutParams = findViewById<EditText>(R.id.edt_title).layoutParams
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    findViewById<EditText>(R.id.edt_title).layoutParams = params
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        findViewById<ImageView>(R.id.img_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Request code 102 routes the picked image into onActivityResult.
                PictureUtils.pickImg(this@PublishEditorActivity, 102, 1, 3, false, false, false)
            }
        })

        findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        val draft = intent.extras?.getSerializable("draftBean") as DraftListBean?
        if (draft != null) {
            //有草稿数据
            draftEdit(draft)
        }
        findViewById<LinearLayout>(R.id.click_focus).setOnClickListener {
            findViewById<RichEditor>(R.id.editor).requestFocus()
        }

        findViewById<TextView>(R.id.tv_mes).setOnClickListener {
            findViewById<EditText>(R.id.edt_title).requestFocus()
            findViewById<EditText>(R.id.edt_title).isFocusableInTouchMode = true
            showSoftInput(findViewById<EditText>(R.id.edt_title))
        }

        // getContent must run first so content, title and tag strings match the screen. An empty
        // body is rejected with a toast before any identity is chosen. The identity callback may
        // return null, in which case the post goes out with an empty user id.
        findViewById<TextView>(R.id.tv_publish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getContent()
                if (content.isEmpty()) {
                    "正文不能为空".toast()
                    return
                }
                var picStatus = getPicStatus();
                goToChooseIndentity(this@PublishEditorActivity, "0") { bean: VestUserBean? ->
                    if (bean == null) {
                        publish(picStatus, "");
                    } else {
                        publish(picStatus, bean.userId);

                    }
                }

            }

        })
        // A successful publish ends the screen. No draft save happens on this path.
        viewModle.isPublishSuccess.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                if (b!!) {
                    "发布成功".toast()
                    finish()
                }
            }

        })

        // The picked image is uploaded first; its URL then goes out with the post.
        viewModle.picUrls.observe(this, Observer {
            // Fires after uploadImgs returns the uploaded URLs. The user id comes from pubUserId
            // because this callback does not receive the chosen identity.
            viewModle.publishWithFile(0, content, contentHtml, titleStr, companyStr, messageId, pubUserId, "", it.toTypedArray())
        })
        this.setClickSpaceHideSoft(false)
        initDraft()
    }

    /**
     * Holds the chosen identity across the asynchronous image upload until the picUrls observer
     * sends the post.
     */
    private var pubUserId = ""
    /**
     * With an image the post is sent in two steps, first the upload and then publishWithFile from
     * the picUrls observer. Without one it is sent at once with an empty URL array.
     */
    fun publish(picStatus: String, userId: String) {
        if (path.length > 0) {
            pubUserId = userId
            viewModle.uploadImgs(arrayListOf(path))
        } else {
            viewModle.publishWithFile(0, content, contentHtml, titleStr, companyStr, messageId, userId, "", arrayOf())
        }


    }

    /**
     * Builds a two-character code. The first character is 1 only when editing a draft that already
     * had a picture, and the second is 1 when an image is chosen now. For example, a new post with
     * an image gives "01", and a pictured draft whose image was removed gives "10".
     */
    fun getPicStatus(): String {
        MyLog.e("pasdas", "${path}")
        if (messageId.isNotEmpty()) {
            //是草稿
            return if (isDraftPic) {
                if (path.isEmpty()) {
                    "10"
                } else {
                    "11"
                }
            } else {
                if (path.isEmpty()) {
                    "00"
                } else {
                    "01"
                }
            }


        } else {
            //不是草稿
            return if (path.isEmpty()) {
                "00"
            } else {
                "01"
            }
        }
    }

    /**
     * page and isLoadMore are locals captured by the scroll listener, the draftList observer and
     * the draft button, so all three share one paging state for the sheet's lifetime.
     */
    private fun initDraft() {
        var page = 1
        var isLoadMore = false
        var draftDialog =

            BottomSheetDialog(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.popu_draft, null, false)
        draftDialog.setContentView(contentView)
        val tv_close = contentView.findViewById<TextView>(R.id.tv_close)
        val draftRecycleView = contentView.findViewById<RecyclerView>(R.id.recycleview_draft)
        val dialogDelegate = draftDialog.delegate

        val frameLayout =
            dialogDelegate.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // The standard bottom-sheet container is made transparent, so only the inflated layout's
        // own background shows.
        frameLayout!!.setBackgroundColor(resources.getColor(R.color.transparency))
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(contentView.parent as View)
        // Peek height is 600 dp converted to pixels, letting the sheet open mostly expanded.
        behavior.setPeekHeight(ScreenUtils.dp2px(this, 600))
        val draftAdapter = PublishDraftAdapter()
        draftRecycleView.adapter = draftAdapter
        draftRecycleView.layoutManager = LinearLayoutManager(this)
        draftRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val totalCount: Int = recyclerView.adapter!!.itemCount
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                MyLog.e("zc", totalCount.toString())
                MyLog.e("zcd", lastVisibleItemPosition.toString())
                // Loads the next page once the last visible row is the second-to-last one or the
                // footer after it, e.g. row 10 or 11 of 12, and only while the adapter state is 0.
                // State 1 marks a load in progress, so repeated scroll-state changes do not bump
                // page twice.
                if (lastVisibleItemPosition >= totalCount - 2 && draftAdapter.state == 0) {
                    draftAdapter.state = 1
                    draftAdapter.notifyDataSetChanged()
                    page++
                    isLoadMore = true
                    viewModle.draftList(page, "0")
                }
            }
        })
        // Every emission opens the sheet, so both saving a draft and tapping the draft button with
        // an empty form end with the list shown. Non-empty pages reset the adapter state to 0 and
        // either append or replace rows. An empty page sets state 2 during load-more, and on a
        // first load it hides the list.
        viewModle.draftList.observe(this, object : Observer<List<DraftListBean>?> {
            override fun onChanged(t: List<DraftListBean>?) {
                draftRecycleView.visibility = View.VISIBLE
                if (t != null && t.isNotEmpty()) {
                    draftRecycleView.visibility = View.VISIBLE
                    draftAdapter.state = 0
                    if (isLoadMore) {
                        //加载更多
                        draftAdapter.addData(t)
                    } else {
                        draftAdapter.setNewData(t)
                    }
                } else {
                    //没数据
                    if (isLoadMore) {
                        draftAdapter.state = 2
                        draftAdapter.notifyDataSetChanged()
                    } else {
                        draftRecycleView.visibility = View.GONE
                    }

                }

                draftDialog.show()
            }

        })
        tv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                draftDialog.dismiss()
            }

        })
        // Type 0 asks for confirmation and then deletes the draft. Any other type loads the draft
        // into the form and closes the sheet.
        draftAdapter.listener = object : clickListener {
            override fun click(type: Int, bean: DraftListBean) {
                if (type == 0) {

                    // Remembered so the deleteResult observer knows which row to drop once
                    // deleteResult reports a successful delete.
                    deleteBean = bean
                    MesDialog(this@PublishEditorActivity, object : MesDialog.clickListener {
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
        // List removal matches by equals on DraftListBean. The list is hidden once the last draft
        // is gone.
        viewModle.deleteResult.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                if (b == true && deleteBean != null) {
                    draftAdapter.dataList.remove(deleteBean!!)
                    draftAdapter.notifyDataSetChanged()
                    if (draftAdapter.dataList.isNullOrEmpty()) {
                        draftRecycleView.visibility = View.GONE
                    }
                }
            }

        })
        // Resets paging so the reload after a save, or the plain listing, starts again from the
        // first page.
        findViewById<TextView>(R.id.tv_draft).setOnClickListener(object : View.OnClickListener {
            override fun onClick(baseView: View?) {
                page = 1
                isLoadMore = false

                getContent()
                // Nothing is saved when both body and title are empty; the drafts are listed.
                if (content.isEmpty() && titleStr.isEmpty()) {
                    viewModle.draftList(page, "0")
                    return
                }
                MyLog.e("str555", industryStr)
                // The draft is saved with an empty file array and no user id.
                viewModle.saveDraft(content, 0, contentHtml, titleStr, companyStr, messageId, "", arrayOf())

            }

        })
        // The emitted value is not checked, so any emission counts as a finished save. When the
        // save is not from the back button, the form is cleared and messageId is emptied so the
        // next save or publish starts a new post. The draft list is then reloaded from the current
        // page.
        viewModle.isDraftSuccess.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                if (isBackSave) {
                    finish()
                } else {
                    //是存草稿
                    messageId = ""
                    path = ""
                    findViewById<ImageView>(R.id.img_add).setImageResource(R.drawable.ic_add)
                    findViewById<ImageView>(R.id.img_close).visibility = View.GONE
                    findViewById<EditText>(R.id.edt_title).setText("")
                    findViewById<RichEditor>(R.id.editor).setText("")
                    companys.clear()
                    industrys.clear()
                    isDraftPic = false
                    viewModle.draftList(page, "0")
                }
            }

        })


    }

    /**
     * Must run before reading content, contentHtml, titleStr, companyStr or industryStr, because
     * these hold only what the last call copied from the views and tag lists.
     */
    fun getContent() {

        var builder = StringBuilder()
        if (companys.isNotEmpty()) {
            for (item: CompanyBean in companys) {
                builder.append(item.comId).append(",")
            }
        }
        companyStr = builder.toString()
        // The builder is reused, so it is cleared to keep company ids out of industryStr.
        builder.clear()
        if (industrys.isNotEmpty()) {
            for (item: IndustryChooseActivity.ChooseIndustry in industrys) {
                builder.append(item.tagId).append(",")
            }
        }

        industryStr = builder.toString()
        MyLog.e("${industrys.toString()}")

        titleStr = findViewById<EditText>(R.id.edt_title).text.toString().trim()
        // Converting the editor's Spanned text keeps bold, heading and link spans in the HTML,
        // while content below keeps only the characters.
        contentHtml = Html.toHtml(findViewById<RichEditor>(R.id.editor).text)
        content = findViewById<RichEditor>(R.id.editor).text.toString()

    }

    /**
     * Registers this activity as the callback target for the toolbar and the editor. The tv_mes
     * click handler set here is replaced by the one set later in initViewAndEvents, because a view
     * holds a single click listener.
     */
    fun initEditor() {
        MyLog.e("添加222")
        findViewById<EditorTool>(R.id.tool).listener = this
        findViewById<RichEditor>(R.id.editor).setOnFocusChangeListener(this)
        findViewById<RichEditor>(R.id.editor).listener = this
        findViewById<RichEditor>(R.id.editor).delete = this
        findViewById<RichEditor>(R.id.editor).edtContentListener = this
        findViewById<EditText>(R.id.edt_title).setOnFocusChangeListener(this);
        findViewById<TextView>(R.id.tv_mes).setOnClickListener {
            findViewById<EditText>(R.id.edt_title).requestFocus()
            showSoftInput(findViewById<EditText>(R.id.edt_title))
        }
        MyLog.e("添加222");
        this.setClickSpaceHideSoft(false)

    }

    /**
     * Company picker; its result is handled under request code 101.
     */
    override fun gotoChoose() {
        startActivityForResult(Intent(this, CompanyChooseActivity::class.java), 101)
    }

    /**
     * Industry picker; its result is handled under request code 103.
     */
    override fun goIndustry() {
        startActivityForResult(Intent(this, IndustryChooseActivity::class.java), 103)
    }

    /**
     * Called when an industry tag is deleted from the text. It removes the first list entry whose
     * choosedName matches, and breaking right after removeAt keeps later indices from shifting
     * under the loop. An empty list yields the empty range 0..-1, so nothing happens.
     */
    override fun deleteIndustry(index: Int, str: String) {
        try {
            MyLog.e("industrys", str)
            for (i in 0..industrys.size - 1) {
                if (industrys[i].choosedName == str) {
                    industrys.removeAt(i);
                    break;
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

    /**
     * The formatting toolbar is visible only while the body editor has focus, and focusing the
     * title hides it. On showing, its buttons are synced to the editor's current bold and heading
     * flags.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val isEdt = v is RichEditor
        if (hasFocus && isEdt) {
            findViewById<EditorTool>(R.id.tool).visibility = View.VISIBLE
            if (isEdt) {
                findViewById<EditorTool>(R.id.tool).syncStatus((v as RichEditor).isBlod, v.isHeading)
            }
        } else {
            findViewById<EditorTool>(R.id.tool).visibility = View.GONE
        }
    }

    /**
     * Each pick appends an entry, so choosing the same company twice leaves two entries. Tag
     * deletions remove entries again, and draftEdit replaces the whole list.
     */
    var companys = ArrayList<CompanyBean>()
    var industrys = ArrayList<IndustryChooseActivity.ChooseIndustry>()

    /**
     * Keeps length equal to the editor's current character count after each content change.
     */
    override fun edtContent() {
        length = 0
        length = findViewById<RichEditor>(R.id.editor).text!!.length

    }

    /**
     * Toolbar toggles are applied to the single body editor returned by getFocusEdr.
     */
    override fun itl(isblod: Boolean) {
        getFocusEdr().isIntaic = isblod
    }

    override fun heading(isHeading: Boolean) {
        getFocusEdr().isHeading = isHeading
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PictureUtils.pickImg(this@PublishEditorActivity, 102, 1, 3, false, false, false)

            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                "请前往应用设置页面打开存储权限".toast()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun choosePhoto() {
        PictureUtils.pickImg(this@PublishEditorActivity, 102, 1, 3, false, false, false)

    }

    override fun chooseAt() {
        startActivityForResult(Intent(this, CompanyChooseActivity::class.java), 101)
    }

    override fun blod(isblod: Boolean) {
        Toast.makeText(this, "加粗", Toast.LENGTH_LONG).show()

        getFocusEdr().isBlod = isblod
    }

    /**
     * There is one body editor, so this always returns the same view regardless of focus.
     */
    fun getFocusEdr(): RichEditor {
        return findViewById<RichEditor>(R.id.editor)
    }

    /**
     * Mirror of deleteIndustry for companies, matching on briefName and removing only the first
     * match.
     */
    override fun deleteIndex(index: Int, str: String) {
        try {
            for (i in 0..companys.size - 1) {
                if (companys[i].briefName == str) {
                    companys.removeAt(i);
                    break;
                }

            }
            MyLog.e("companys", companys.toString())

        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Only RESULT_OK is handled. Code 102 carries an image, 101 a company and 103 an industry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers leave everything unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Only the first selection is used, since the screen holds one image.
                val media = selectList[0]
                MyLog.e(media.path)
                // Content URIs are resolved to a file path through FileUtils, so that the image
                // loader and the later upload both receive a path.
                if (media.path.contains("content://")) {
                    path = FileUtils.getPath(this, Uri.parse(media.path))
                } else {
                    path = media.path
                }
                ImageLoad.loadRoundImg(path, findViewById(R.id.img_add), 12)
                findViewById<ImageView>(R.id.img_close).visibility = View.VISIBLE
            } else if (requestCode == 101) {
                // The company is added to the list even when the editor lacks focus, but a tag is
                // inserted into the text only when the editor is focused.
                val company = data?.getSerializableExtra("bean") as CompanyBean;
                companys.add(company)
                if (findViewById<RichEditor>(R.id.editor).hasFocus()) {
                    // Reads the character just left of the cursor. With text "ab$" and the cursor
                    // at 3, it is "$", which is then deleted so the tag replaces the typed trigger
                    // instead of following it. An empty editor or a cursor at 0 gives "".
                    var charBeforeCursor =
                        if (findViewById<RichEditor>(R.id.editor).length() > 0 &&
                            findViewById<RichEditor>(R.id.editor).selectionStart > 0
                        ) findViewById<RichEditor>(R.id.editor).text?.get(findViewById<RichEditor>(R.id.editor).selectionStart - 1)
                            .toString() else ""
                    if (charBeforeCursor == "$") {
                        if (findViewById<RichEditor>(R.id.editor).selectionStart > 0) {
                            findViewById<RichEditor>(R.id.editor).text!!.delete(
                                findViewById<RichEditor>(R.id.editor).selectionStart - 1,
                                findViewById<RichEditor>(R.id.editor).selectionStart
                            )
                        }
                    }
                    var bean: RichEditor.EditorInsertBean = RichEditor.EditorInsertBean()
                    // Tag text is the brief name between dollar signs plus a trailing space, so
                    // typing continues outside the span.
                    bean.str = "$" + company.briefName + "$ "
                    bean.url = "https://www.publisher.example?linkText=" + company.briefName + "&companyId=" + company.comId
                    findViewById<RichEditor>(R.id.editor).insertMes(bean)
                    findViewById<RichEditor>(R.id.editor).requestFocus()
                    // The soft keyboard is shown 500 ms later, after focus is requested on the
                    // editor.
                    RxManager.delay(
                        500L,
                        Consumer<Any> { showSoftInput(findViewById<RichEditor>(R.id.editor)) })
                }


            } else if (requestCode == 103) {
                val industry = data?.getSerializableExtra("bean") as IndustryChooseActivity.ChooseIndustry;
                industrys.add(industry)
                if (findViewById<RichEditor>(R.id.editor).hasFocus()) {
                    //正文获取焦点了
                    var bean: RichEditor.EditorInsertBean = RichEditor.EditorInsertBean()
                    // Industry tags are wrapped in spaces with an i marker on each side of the
                    // name.
                    bean.str = " i${industry.choosedName}i "
                    bean.url = "https://www.industry.com?linkText=" + industry.choosedName + "&tagId=" + industry.tagId
                    findViewById<RichEditor>(R.id.editor).insertIndustry(bean)
                    findViewById<RichEditor>(R.id.editor).requestFocus()
                    RxManager.delay(
                        500L,
                        Consumer<Any> { showSoftInput(findViewById<RichEditor>(R.id.editor)) })

                }
            }
        }

    }

    override fun onBackPressed() {
        getContent()
        // With a title or body present, the text is saved as a draft and the screen stays open
        // until that save reports back. isBackSave makes the next isDraftSuccess emission finish
        // the activity instead of clearing the form.
        if (content.isNotEmpty() || titleStr.isNotEmpty()) {
            getContent()
            isBackSave = true
            viewModle.saveDraft(content, 0, contentHtml, titleStr, companyStr, messageId, "", arrayOf())

        } else {
            super.onBackPressed()

        }

    }

    /**
     * The form is cleared first, including any chosen image, because the draft's picture is not
     * loaded here. Setting messageId makes getPicStatus treat the post as a draft, and isDraftPic
     * records whether the draft has a picture of its own.
     */
    fun draftEdit(bean: DraftListBean) {
        findViewById<EditText>(R.id.edt_title).setText("")
        findViewById<RichEditor>(R.id.editor).setText("")
        path = ""
        findViewById<ImageView>(R.id.img_add).setImageResource(R.drawable.ic_add)
        findViewById<ImageView>(R.id.img_close).visibility = View.GONE
        findViewById<EditText>(R.id.edt_title).setText(bean.title)
        findViewById<RichEditor>(R.id.editor).insert(changeColorSpan(bean))
        // The draft's company and industry records replace both lists, so they match the spans
        // that changeColorSpan builds. Companies carry only name and id, and all other fields are
        // blank or zero.
        companys = bean.iyiouBiIntelligenceCompanyDBOS.map {
            CompanyBean(
                it.comName, "", "", it.comId, "", "", "", 0
            )
        } as ArrayList<CompanyBean>
        industrys = (bean.iyiouMessageTagPVOS.map {
            IndustryChooseActivity.ChooseIndustry(it.tagName, it.tagId)
        } as ArrayList<IndustryChooseActivity.ChooseIndustry>)

        messageId = bean.messageId
        isDraftPic = !bean.picUrls.isNullOrEmpty()
    }
}
