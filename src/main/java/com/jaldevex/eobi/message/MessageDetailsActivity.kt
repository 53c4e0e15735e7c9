/*
 * Shows one message in detail: its author header, HTML body in a WebView, photo grid, related data
 * list, tags, a comment fragment and a three-way positive/neutral/negative feedback panel.
 * initViewAndEvents reads the message id and flags from the intent. mesDetails then sets up the
 * WebView, registers LiveData observers on MessageDetailsViewModle and asks it to load the
 * message, related reports and feedback counts. The loaded NewsInfoBean is cached in bean, which
 * the share, edit, author and comment-count handlers read and update locally. Commenting, sharing
 * and voting go back through the view model, whose results are observed here and passed on as
 * EventCenter events. Incoming CommentCountEvents keep the comment label current without reloading
 * the message.
 */
package com.jaldevex.eobi.message

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.library.BaseVMActivity
import com.example.library.Utils.MyLog
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.google.android.material.appbar.AppBarLayout
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.NewsInfoBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.VestUserBean
import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.data.adapter.DataListAdapter
import com.jaldevex.eobi.dialog.BottomShareDialog
import com.jaldevex.eobi.dialog.CommentDialog
import com.jaldevex.eobi.event.AddComment
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.event.CountAdd
import com.jaldevex.eobi.event.FeedStatus
import com.jaldevex.eobi.message.adapter.TalkingMesPhotoAdapter
import com.jaldevex.eobi.message.fragment.CommentFragment
import com.jaldevex.eobi.message.fragment.add_code
import com.jaldevex.eobi.message.viewmodle.MessageDetailsViewModle
import com.jaldevex.eobi.publish.PublishRichEditorActivity
import com.jaldevex.eobi.publish.PublishTalkingRichEditorActivity
import com.jaldevex.eobi.utils.YmengClick
import com.jaldevex.eobi.utils.copyText
import com.jaldevex.eobi.utils.countType
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.goToDataDetailsActivity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.tagLayout
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.userPhotoMessage
import com.jaldevex.eobi.view.MessageWebView
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * Views are looked up with findViewById at each use. State shared between handlers lives in bean,
 * telegram, talk and the two adapters.
 */
class MessageDetailsActivity : BaseVMActivity<MessageDetailsViewModle>() {
    /**
     * Null until newsInfo first emits, so every handler that needs it checks for null first and
     * does nothing before the load.
     */
    var bean: NewsInfoBean? = null
    override fun getModel(): Class<MessageDetailsViewModle> {
        return MessageDetailsViewModle::class.java
    }

    /**
     * Assigned in initViewAndEvents only after mesDetails has registered the reports observer, so
     * that observer must not receive data before this assignment runs.
     */
    lateinit var dataAdapter: DataListAdapter
    /**
     * Handles only a CommentCountEvent for the shown message. Type 0 adds one comment, and type 1
     * subtracts eventCount.count, so 12 comments minus a count of 3 leaves 9. Events for other
     * messages, or events that arrive before bean loads, are ignored.
     */
    protected override fun onGetEvent(eventCenter: EventCenter<*>) {
        if (eventCenter.data is CommentCountEvent) {
            val eventCount = eventCenter.data as CommentCountEvent
            MyLog.e(eventCount.toString())
            if (bean == null || eventCount.messageId != bean!!.messageId) {
                return
            }
            when (eventCount.type) {
                0 -> {
                    bean!!.commentCount = bean!!.commentCount + 1
                }
                1 -> {
                    bean!!.commentCount = bean!!.commentCount - eventCount.count
                }
            }
            // The label is refreshed for every matching event, including types that changed
            // nothing.
            findViewById<TextView>(R.id.tv_comment).text =
                "评论 " + bean!!.commentCount.countType()
        }
    }

