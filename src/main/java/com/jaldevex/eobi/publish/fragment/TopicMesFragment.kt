/*
 * Shows a paged, pull-to-refresh list of messages for one topic, using the topic id and type
 * stored in the fragment arguments. The refresh layout's listener sets the load-more flag and page
 * number, then asks TopicViewModel for that page. The newsBean observer then either replaces or
 * appends the adapter data and closes the matching refresh or load-more state. Events from the
 * event center update counters or feedback on already loaded items in place. Row and child-view
 * clicks open details or pictures, show the evaluation popup, or toggle a like.
 */
package com.jaldevex.eobi.publish.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMFragment
import com.example.library.Utils.MyLog
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.event.CountAdd
import com.jaldevex.eobi.event.FeedStatus
import com.jaldevex.eobi.message.adapter.MessageListAdapter
import com.jaldevex.eobi.publish.viewmodle.TopicViewModel
import com.jaldevex.eobi.utils.FeedChooseType
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.showEvalutePopu
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.clickTalkToMessageDetailsActivity

class TopicMesFragment : BaseVMFragment<TopicViewModel>()  {

    lateinit var messageAdapter: MessageListAdapter
    /**
     * Read by the newsBean observer to decide between appending and replacing. The refresh
     * listener sets it before every request, so it always describes the latest request.
     */
    private var isLoadMore = false
    /**
     * One-based page index. Refresh resets it to 1 and each load-more adds one before requesting,
     * so after a refresh and two load-mores it is 3.
     */
    private var page = 1

    companion object {
        /**
         * Both values are read back through requireArguments when loading. topicId is
         * force-unwrapped there, so an instance built without these arguments throws on its first
         * load.
         */
        fun getInstance(topicId: String, type : Int): TopicMesFragment {
            val instance = TopicMesFragment()
            val bundle = Bundle()
            bundle.putString("topicId", topicId)
            bundle.putInt("type", type)
            instance.arguments = bundle
            return instance
        }
    }

    override fun getModel(): Class<TopicViewModel> {
        return TopicViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message_topic
    }

