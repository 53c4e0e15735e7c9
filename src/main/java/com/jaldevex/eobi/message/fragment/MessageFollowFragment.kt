/*
 * Shows a paged feed of messages in a pull-to-refresh list and keeps its rows in step with events
 * posted from elsewhere. initViewAndEvents wires up the adapter, the click handlers, the observer
 * of viewModle.followNews and the refresh listener. The refresh listener asks the view model for a
 * page, and the observer then replaces or appends the adapter data depending on isLoadMore.
 * onGetEvent receives count and feedback events, finds rows by messageId, edits them in place and
 * redraws the row. page and isLoadMore are shared between the listener and the observer, so each
 * request sets them before its result arrives.
 */
package com.jaldevex.eobi.message.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.event.CountAdd
import com.jaldevex.eobi.event.FeedStatus
import com.jaldevex.eobi.message.adapter.MessageListAdapter
import com.jaldevex.eobi.message.viewmodle.MessageViewModle
import com.jaldevex.eobi.utils.FeedChooseType
import com.jaldevex.eobi.utils.clickTalkToMessageDetailsActivity
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.showEvalutePopu
import kotlinx.android.synthetic.main.fragment_message_index.*

class MessageFollowFragment : BaseVMFragment<MessageViewModle>() {
    // True while the pending request is a load-more; the followNews observer reads it to choose
    // between appending and replacing.
    private var isLoadMore = false
    // Page number sent to getUserFollowNews; refresh resets it to 1 and each load-more adds one,
    // so after two load-mores it is 3.
    private var page = 1
    // Reading it before initViewAndEvents runs throws, so onGetEvent relies on that method having
    // run first.
    lateinit var messageAdapter: MessageListAdapter

    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<MessageViewModle> {
        return MessageViewModle::class.java
    }

    override fun onGetEvent(eventCenter: EventCenter<*>) {

        // Each event branch scans every row for a matching messageId; if several match, the last
        // index wins, and if none match, index stays 0 and row 0 is redrawn unchanged.
        when (val data = eventCenter.data) {
            is CountAdd -> {
                var index = 0
                messageAdapter.data.forEachIndexed { position, bean ->
                    if (bean.messageId == data.messageId) {
                        // Type 0 counts a share and type 1 a read; any other type changes nothing,
                        // but the row is still redrawn.
                        when (data.type) {
                            0 -> {
                                bean.shareCount++
                            }
                            1 -> {
                                bean.readCount++
                            }
                        }
                        index = position
                    }

                }
                messageAdapter.notifyItemChanged(index)
            }
            is CommentCountEvent -> {
                var index = 0
                messageAdapter.data.forEachIndexed { position, bean ->
                    if (bean.messageId == data.messageId) {
                        when (data.type) {
                            0 -> {
                                bean.commentCount++
                            }
                            1 -> {
                                // Type 1 subtracts data.count, so several comments can be removed
                                // at once. Type 0 adds exactly one.
                                bean.commentCount -= data.count
                            }
                        }
                        index = position
                    }

                }
                messageAdapter.notifyItemChanged(index)
            }
            is FeedStatus -> {
                var index = 0
                messageAdapter.data.forEachIndexed { position, bean ->
                    if (bean.messageId == data.messageId) {
                        // Copies the new feedback value from the event onto the matching row.
                        bean.feedback = data.feedback
                        index = position
                    }

                }
                messageAdapter.notifyItemChanged(index)
            }
            is String -> {
                // Only this exact marker string scrolls the list back to the first row; any other
                // string is ignored.
                if (data == "置顶") {
                    recycleview.scrollToPosition(0)
                }
            }
        }
    }