    /**
     * Set from the intent; the value "telegram" hides the title once the message loads.
     */
    private var telegram = ""
    /**
     * A non-empty talk_key makes onPageFinished collapse the app bar after the body has rendered.
     */
    var talk = ""
    protected override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        // Missing string extras default to empty strings.
        val id = intent.extras!!.getString("id", "")
        telegram = intent.extras!!.getString("telegram", "")
        talk = intent.extras!!.getString("talk_key", "")
        // Runs before the adapters below are assigned, yet it registers observers that use them,
        // so no observer may be delivered a value before this method finishes.
        mesDetails(id)
        findViewById<ImageView>(R.id.img_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                YmengClick(this@MessageDetailsActivity, "share_click", mapOf(
                    "message_id" to id)
                )
                // The dialog reports the chosen position. Position 0 shares a link to WEIXIN, 1
                // shares to WEIXIN_CIRCLE and 2 opens ShareCardPicActivity with the bean.
                // clickCount is sent first for any position.
                val dialog = BottomShareDialog(this@MessageDetailsActivity, object :
                    BottomShareDialog.shareListener {
                    override fun share(position: Int) {
                        if (bean == null) {
                            return
                        }
                        viewModle.clickCount(id)
                        when (position) {
                            0 -> {
                                YmengClick(this@MessageDetailsActivity, "share_click", mapOf(
                                    "share_type" to "wechat")
                                )

                                viewModle.shareLink(
                                    bean,
                                    this@MessageDetailsActivity,
                                    SHARE_MEDIA.WEIXIN
                                )
                            }
                            1 -> {
                                YmengClick(this@MessageDetailsActivity, "share_click", mapOf(
                                    "share_type" to "moments")
                                )
                                viewModle.shareLink(
                                    bean,
                                    this@MessageDetailsActivity,
                                    SHARE_MEDIA.WEIXIN_CIRCLE
                                )
                            }
                            2 -> {
                                YmengClick(this@MessageDetailsActivity, "share_click", mapOf(
                                    "share_type" to "picture")
                                )
                                goToActivityWithBundle(ShareCardPicActivity::class.java, Bundle().apply {
                                    putSerializable("picBean", bean)
                                })
                            }
                        }
                        // The count is raised locally for any position, so 4 becomes 5 and the
                        // label shows the new value; nothing here reads it back from the server.
                        bean!!.shareCount = bean!!.shareCount + 1
                        findViewById<TextView>(R.id.tv_foward).text =
                            "转发 " + bean!!.shareCount.countType();
                    }
                })
                if (bean != null) {
                    // The edit entry is hidden unless the current user wrote the message; with no
                    // bean loaded the dialog keeps its default.
                    dialog.isHideEdit = bean!!.userId != com.jaldevex.eobi.utils.getUserId()
                }
                // fuc is the dialog's edit action. It copies the message into a DraftListBean and
                // reopens it in the editor that matches its type.
                dialog.fuc = object : Function0<Unit> {
                    override fun invoke() {
                        if (bean == null) {
                            return
                        }
                        bean?.let {
                            val data = DraftListBean(
                                bean!!.picUrls,
                                bean!!.content,
                                bean!!.contentHtml,
                                bean!!.name,
                                bean!!.topicId,
                                bean!!.type,
                                bean!!.messageId,
                                bean!!.iyiouBiIntelligenceCompanyDBOS,
                                bean!!.iyiouMessageTagPVOS,
                                bean!!.title,
                                status = bean!!.status
                            )
                            // Type "1" messages go to the talking editor and every other type goes
                            // to the rich-text editor; both receive the draft under "draftBean".
                            if (bean!!.type == "1")
                                goToActivityWithBundle(PublishTalkingRichEditorActivity::class.java,
                                    Bundle().apply {
                                        putSerializable("draftBean", data)
                                    })
                            else
                                goToActivityWithBundle(PublishRichEditorActivity::class.java,
                                    Bundle().apply {
                                        putSerializable("draftBean", data)
                                    })


                        }
                    }
                }
                dialog.show()

            }

        })
        // Comments are shown by a separate fragment keyed by the same message id.
        addFragment(
            R.id.container,
            CommentFragment.getInstance(id)
        )
        findViewById<TextView>(R.id.tv_news_title).setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                copyText(this@MessageDetailsActivity, findViewById<TextView>(R.id.tv_news_title).text.toString())
                return true
            }
        })
        // The avatar and the name both open the author page, but only once the message has loaded.
        findViewById<RelativeLayout>(R.id.rl_photo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (bean != null) {
                    goToAuthorInfoActivity(this@MessageDetailsActivity, bean!!.userId)
                }
            }
        })
        findViewById<TextView>(R.id.tv_name).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if (bean != null) {
                    goToAuthorInfoActivity(this@MessageDetailsActivity, bean!!.userId)
                }
            }
        })
        findViewById<TextView>(R.id.tv_talk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Commenting requires login; a logged-out user is sent to the login screen and no
                // dialog opens.
                if (!isLogin()){
                    goToLoginActivity(this@MessageDetailsActivity)
                    return
                }
                val commentDialog=   CommentDialog(this@MessageDetailsActivity, object :
                    CommentDialog.CommentListener {
                    override fun send(msg: String) {
                        // Empty comments are rejected with a toast before any identity is chosen.
                        if (msg.length == 0) {
                            toast("评论内容不能为空")
                            return
                        }
                        // The lambda's bean parameter shadows the activity's bean field. A null
                        // VestUserBean posts with an empty identity; otherwise the comment is
                        // posted with that vest user's id.
                        goToChooseIndentity(this@MessageDetailsActivity, "1") { bean: VestUserBean? ->
                            if (bean == null) {
                                comment(id, msg, "")
                            } else {
                                comment(id, msg, bean.userId)

                            }
                        }

                    }
                }, "写评论")
                commentDialog.show()
            }
        })
        // Votes map to 1 for positive, -1 for negative and 0 for neutral, the same codes that
        // feedBean.userFeedback reports back.
        findViewById<TextView>(R.id.tv_positive_select).setOnClickListener {
            commitType(1, id)
        }
        findViewById<TextView>(R.id.tv_nagative_select).setOnClickListener {
            commitType(-1, id)
        }
        findViewById<TextView>(R.id.tv_middle_select).setOnClickListener {
            commitType(0, id)
        }
        // After a vote is committed, a FeedStatus event carries the new state and the counts are
        // fetched again, which redraws the panel through the feedBean observer.
        viewModle.commitFeedBackResult.observe(this, Observer {
            postEvent(EventCenter(FeedStatus("列表改变状态", it, id)))
            viewModle.getFeedBackCount(id)
        })
        val photoRecycleView = findViewById<RecyclerView>(R.id.recycleview_photo)

        talkingMesPhotoAdapter = TalkingMesPhotoAdapter()
        photoRecycleView.adapter = talkingMesPhotoAdapter
        // Photos are laid out three per row; tapping one opens the gallery at that position with
        // the adapter's full URL list.
        photoRecycleView.layoutManager = GridLayoutManager(this, 3)
        talkingMesPhotoAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                goToLookPicActivity(
                    this@MessageDetailsActivity,
                    talkingMesPhotoAdapter.data,
                    position
                )
            }
        })
        val dataRecycleView = findViewById<RecyclerView>(R.id.recycle_data)
        dataAdapter = DataListAdapter()
        dataRecycleView.adapter = dataAdapter
        dataRecycleView.layoutManager = LinearLayoutManager(this)
        dataAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                goToDataDetailsActivity(
                    this@MessageDetailsActivity,
                    dataAdapter.data[position]
                )
            }
        })
    }

    /**
     * Re-enables all three vote buttons; the feedBean observer calls it when the user has not
     * voted.
     */
    fun click() {
        findViewById<TextView>(R.id.tv_nagative_select).isClickable = true
        findViewById<TextView>(R.id.tv_positive_select).isClickable = true
        findViewById<TextView>(R.id.tv_middle_select).isClickable = true
    }

    /**
     * Disables the vote buttons once a choice is recorded, so the panel cannot change that choice.
     */
    private fun noClick() {
        findViewById<TextView>(R.id.tv_nagative_select).isClickable = false
        findViewById<TextView>(R.id.tv_positive_select).isClickable = false
        findViewById<TextView>(R.id.tv_middle_select).isClickable = false
    }

    /**
     * Posts a comment on the message itself. The message id is passed twice, and the other
     * constant arguments are handed to sendComment unchanged.
     */
    fun comment(messgeId: String, content: String, identity: String) {
        YmengClick(mContext,
            "comment_click",
            mapOf("message_id" to messgeId)
        )
        viewModle.sendComment(messgeId, content, messgeId, "1", 0, 1, null, identity)
    }

    /**
     * Login is checked here rather than in each button handler; a logged-out tap opens login and
     * sends nothing.
     */
    fun commitType(type: Int, messageId: String) {
        if (!isLogin()) {
            goToLoginActivity(this)
            return
        }
        viewModle.commitFeedBack(type, messageId)
    }

    /**
     * Sets up the WebView, registers every LiveData observer and starts the loads. LiveData also
     * delivers any value it already holds when an observer attaches, so the order of registering
     * and requesting does not lose a result.
     */
    private fun mesDetails(id: String) {
        YmengClick(this, "detail_page_view", mapOf("message_id" to id))
        // JavaScript is enabled for the asset script that the body page links to; zoom controls
        // and scroll bars are turned off.
        findViewById<MessageWebView>(R.id.web).getSettings().setJavaScriptEnabled(true);
        findViewById<MessageWebView>(R.id.web).getSettings().setSupportZoom(false);
        findViewById<MessageWebView>(R.id.web).getSettings().setDisplayZoomControls(false);
        findViewById<MessageWebView>(R.id.web).getSettings().setBuiltInZoomControls(false);
        findViewById<MessageWebView>(R.id.web).setVerticalScrollBarEnabled(false);
        findViewById<MessageWebView>(R.id.web).setHorizontalScrollBarEnabled(false);
        findViewById<MessageWebView>(R.id.web).webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from navigating anywhere. A link with a companyId
            // query parameter opens the company screen with that id, and any other link does
            // nothing.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                MyLog.e(request.url.toString())
                try {
                    // getQueryParameter throws for non-hierarchical URIs such as mailto:, and the
                    // empty catch turns that into a no-op.
                    val comId = request.url.getQueryParameter("companyId")
                    if (comId != null) {
                        val bundle = Bundle()
                        bundle.putString("comId", comId)
                        goToActivityWithBundle(CompanyContainerActivity::class.java, bundle)

                    }

                } catch (E: Exception) {
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // For talk entries the app bar is collapsed with animation 500 ms after the page
                // finishes. The loading image is hidden in every case.
                if (talk.length> 0) {
                    findViewById<AppBarLayout>(R.id.appbar).postDelayed(object : Runnable {
                        override fun run() {
                            findViewById<AppBarLayout>(R.id.appbar).setExpanded(false, true)
                        }
                    }, 500)
                }
                findViewById<ImageView>(R.id.img_loading).visibility = View.GONE
            }
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        viewModle.queryNewsInfo(id)
        viewModle.aboutData(id)
        viewModle.reports.observe(this, Observer {
            // With no related reports, the section title is collapsed by giving it zero height and
            // the list stays empty.
            if (it == null || it.isEmpty()) {
                findViewById<TextView>(R.id.tv_data_title).height = 0
            } else {
                dataAdapter.setList(it);

            }
        })
        viewModle.newsInfo.observe(this, Observer {
            try {
                // Every emission posts a CountAdd of 1 for this id, so a repeated newsInfo value
                // is counted again.
                postEvent(EventCenter(CountAdd(id, 1)))
                bean = it
                findViewById<ImageView>(R.id.img_share).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_name).text = it.userName
                userPhotoMessage(it.photo, it.userName, findViewById<RelativeLayout>(R.id.rl_photo))
                findViewById<TextView>(R.id.tv_look_count).text = it.readCount.countType()
                findViewById<TextView>(R.id.tv_time).text = it.pubTime
                findViewById<TextView>(R.id.tv_comment).text =
                    "评论 " + it.commentCount.countType()
                findViewById<TextView>(R.id.tv_foward).text = "转发 " + it.shareCount.countType()

                findViewById<TextView>(R.id.tv_news_title).text = it.title;
                // The title is hidden when it is missing or when the screen was opened with the
                // telegram flag.
                if (it.title == null || it.title == "" || telegram=="telegram") {
                    findViewById<TextView>(R.id.tv_news_title).height = 0
                }
                // Only type "1" messages with picture URLs show the photo grid; otherwise the grid
                // keeps its layout visibility.
                if (it.type == "1") {
                    if (!it.picUrls.isNullOrEmpty()) {
                        talkingMesPhotoAdapter.setList(it.picUrls)
                        findViewById<RecyclerView>(R.id.recycleview_photo).visibility = View.VISIBLE
                    }

                }

                // userLevel 0 hides the badge, 1 shows the blue icon and any other value shows the
                // yellow one.
                findViewById<ImageView>(R.id.img_type).visibility =
                    if (it.userLevel == 0) View.GONE else View.VISIBLE
                findViewById<ImageView>(R.id.img_type).setImageResource(if (it.userLevel == 1) R.drawable.ic_vip_blue_18 else R.drawable.ic_vip_yellow_18)
                // Tags become visible if the message has tag objects or a topic name; tagLayout is
                // called either way.
                if (!it.iyiouMessageTagPVOS.isNullOrEmpty() || !it.name.isNullOrEmpty()) {
                    findViewById<TagFlowLayout>(R.id.tag_layout).visibility = View.VISIBLE
                }
                tagLayout(findViewById<TagFlowLayout>(R.id.tag_layout),
                    it.iyiouMessageTagPVOS,
                    it.name,
                    it.topicId,
                    it.topicType)

                val builder = StringBuilder()
                builder.append("<HTML><HEAD><LINK href=\"file:///android_asset/a.css\" type=\"text/css\" rel=\"stylesheet\"/> <script type=\"text/javascript\" src=\"file:///android_asset/b.js\"></script></HEAD><body>")
                // Before wrapping, text matching the regex " i.*?i " is removed and every #0086f0
                // colour is replaced by #367AC7.
                builder.append(it.contentHtml.replace(" i.*?i ".toRegex(), "").replace("#0086f0".toRegex(), "#367AC7"))
                builder.append("</body></HTML>")
                MyLog.e("httml", builder.toString())
                findViewById<MessageWebView>(R.id.web).loadDataWithBaseURL(
                    null, builder.toString(),
                    "text/html", "utf-8", null
                )
            } catch (E: Exception) {
                // A failure while binding stops the remaining view updates and is only printed;
                // fields already set, including bean, keep their new values.
                E.printStackTrace()
            }
        })

        // upDateCount values are passed on as CountAdd events for this id.
        viewModle.upDateCount.observe(this, Observer {
            postEvent(EventCenter(CountAdd(id, it)))
        });
        viewModle.addCommentResult.observe(this, Observer {
            if (it) {
                // A successful comment is announced as an event under add_code.
                postEvent(EventCenter(add_code, AddComment("发布评论成功")))
            }
        })
        // First feedback load; later reloads come from the vote-result observer.
        viewModle.getFeedBackCount(id)
        viewModle.feedBean.observe(this, Observer {
            // Shares are taken of all three votes. For example, 3 positive, 1 neutral and 2
            // negative give 50% and 16.67%, rounded to 17%, leaving 100 - 50 - 17 = 33% for
            // negative.
            val count = it.positive + it.negative + it.neutral
            val positivePercent = showPercent(
                findViewById<TextView>(R.id.tv_positive),
                it.positive.toFloat() / count * 1.0f * 100,
                findViewById<ProgressBar>(R.id.pb_positive)
            )
            val middlePercent = showPercent(
                findViewById<TextView>(R.id.tv_middle),
                it.neutral.toFloat() / count * 1.0f * 100,
                findViewById<ProgressBar>(R.id.pb_middle)
            )
            if (count > 0) {
                // negative share is the remainder (at least 0) so the three percentages add up to 100
                findViewById<TextView>(R.id.tv_nagative).text =
                    maxOf(0, 100 - positivePercent - middlePercent).toString() + "%"
                findViewById<ProgressBar>(R.id.pb_nagative).progress =
                    maxOf(0, 100 - positivePercent - middlePercent)
            } else {
                // With no votes the count is 0, so each share is 0/0 = NaN; Math.round turns NaN
                // into 0, and every bar shows 0%.
                showPercent(
                    findViewById<TextView>(R.id.tv_nagative),
                    it.negative.toFloat() / count * 1.0f * 100,
                    findViewById<ProgressBar>(R.id.pb_nagative)
                )
            }
            // -2 means the user has not voted, so all buttons are enabled and styled alike. -1, 0
            // and 1 highlight the chosen button and disable all three. Any other value leaves the
            // buttons as they were.
            when (it.userFeedback) {
                -2 -> {
                    click()
                    findViewById<TextView>(R.id.tv_positive_select).text = "选择"
                    findViewById<TextView>(R.id.tv_positive_select).setTextColor(Color.parseColor(
                        "#FFFFFF"))
                    findViewById<TextView>(R.id.tv_middle_select).setTextColor(Color.parseColor(
                        "#FFFFFF"))
                    findViewById<TextView>(R.id.tv_nagative_select).setTextColor(Color.parseColor(
                        "#FFFFFF"))
                    findViewById<TextView>(R.id.tv_positive_select).setBackgroundResource(R.drawable.ic_red_choose)
                    findViewById<TextView>(R.id.tv_middle_select).setBackgroundResource(R.drawable.ic_red_choose)
                    findViewById<TextView>(R.id.tv_nagative_select).setBackgroundResource(R.drawable.ic_red_choose)
                }
                -1 -> {
                    findViewById<TextView>(R.id.tv_nagative_select).text = "已选择"
                    findViewById<TextView>(R.id.tv_nagative_select).setTextColor(Color.parseColor(
                        "#FF410f"))
                    findViewById<TextView>(R.id.tv_positive_select).setTextColor(Color.parseColor(
                        "#333333"))
                    findViewById<TextView>(R.id.tv_middle_select).setTextColor(Color.parseColor(
                        "#333333"))
                    findViewById<TextView>(R.id.tv_nagative_select).setBackgroundResource(R.drawable.ic_choosed)
                    findViewById<TextView>(R.id.tv_positive_select).setBackgroundResource(R.drawable.ic_gray_choose)
                    findViewById<TextView>(R.id.tv_middle_select).setBackgroundResource(R.drawable.ic_gray_choose)
                    noClick()
                }
                0 -> {
                    noClick()
                    findViewById<TextView>(R.id.tv_middle_select).text = "已选择"
                    findViewById<TextView>(R.id.tv_middle_select).setTextColor(Color.parseColor(
                        "#FF410f"))
                    findViewById<TextView>(R.id.tv_positive_select).setTextColor(Color.parseColor(
                        "#333333"))
                    findViewById<TextView>(R.id.tv_nagative_select).setTextColor(Color.parseColor(
                        "#333333"))
                    findViewById<TextView>(R.id.tv_middle_select).setBackgroundResource(R.drawable.ic_choosed)
                    findViewById<TextView>(R.id.tv_positive_select).setBackgroundResource(R.drawable.ic_gray_choose)
                    findViewById<TextView>(R.id.tv_nagative_select).setBackgroundResource(R.drawable.ic_gray_choose)
                }
                1 -> {
                    noClick()
                    findViewById<TextView>(R.id.tv_positive_select).text = "已选择"
                    findViewById<TextView>(R.id.tv_positive_select).setTextColor(Color.parseColor(
                        "#FF410f"))
                    findViewById<TextView>(R.id.tv_middle_select).setTextColor(Color.parseColor(
                        "#333333"))
                    findViewById<TextView>(R.id.tv_nagative_select).setTextColor(Color.parseColor(
                        "#333333"))
                    findViewById<TextView>(R.id.tv_positive_select).setBackgroundResource(R.drawable.ic_choosed)
                    findViewById<TextView>(R.id.tv_middle_select).setBackgroundResource(R.drawable.ic_gray_choose)
                    findViewById<TextView>(R.id.tv_nagative_select).setBackgroundResource(R.drawable.ic_gray_choose)
                }
            }
        })
    }

    lateinit var talkingMesPhotoAdapter: TalkingMesPhotoAdapter
    override fun getLayoutId(): Int {

        return R.layout.activity_message_details
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false;
    }

    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    override fun requestDataOnResume() {

    }
}

/**
 * Rounds a percentage to the nearest whole number, with halves going up so 16.5 becomes 17. It
 * writes "n%" to the label and the same value to the progress bar, then returns it so callers can
 * work out a remainder.
 */
fun showPercent(tv: TextView, percent: Float, pb: ProgressBar): Int {
    MyLog.e("percent",percent.toString())
    val rounded = Math.round(percent)
    tv.text = "$rounded%"
    pb.progress = rounded
    return rounded
}