    /**
     * Returning true is what routes events to onGetEvent below.
     */
    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    // Updates the counters of the item with the matching message id and refreshes the last matching row
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        when (eventCenter.data) {
            is CountAdd -> {
                // check starts at 0, so if no loaded item has the message id, row 0 is still
                // notified. If several match, only the last matching index is.
                var check = 0
                messageAdapter.data.forEachIndexed { index, it ->
                    if (it.messageId == (eventCenter.data as CountAdd).messageId) {
                        // Type 0 counts a share and type 1 a read. Any other type leaves both
                        // counters unchanged but still marks the row for notification.
                        when ((eventCenter.data as CountAdd).type) {
                            0 -> {
                                it.shareCount += 1
                            }
                            1 -> {
                                it.readCount += 1
                            }
                        }
                        check = index
                    }
                }
                messageAdapter.notifyItemChanged(check)
            }
            is CommentCountEvent -> {
                MyLog.e(eventCenter.data.toString())
                var check = 0
                messageAdapter.data.forEachIndexed { index, it ->
                    if (it.messageId == (eventCenter.data as CommentCountEvent).messageId) {
                        // Type 0 adds a single comment. Type 1 subtracts the event's count, so
                        // commentCount 5 with count 2 becomes 3.
                        when ((eventCenter.data as CommentCountEvent).type) {
                            0 -> {
                                it.commentCount += 1
                            }
                            1 -> {
                                it.commentCount -= (eventCenter.data as CommentCountEvent).count
                            }
                        }
                        check = index
                    }
                }
                messageAdapter.notifyItemChanged(check)
            }
            is FeedStatus -> {
                var check = 0
                messageAdapter.data.forEachIndexed { index, it ->
                    if (it.messageId == (eventCenter.data as FeedStatus).messageId) {
                        // The event's feedback value overwrites the item's, with the same
                        // last-match notification as above.
                        it.feedback = (eventCenter.data as FeedStatus).feedback
                        check = index
                    }
                }
                messageAdapter.notifyItemChanged(check)
            }
        }
    }

    override fun initViewAndEvents() {
        val listView = requireView().findViewById<RecyclerView>(R.id.recycleview)
        messageAdapter = MessageListAdapter().apply {
            isShowMore = true
            isCanTagClick = false
        }
        listView.adapter = messageAdapter
        listView.layoutManager = LinearLayoutManager(listView.context)
        // A row click and the tv_go_detail child both pass the message id under the key "id".
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putString("id", messageAdapter.data[position].messageId)
            goToMessageDetailsActivity(mContext, bundle)
        }
        // Only the views registered here deliver child-click callbacks, and each of them has a
        // branch in the when below.
        messageAdapter.addChildClickViewIds(
            R.id.img_picture,
            R.id.ll_zan,
            R.id.tv_go_detail,
            R.id.ll_talk,
            R.id.img_more
        )
        messageAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_talk -> {
                    clickTalkToMessageDetailsActivity(
                        mContext,
                        messageAdapter.data[position].messageId
                    )
                }
                R.id.img_more -> {
                    showEvalutePopu(
                        requireActivity(), view,
                        messageAdapter.data[position].feedback,
                        messageAdapter.data[position].messageId,
                        messageAdapter.data[position], object : FeedChooseType {
                            // The popup's choice is written straight into the item, without
                            // notifying the adapter.
                            override fun type(it: Int) {
                                messageAdapter.data[position].feedback = it
                            }
                        }, {
                            // The favourite result from the popup's second callback is stored the
                            // same way, also without a notify.
                            messageAdapter.data[position].favourite = it
                        })
                }
                R.id.ll_zan -> {
                    // Liking needs a login. Without one the login screen opens and the item is
                    // left unchanged.
                    if (!isLogin()) {
                        goToLoginActivity(mContext)
                    } else {
                        val data = messageAdapter.data[position]
                        listPraise(
                            data.praiseStatus,
                            data.messageId
                        ) {
                            // The lambda passed to listPraise flips the state based on
                            // praiseStatus as captured before the call. For example, status 0 with
                            // 10 likes becomes status 1 with 11, and status 1 with 11 likes
                            // returns to status 0 with 10.
                            if (data.praiseStatus == 0) {
                                data.likeCount++
                                data.praiseStatus = 1
                            } else {
                                data.likeCount--
                                data.praiseStatus = 0
                            }
                            messageAdapter.notifyItemChanged(position)
                        }

                    }
                }
                R.id.img_picture -> {
                    // The picture viewer receives a one-element list holding this item's single
                    // picture URL.
                    goToLookPicActivity(
                        mContext,
                        arrayListOf(messageAdapter.data[position].pictureUrl)
                    )

                }
                R.id.tv_go_detail -> {
                    val bundle = Bundle()
                    bundle.putString("id", messageAdapter.data[position].messageId)
                    goToMessageDetailsActivity(mContext, bundle)
                }
            }
        }

        viewModle.newsBean.observe(this, Observer {
            // A null list and an empty list are handled the same way, as the end of the data.
            if (it != null && it.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                if (isLoadMore) {
                    messageAdapter.addData(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                } else {
                    // A refresh replaces the whole list and scrolls back to the top, so a new
                    // first page is never shown mid-scroll.
                    messageAdapter.setList(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(0)
                }
            } else {
                // An empty page during load-more marks the end of the data, which stops further
                // load-more. An empty refresh instead hides the list.
                if (isLoadMore) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // The page is incremented before the request, so the request fetches the next page
                // after the last one shown.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    isLoadMore = true
                    page++
                    viewModle.getTypeTopicList(requireArguments().getInt("type") ,page,requireArguments().getString("topicId")!!)
                }

                // Resetting the page and the flag makes the observer replace the list with page 1.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    isLoadMore = false
                    page = 1
                    viewModle.getTypeTopicList(requireArguments().getInt("type") ,page,requireArguments().getString("topicId")!!)
                }
            })

        // autoRefresh fires onRefresh, so the first page loads on creation. The listener must
        // therefore be set before this call.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
