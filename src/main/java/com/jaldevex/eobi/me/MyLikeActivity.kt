/*
 * Shows the signed-in user's liked posts as a paged, pull-to-refresh list and lets each row open
 * the author, the post, its picture or a menu, or undo the like. The refresh listener sets the
 * shared fields page and isLoadMore and asks MeViewModle for that page. The observer on
 * viewModle.list then reads isLoadMore to decide whether the result replaces or extends the
 * adapter's rows and which refresh state to end. The observer is registered before the closing
 * autoRefresh call, so the first page it triggers is received.
 */
package com.jaldevex.eobi.me

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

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

class MyLikeActivity : BaseVMActivity<MeViewModle>() {

    /**
     * Built in initViewAndEvents; the row click handlers read and change its data list by
     * position.
     */
    lateinit var likeAdapter: MessageListAdapter
    /**
     * Page number sent with each request; a refresh resets it to 1 and every load-more adds one.
     */
    private var page = 1
    /**
     * Tells the list observer whether the result it receives answers a load-more or a refresh.
     */
    private var isLoadMore = false

    override fun getModel(): Class<MeViewModle> {
        return MeViewModle::class.java
    }

    override fun initViewAndEvents() {
        findViewById<TextView>(R.id.tv_title).text = "我的点赞"
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
        StatusBarUtil.setStatusBarColor(this, R.color.white)

        val recyclerview = findViewById<RecyclerView>(R.id.recycleview)

        likeAdapter = MessageListAdapter()
        likeAdapter.isShowMore = true
        likeAdapter.isLike = true
        recyclerview.adapter = likeAdapter
        recyclerview.layoutManager = LinearLayoutManager(this)

        // Both callbacks make the same request and differ only in the page they send and the flag
        // they set for the observer.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                isLoadMore = false
                viewModle.likesOrCollects(0, page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                isLoadMore = true
                viewModle.likesOrCollects(0, page)
            }
        })

        // The same LiveData serves both gestures, so the handling is chosen by isLoadMore as set
        // by the latest gesture.
        viewModle.list.observe(this, {
            if (it.isNullOrEmpty()) {
                // An empty load-more only stops further paging and keeps the rows already shown;
                // an empty refresh hides the whole list.
                if (isLoadMore) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            } else {
                findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                // For example, after a refresh and one load-more, page is 2, and its rows are
                // appended below page 1 instead of replacing it.
                if (isLoadMore) {
                    likeAdapter.addData(it)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                } else {
                    likeAdapter.setList(it)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
        })

        // Only views registered here reach the child click listener below; taps elsewhere in a row
        // go to the item click listener.
        likeAdapter.addChildClickViewIds(R.id.img_header, R.id.img_type, R.id.ll_talk, R.id.img_picture, R.id.img_more, R.id.ll_zan, R.id.tv_topic)
        likeAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_header, R.id.img_type -> {
                    goToAuthorInfoActivity(mContext, likeAdapter.data[position].userId)
                }

                R.id.ll_talk -> {
                    clickTalkToMessageDetailsActivity(mContext, likeAdapter.data.get(position).messageId)
                }

                R.id.img_picture -> {
                    goToLookPicActivity(mContext, arrayListOf(likeAdapter.data[position].pictureUrl))
                }

                R.id.img_more -> {
                    // The two callbacks write the chosen feedback type and the favourite value
                    // back into the row's bean, using the position captured at the click.
                    showEvalutePopu(this, view, likeAdapter.data[position].feedback, likeAdapter.data[position].messageId, likeAdapter.data[position], object : FeedChooseType {
                        override fun type(type: Int) {
                            likeAdapter.data[position].feedback = type
                        }
                    }, {
                        likeAdapter.data[position].favourite = it
                    })
                }

                // Signed-out users are sent to login and the like state is not touched.
                R.id.ll_zan -> {
                    if (!isLogin()) {
                        goToLoginActivity(mContext)
                        return@setOnItemChildClickListener
                    }
                    // The bean is captured before the asynchronous call, so the success callback
                    // removes this item by reference even if positions have shifted meanwhile.
                    val bean = likeAdapter.data[position]
                    listPraise(bean.praiseStatus, bean.messageId, {
                        likeAdapter.remove(bean)
                        toast("取消点赞")
                        // Removing the last liked post hides the list, the same state an empty
                        // refresh leaves.
                        if (likeAdapter.data.isNullOrEmpty()) findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    })
                }

                R.id.tv_topic -> {
                    // Only posts without topics open the detail screen from this view.
                    if (likeAdapter.data[position].topicSquareList.isNullOrEmpty()) {
                        goToMessageDetailsActivity(mContext, Bundle().apply {
                            putString("id", likeAdapter.data[position].messageId)
                        })
                    }
                }
            }
        }
        likeAdapter.setOnItemClickListener { adapter, view, position ->
            goToMessageDetailsActivity(this, Bundle().apply {
                putString("id", likeAdapter.data[position].messageId)
            })
        }

        // Starts the first load through onRefresh, so page 1 is requested with isLoadMore false.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun requestDataOnResume() {

    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_list
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

}
