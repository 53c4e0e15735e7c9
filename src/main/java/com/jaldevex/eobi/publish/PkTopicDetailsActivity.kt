/*
 * Shows one debate topic with two paged feedback lists: side "1" on the left and side "-1" on the
 * right. The topicInfo observer runs first in the flow. It stores the topic, lays out the header
 * area through a strategy, and requests page one of both sides. Each pkNews response goes to the
 * side named by its feedback tag, either replacing or appending that side's items, and then
 * setEmpty chooses placeholders from the leftList and rightList mirrors. Page counters and
 * load-more flags are shared state; publishing, PkEvent and DeleteEvent reset them to page 1 and
 * reload.
 */
package com.jaldevex.eobi.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.callback.ResultCallBack
import com.example.library.event.EventCenter
import com.google.android.material.appbar.AppBarLayout
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicInfo
import com.jaldevex.eobi.dialog.BottomShareDialog
import com.jaldevex.eobi.event.DeleteEvent
import com.jaldevex.eobi.event.MainLoginResult
import com.jaldevex.eobi.event.PkEvent
import com.jaldevex.eobi.publish.adapter.PkAdapter
import com.jaldevex.eobi.publish.strategy.JoinedStrategy
import com.jaldevex.eobi.publish.strategy.PkLayoutStatus
import com.jaldevex.eobi.publish.strategy.PkTopicDetailsManager
import com.jaldevex.eobi.publish.strategy.UnjoinStrategy
import com.jaldevex.eobi.publish.viewmodle.TempEntity
import com.jaldevex.eobi.publish.viewmodle.TopicViewModel
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.listTread
import kotlinx.android.synthetic.main.activity_pk_topic_details.*
import kotlin.math.abs

/**
 * PK话题详情页
 */
class PkTopicDetailsActivity : BaseVMActivity<TopicViewModel>() {

    /**
     * Inflated once in initViewAndEvents and reused. Each time topic info arrives it is attached
     * as a header to the side matching the user's feedback; clicking it opens the publish screen.
     */
    private var headView: View? = null
    /**
     * Set only by the topicInfo observer. The header click and the pkNews observer dereference it
     * with !!, so they rely on topic info having arrived first.
     */
    var info: TopicInfo? = null
    /**
     * True while a load-more request for that side is pending, so the pkNews observer appends
     * instead of replacing. Every full reload sets it back to false.
     */
    private var isLoadMoreLeft = false
    private var isLoadMoreRight = false

    lateinit var leftAdapter: PkAdapter
    lateinit var rightAdapter: PkAdapter

    /**
     * Copied from the loaded topic and passed on to the publish screen together with topicId.
     */
    var topicName: String = ""
    var topicId: String = ""

