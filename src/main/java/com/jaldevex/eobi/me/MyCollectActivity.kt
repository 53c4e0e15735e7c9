/*
 * Shows the user's collected messages in a paged, pull-to-refresh list backed by MeViewModle. Both
 * refresh and load-more call viewModle.likesOrCollects(1, page). The page counter and the
 * isLoadMore flag are set by the refresh listener before each request. When viewModle.list later
 * emits, those values decide whether the results replace or extend the adapter's data. Row taps
 * open message details, and child-view taps handle praise toggling, author and picture navigation,
 * and a popup that can drop the row from the list.
 */
package com.jaldevex.eobi.me

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.me.viewmodle.MeViewModle
import com.jaldevex.eobi.message.adapter.MessageListAdapter
import com.jaldevex.eobi.utils.FeedChooseType
import com.jaldevex.eobi.utils.clickTalkToMessageDetailsActivity
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.showEvalutePopu
import com.jaldevex.eobi.utils.toast
import kotlinx.android.synthetic.main.activity_list.*

class MyCollectActivity : BaseVMActivity<MeViewModle>() {
    lateinit var collectAdapter: MessageListAdapter
    // Written just before each request and read by the list observer, so it must be set before
    // likesOrCollects is called. Being a single flag, the observer applies whichever of refresh or
    // load-more set it last.
    private var isLoadMore = false


    override fun getLayoutId(): Int {
        return R.layout.activity_list
    }

    override fun requestDataOnResume() {

    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun initViewAndEvents() {
        tv_title.text = "我的收藏"
        img_back.setOnClickListener { finish() }
        StatusBarUtil.setStatusBarColor(this, R.color.white)

        val recycleview = findViewById<RecyclerView>(R.id.recycleview)
        collectAdapter = MessageListAdapter()
        collectAdapter.isShowMore = true
        collectAdapter.isCollect = true
        recycleview.adapter = collectAdapter
        recycleview.layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page is advanced before the request, so the first load-more after a
                    // refresh asks for page 2.
                    page++
                    isLoadMore = true
                    viewModle.likesOrCollects(1, page)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    isLoadMore = false
                    viewModle.likesOrCollects(1, page)
                }
            })
        // There are four cases. Non-empty results on load-more are appended, and on refresh they
        // replace the list. Empty results on load-more keep the existing rows and show the
        // no-more-data state, for example when page 3 comes back empty. Empty results on refresh
        // hide the RecyclerView entirely.
        viewModle.list.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                recycleview.visibility=View.VISIBLE
                if (isLoadMore) {
                    collectAdapter.addData(it)
                    refreshLayout.finishLoadMore()
                } else {
                    collectAdapter.setList(it)
                    refreshLayout.finishRefresh()
                }
            } else if (isLoadMore) {
                refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                recycleview.visibility=View.GONE
                refreshLayout.finishRefresh()
            }
        })
        // This triggers onRefresh, which sets page to 1 and loads the first page through the
        // observer above.
        refreshLayout.autoRefresh()

        // Only the views registered here reach setOnItemChildClickListener below; any other tap
        // inside a row falls through to the item click listener.
        collectAdapter.addChildClickViewIds(R.id.img_head, R.id.img_picture, R.id.ll_comment,
            R.id.ll_talk, R.id.tv_name, R.id.img_more, R.id.ll_zan)

        collectAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle().also {
                // The "id" key carries the messageId, the same bundle shape the ll_comment branch
                // builds.
                it.putString("id", collectAdapter.data[position].messageId)
            }
            goToMessageDetailsActivity(mContext, bundle)
        }
        collectAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_zan -> {
                    // Praising requires a session, so anonymous users are sent to login and no
                    // request is made.
                    if (!isLogin()) {
                        goToLoginActivity(mContext)
                        return@setOnItemChildClickListener
                    }
                    val bean = collectAdapter.data[position]
                    // The old praiseStatus is passed to listPraise, and the local bean is only
                    // updated in the success callback. The count is adjusted before the status is
                    // flipped, because the branch reads the old status. For example, status 0 with
                    // 5 likes becomes 6 likes and status 1.
                    listPraise(bean.praiseStatus, bean.messageId, {
                        if (bean.praiseStatus == 0) {
                            bean.likeCount = bean.likeCount + 1
                        } else {
                            bean.likeCount = bean.likeCount - 1
                        }
                        bean.praiseStatus = if (bean.praiseStatus == 0) 1 else 0
                        collectAdapter.notifyItemChanged(position)
                    })

                }
                R.id.img_head, R.id.tv_name -> {
                    goToAuthorInfoActivity(mContext, collectAdapter.data[position].userId)
                }
                R.id.img_picture -> {
                    goToLookPicActivity(mContext, arrayListOf(collectAdapter.data[position].pictureUrl))
                }
                R.id.ll_talk -> clickTalkToMessageDetailsActivity(mContext, collectAdapter.data[position].messageId)
                R.id.img_more -> {
                    val bean = collectAdapter.data[position]
                    // The FeedChooseType callback stores the chosen feedback type on the row. The
                    // trailing lambda receives the new favourite state; false means the item is no
                    // longer collected, so it is removed from this list by reference.
                    showEvalutePopu(this, view, collectAdapter.data[position].feedback, collectAdapter.data[position]
                        .messageId, collectAdapter.data[position], object : FeedChooseType {
                        override fun type(type: Int) {
                            collectAdapter.data[position].feedback = type
                        }

                    }) {
                        bean.favourite = it
                        if (!it) {
                            collectAdapter.remove(bean)
                            toast("取消收藏")
                            // After the last row is removed, the list is hidden to match the
                            // empty-refresh state the observer produces.
                            if(collectAdapter.data.isNullOrEmpty()){
                                recycleview.visibility=View.GONE
                            }
                        }
                    }
                }
                R.id.ll_comment -> {
                    // Opens the details only for messages without topics
                    if (collectAdapter.data[position].topicSquareList.isNullOrEmpty()) {
                        val bundle = Bundle().also {
                            it.putString("id", collectAdapter.data[position].messageId)
                        }
                        goToMessageDetailsActivity(mContext, bundle)
                    }
                }
            }
        }
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun getModel(): Class<MeViewModle> {
        return MeViewModle::class.java
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    // Starts at 1, is reset to 1 by onRefresh and is incremented by onLoadMore.
    private var page = 1


}