    override fun initViewAndEvents() {
        val recyclerView = recycleview
        messageAdapter = MessageListAdapter()
        messageAdapter.isShowMore = true
        recyclerView.adapter = messageAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // A tap on the row body opens the details screen, passing messageId under the key id; the
        // tv_title branch below does the same.
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putString("id", messageAdapter.data[position].messageId)
            goToMessageDetailsActivity(mContext, bundle)
        }
        // Only the views registered here reach the child-click listener below.
        messageAdapter.addChildClickViewIds(
            R.id.img_head,
            R.id.ll_zan,
            R.id.ll_talk,
            R.id.img_picture,
            R.id.img_more, R.id.tv_name, R.id.tv_title
        )
        messageAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                //点击查看大图
                R.id.img_picture -> {
                    goToLookPicActivity(mContext, arrayListOf(messageAdapter.data[position].pictureUrl))
                }
                R.id.ll_zan -> {
                    when {
                        // When not logged in, the user is sent to login and the row is left
                        // untouched.
                        !isLogin() -> {
                            goToLoginActivity(mContext)

                        }
                        else -> {

                            val newsBean = messageAdapter.data[position]
                            // The callback updates the row after listPraise completes: with
                            // praiseStatus 0 and likeCount 5, the count becomes 6 and the status
                            // 1, and a second tap brings back 5 and 0. The count is adjusted
                            // before the status flips because it reads the old status.
                            listPraise(newsBean.praiseStatus, newsBean.messageId) {
                                if (newsBean.praiseStatus == 0) {
                                    newsBean.likeCount++
                                } else {
                                    newsBean.likeCount--
                                }
                                newsBean.praiseStatus = if (newsBean.praiseStatus == 0) {
                                    1
                                } else {
                                    0
                                }
                                messageAdapter.notifyItemChanged(position)

                            }


                        }
                    }
                }
                //点击用户信息
                R.id.img_head,R.id.tv_name -> {
                    goToAuthorInfoActivity(mContext, messageAdapter.data[position].userId)
                }
                R.id.img_more -> {
                    // The popup gets the current feedback, messageId and bean; its FeedChooseType
                    // callback stores the chosen feedback, and the second callback stores the
                    // favourite value on the same row.
                    showEvalutePopu(activity!!, view, messageAdapter.data[position].feedback, messageAdapter.data[position].messageId, messageAdapter.data[position], object : FeedChooseType {
                        override fun type(type: Int) {
                            messageAdapter.data[position].feedback = type
                        }
                    }, {
                        messageAdapter.data[position].favourite = it

                    })
                }
                R.id.ll_talk -> {
                    clickTalkToMessageDetailsActivity(mContext, messageAdapter.data[position].messageId)
                }
                R.id.tv_title -> {

                    val bundle = Bundle()
                    bundle.putString("id", messageAdapter.data[position].messageId)
                    goToMessageDetailsActivity(mContext, bundle)

                }
            }
        }
        // Observed with this fragment as lifecycle owner. An empty or null page ends load-more
        // with no more data, or hides the list on a refresh. A non-empty page is appended on
        // load-more, or replaces the list and scrolls to the top on refresh.
        viewModle.followNews.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                if (isLoadMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData()

                } else {
                    recycleview.visibility = View.GONE
                    refreshLayout.finishRefresh()
                }
            } else {
                recycleview.visibility = View.VISIBLE
                if (isLoadMore) {
                    messageAdapter.addData(it)
                    refreshLayout.finishLoadMore()
                } else {
                    messageAdapter.setList(it)
                    refreshLayout.finishRefresh()
                    recycleview.scrollToPosition(0)

                }
            }
        })

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // These flags are set before the request so that the observer treats the result as
                // an appended page.
                isLoadMore = true
                page++
                viewModle.getUserFollowNews(page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing the flag and resetting to page 1 makes the observer replace the whole
                // list with the result.
                isLoadMore = false
                page = 1
                viewModle.getUserFollowNews(page)
            }
        })
        // Triggers onRefresh, which loads page 1.
        refreshLayout.autoRefresh()
        refreshLayout.setEnableAutoLoadMore(true)//开启自动加载更多


    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads from page 1, which replaces any pages loaded by scrolling.
        refreshLayout.autoRefresh() //自动刷新数据

    }

    override fun getLayoutId(): Int {

        return R.layout.fragment_message_index
    }
}