    //左右两边列表页号
    var pagLeft: Int = 1
    /**
     * Each load-more increments the counter before requesting, so the first load-more asks for
     * page 2. Every reload path sets both counters back to 1.
     */
    var pageRight: Int = 1
    override fun getLayoutId(): Int = R.layout.activity_pk_topic_details
    /**
     * Wires the collapsing toolbar, both adapters, the header, sharing and paging, and then starts
     * the topic request. The observers registered here drive every later list update.
     */
    override fun initViewAndEvents() {
        // The screen requires a "topicId" extra; the !! throws if it is missing.
        topicId = intent.getStringExtra("topicId")!!
        app_bar.addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
                // The toolbar stays transparent until the scroll distance reaches the top of shad.
                // For example, with shad.top at 300, an offset of -120 gives 120, which keeps the
                // transparent style, while -300 switches to the white bar and light status bar.
                val abs = abs(verticalOffset)
                if(abs < shad.top){
                    ll_title.setBackgroundColor(resources.getColor(R.color.transparency))
                    img_back.setImageResource(R.drawable.ic_details_back)
                    iv_share.setImageResource(R.drawable.ic_company_share);
                    StatusBarUtil.transparencyBar(this@PkTopicDetailsActivity)
                }else{
                    ll_title.setBackgroundColor(resources.getColor(R.color.white))
                    img_back.setImageResource(R.drawable.ic_back)
                    iv_share.setImageResource(R.drawable.ic_company_share_head);
                    StatusBarUtil.setStatusBarColor(
                        this@PkTopicDetailsActivity,
                        R.color.white
                    )
                    StatusBarUtil.StatusBarLightMode(this@PkTopicDetailsActivity)
                }


            }

        })
        leftAdapter = PkAdapter(0)
        recycleview_left.adapter = leftAdapter
        recycleview_left.layoutManager = LinearLayoutManager(this)
        rightAdapter = PkAdapter(1)
        recycleview_right.adapter = rightAdapter
        recycleview_right.layoutManager = LinearLayoutManager(this)

        // Both sides route their praise and unpraise taps to operate. The position passed is the
        // index into the adapter's data, not counting headers.
        leftAdapter.addChildClickViewIds(R.id.ll_praise, R.id.ll_unpraise)
        leftAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = leftAdapter.data[position]
            operate(view, item, position)
        }
        rightAdapter.addChildClickViewIds(R.id.ll_praise, R.id.ll_unpraise)
        rightAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = rightAdapter.data[position]
            operate(view, item, position)
        }


       // One listener is shared by both lists. It reads the tapped NewsBean from whichever adapter
       // fired and opens its detail page by messageId.
       val listener= object :OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val item = adapter.data[position] as NewsBean
                goToActivityWithBundle(UserPointDetailsActivity::class.java, Bundle().apply {
                    putString("id",item.messageId)
                })
            }
        }
        leftAdapter.setOnItemClickListener(listener)
        rightAdapter.setOnItemClickListener(listener)
        img_back.setOnClickListener {
            finish()
        }
        // Inflated without a parent so it can be attached as an adapter header later. The code
        // always calls removeAllHeaderView before adding it, so it is never attached twice.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_pk_add, null, false)
        headView!!.setOnClickListener {
            goToActivityForResult(Intent(this,PublishUserPointActivity::class.java).apply {
                putExtra("topicId",topicId)
                putExtra("topicName",topicName)
                // info is non-null here because the header is only added inside the topicInfo
                // observer, after info is set.
                putExtra("side",info!!.feedback)
            },100,object : ResultCallBack {
                override fun getResultCallBackIntent(resultCode: Int, data: Intent?) {
                    // After a successful publish the header is removed, and the side matching the
                    // user's feedback is hidden with a "thinking" placeholder. The pkNews observer
                    // shows that list again once a non-empty page arrives. Paging state is then
                    // reset and both sides are reloaded from page 1.
                    if (resultCode== Activity.RESULT_OK){
                        leftAdapter.removeAllHeaderView()
                        rightAdapter.removeAllHeaderView()

                        when(info!!.feedback){
                            "1"->{
                                recycleview_left.visibility=View.GONE
                                img_empty_left.setImageResource(R.drawable.ic_mind)
                                tv_mes_left.text="正方还在思考"
                            }
                            else->{
                                recycleview_right.visibility=View.GONE
                                img_empty_right.setImageResource(R.drawable.ic_mind)
                                tv_mes_right.text="反方还在思考"
                            }
                        }
                        pagLeft=1
                        pageRight=1
                        isLoadMoreLeft = false; isLoadMoreRight = false
                        refreshLayout_left.resetNoMoreData(); refreshLayout_right.resetNoMoreData()
                        viewModle.getFeedBackList(pagLeft, topicId, "1")
                        viewModle.getFeedBackList(pageRight, topicId, "-1")

                    }
                }
            })

        }
        iv_share.setOnClickListener {
            var dialog =
                BottomShareDialog(this, object : BottomShareDialog.shareListener {
                    override fun share(position: Int) {
                        // Before topic info has loaded, choosing a share target does nothing.
                        if(info==null){
                            return
                        }
                        when (position) {
                            0 -> {//分享到微信
                                viewModle.shareLink(info!!,this@PkTopicDetailsActivity,SHARE_MEDIA.WEIXIN);

                            }
                            1 -> {//微信朋友圈
                                viewModle.shareLink(info!!,this@PkTopicDetailsActivity,SHARE_MEDIA.WEIXIN_CIRCLE);
                            }
                        }

                    }
                })
            dialog.isHidePic = true
            dialog.show()
        }
        // Pull-to-refresh is off on both sides, so the layouts only page forward through
        // load-more.
        refreshLayout_left.setEnableRefresh(false)
        refreshLayout_right.setEnableRefresh(false)
        viewModle.topicInfo(topicId)
        viewModle.topicInfo.observe(this, Observer {
            // topicInfo posts null when the request fails.
            if (it == null) return@Observer
            info = it
            topicName = it.name
            tv_topic_name.text = it.name
            tv_intro.text = it.intro
            tv_intro.visibility = if (it.intro.isNullOrEmpty()) View.GONE else View.VISIBLE
            tv_join_count.text = "${it.totalFeedbackCounts}人参与"
            // The strategy is chosen from the user's feedback value: "-2" selects UnjoinStrategy
            // and any other value, such as "1" or "-1", selects JoinedStrategy. The manager then
            // lays out ll using it.
            val status: PkLayoutStatus = if (it.feedback == "-2") {
                UnjoinStrategy()
            } else JoinedStrategy()
            val manager = PkTopicDetailsManager(
                status
            )
            manager.layout(ll, viewModle, it)
            // This observer fires again whenever topicInfo is re-requested (for example after
            // PkEvent), so old headers are cleared before one is possibly re-added.
            leftAdapter.removeAllHeaderView()
            rightAdapter.removeAllHeaderView()
            // The add header goes only on the side equal to the user's feedback, and only when
            // isPublishedView is false. With feedback "-2", neither side gets it.
            if (!it.isPublishedView) {
                recycleview_left.visibility=View.VISIBLE
                recycleview_right.visibility=View.VISIBLE
               if(it.feedback=="1"){
                   leftAdapter.addHeaderView(headView!!)
               }else if(it.feedback=="-1"){
                   rightAdapter.addHeaderView(headView!!)
               }
            }
            // These requests use the current counters, which the PkEvent path has already reset to
            // 1. They take the id from the loaded topic rather than the intent extra.
            viewModle.getFeedBackList(pagLeft, it.topicId, "1")
            viewModle.getFeedBackList(pageRight, it.topicId, "-1")


        })
        refreshLayout_left.setOnLoadMoreListener {
            // The flag tells the observer to append this page to the left list.
            pagLeft++
            isLoadMoreLeft = true
            viewModle.getFeedBackList(pagLeft, topicId, "1")
        }
        refreshLayout_right.setOnLoadMoreListener {
            pageRight++
            isLoadMoreRight = true
            viewModle.getFeedBackList(pageRight, topicId, "-1")
        }
        // Responses are matched to a side by their feedback tag; tags other than "1" and "-1" are
        // ignored.
        viewModle.pkNews.observe(this,
            Observer<TempEntity?> {
                if (it != null) {
                    when (it.feedback) {
                        "1" -> {
                            // An empty page marks the end of the data. During load-more the adapter
                            // keeps its earlier items; an empty first page empties the side. setEmpty
                            // still runs.
                            if (it.list.isNullOrEmpty()) {//是否有更多
                                if (!isLoadMoreLeft) { leftAdapter.setList(null); leftList = ArrayList() }
                                refreshLayout_left.finishLoadMoreWithNoMoreData() //完成加载并标记没有更多数据
                            } else {
                                recycleview_left.visibility=View.VISIBLE
                                if (isLoadMoreLeft) {
                                    leftAdapter.addData(it.list)
                                    leftList.addAll(it.list)
                                } else {
                                    leftAdapter.setList(it.list)
                                    // From here on leftList is the page's list itself, and later
                                    // load-mores add to it.
                                    leftList = it.list as ArrayList<NewsBean>

                                }
                                refreshLayout_left.finishLoadMore()
                            }
                            // Runs after every left response, empty or not, so placeholders follow
                            // the latest contents of both mirrors.
                            setEmpty(info!!)
                        }
                        "-1" -> {
                            // Mirrors the left branch, using the right adapter, flag, mirror and
                            // refresh layout.
                            if (it.list.isNullOrEmpty()) {//是否有更多
                                if (!isLoadMoreRight) { rightAdapter.setList(null); rightList = ArrayList() }
                                refreshLayout_right.finishLoadMoreWithNoMoreData() //完成加载并标记没有更多数据
                            } else {
                                recycleview_right.visibility=View.VISIBLE
                                if (isLoadMoreRight) {
                                    rightAdapter.addData(it.list)
                                    rightList.addAll(it.list)
                                } else {
                                    rightAdapter.setList(it.list)
                                    rightList = it.list as ArrayList<NewsBean>

                                }
                                refreshLayout_right.finishLoadMore()
                            }
                            setEmpty(info!!)
                        }
                    }
                }

            })
    }


    /**
     * These mirrors track what each side holds; setEmpty and emptyView read only these to pick
     * placeholders.
     */
    private var leftList: ArrayList<NewsBean> = ArrayList<NewsBean>()
    private var rightList: ArrayList<NewsBean> = ArrayList<NewsBean>()


    /**
     * PkEvent re-requests topic info, whose observer re-lays out the header and reloads both
     * lists. DeleteEvent only reloads the lists. MainLoginResult recreates the activity.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        when (eventCenter.data) {
            is PkEvent -> {
                isLoadMoreLeft = false
                isLoadMoreRight = false
                pagLeft = 1; pageRight = 1
                refreshLayout_left.resetNoMoreData(); refreshLayout_right.resetNoMoreData()
                viewModle.topicInfo(topicId)
            }
            is DeleteEvent -> {
                pagLeft = 1
                pageRight = 1
                isLoadMoreLeft = false; isLoadMoreRight = false
                refreshLayout_left.resetNoMoreData(); refreshLayout_right.resetNoMoreData()
                viewModle.getFeedBackList(pagLeft, topicId, "1")
                viewModle.getFeedBackList(pageRight, topicId, "-1")
            }
            is MainLoginResult->{
                recreate()
            }
        }

    }

    /**
     * praiseStatus moves between 0, 1 (set after a praise) and 2 (set after a tread). Setting a
     * state uses the server's counts, while undoing one adjusts the local count. The bean's side
     * is not tracked, so both adapters are notified at position plus their own header count. For
     * example, position 2 with one header notifies item 3.
     */
    private fun operate(view: View, bean: NewsBean, position: Int = 0) {
        when (view.id) {
            R.id.ll_praise -> {
                when (bean.praiseStatus) {
                    // A praise from state 0 or 2 sends listPraise with 0 and takes both counts
                    // from the reply. Because those counts come back together, leaving a tread
                    // also refreshes unLikeCount.
                    0, 2 -> {
                        listPraise(0, bean.messageId) { count ->
                            bean.likeCount = count.likeCount
                            bean.unLikeCount = count.unLikeCount
                            bean.praiseStatus = 1
                            leftAdapter.notifyItemChanged(position + leftAdapter.headerLayoutCount)
                            rightAdapter.notifyItemChanged(position + rightAdapter.headerLayoutCount)
                        }
                    }
                    1 -> {
                        listPraise(1, bean.messageId) {
                            // Undoing a praise lowers the local count, for example from 5 to 4,
                            // instead of reading counts from the server.
                            bean.likeCount = bean.likeCount - 1
                            bean.praiseStatus = 0
                            leftAdapter.notifyItemChanged(position + leftAdapter.headerLayoutCount)
                            rightAdapter.notifyItemChanged(position + rightAdapter.headerLayoutCount)
                        }
                    }
                }


            }
            R.id.ll_unpraise -> {
                when (bean.praiseStatus) {
                    // A tread from state 0 or 1 sends listTread with 0 and copies both counts from
                    // the reply, the same way as praising.
                    0, 1 -> {
                        listTread(0, bean.messageId) { count ->
                            bean.likeCount = count.likeCount
                            bean.unLikeCount = count.unLikeCount
                            bean.praiseStatus = 2
                            leftAdapter.notifyItemChanged(position + leftAdapter.headerLayoutCount)
                            rightAdapter.notifyItemChanged(position + rightAdapter.headerLayoutCount)
                        }
                    }
                    2 -> {
                        listTread(1, bean.messageId) {
                            // Undoing a tread lowers only unLikeCount locally and returns the item
                            // to state 0.
                            bean.unLikeCount = bean.unLikeCount - 1
                            bean.praiseStatus = 0
                            leftAdapter.notifyItemChanged(position + leftAdapter.headerLayoutCount)
                            rightAdapter.notifyItemChanged(position + rightAdapter.headerLayoutCount)
                        }

                    }
                }


            }
        }
    }

    override fun requestDataOnResume() {

    }

    override fun getModel(): Class<TopicViewModel> {
        return TopicViewModel::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? = null


    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return true
    }

    override fun isHighLightStateBar(): Boolean {
        return false
    }

    /**
     * The placeholder depends on the user's side. For a user on "-1" who has not published, only
     * the left (opposite) side can show "thinking", and only when leftList is empty. A user on "1"
     * gets the same on the right. Published views and any other feedback value, such as "-2", fall
     * through to emptyView.
     */
    fun setEmpty(topic: TopicInfo) {

        when (topic.feedback) {
            "-1" -> {
                if (topic.isPublishedView) {
                    emptyView()
                }else{
                    if (leftList.isEmpty()) {
                        recycleview_left.visibility=View.GONE
                        img_empty_left.setImageResource(R.drawable.ic_mind)
                        tv_mes_left.text = "正方还在思考"
                    }
                }
            }
            "1" -> {
                if (topic.isPublishedView) {
                    emptyView()
                }else{
                    if (rightList.isEmpty()) {
                        recycleview_right.visibility=View.GONE
                        img_empty_right.setImageResource(R.drawable.ic_mind)
                        tv_mes_right.text = "反方还在思考"
                    }
                }

            }
            else ->{
                emptyView()
            }
        }
    }

    /**
     * When both mirrors are empty, both lists are hidden and the invitation texts are shown.
     * Otherwise only placeholder images and texts change: an empty left gets "thinking", and if
     * left has items the right placeholder is set. This branch never touches visibility, so which
     * view is seen depends on visibility set elsewhere.
     */
    private fun emptyView() {
        if (leftList.isEmpty() && rightList.isEmpty()) {
            recycleview_left.visibility=View.GONE
            recycleview_right.visibility=View.GONE
            img_empty_left.setImageResource(R.drawable.ic_left_topic)
            tv_mes_left.text = "来，说说你的观点"
            img_empty_right.setImageResource(R.drawable.ic_right_topic)
            tv_mes_right.text = "害！你来，你先来"
        } else {
            if (leftList.isEmpty()) {
                img_empty_left.setImageResource(R.drawable.ic_mind)
                tv_mes_left.text = "正方还在思考"
            } else {
                img_empty_right.setImageResource(R.drawable.ic_mind)
                tv_mes_right.text = "反方还在思考"
            }
        }
    }
}
