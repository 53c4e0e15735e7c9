/*
 * Shows the user's published messages as a paged, pull-to-refresh list in a RecyclerView backed by
 * MessageListAdapter, with data loaded through the view model's getNews. The page and isLoadMore
 * fields are set by the refresh and load-more callbacks, and the newsList observer reads them to
 * either replace the list or append to it, then ends the matching refresh state. Events received
 * in onGetEvent change counters or feedback on matching items in place and redraw that row. The
 * "type" argument from getInstance controls the list: at 0 every row and child tap is ignored, and
 * at 1 the adapter shows the more button. Nothing loads until the first onResume calls
 * autoRefresh, which starts the page-1 request.
 */
package com.jaldevex.eobi.me.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.BottomOperateDialog
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.event.CountAdd
import com.jaldevex.eobi.event.FeedStatus
import com.jaldevex.eobi.me.viewmodle.PublishHistoryViewModle
import com.jaldevex.eobi.message.MessageDetailsActivity
import com.jaldevex.eobi.message.adapter.MessageListAdapter
import com.jaldevex.eobi.publish.PublishRichEditorActivity
import com.jaldevex.eobi.publish.PublishTalkingRichEditorActivity
import com.jaldevex.eobi.utils.clickTalkToMessageDetailsActivity
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.listCollect
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.toast

class PublishHistoryFragment : BaseVMFragment<PublishHistoryViewModle>() {
    /**
     * One-based page number sent to getNews. onRefresh resets it to 1, and each onLoadMore raises
     * it by one before asking, so three load-mores after a refresh ask for page 4.
     */
    private var page = 1
    lateinit var historyAdapter: MessageListAdapter
    /**
     * Remembers which kind of request went out last, so the newsList observer knows whether to
     * append (true) or replace (false) and which refresh state to finish.
     */
    private var isLoadMore = false
    /**
     * Makes sure autoRefresh runs only on the first onResume, so coming back to this fragment does
     * not reload the list.
     */
    private var isFirstLoad = true

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<PublishHistoryViewModle> = PublishHistoryViewModle::class.java

    /**
     * Each branch scans every item and keeps the position of the last item whose messageId
     * matches. index starts at 0, so when nothing matches, the first row is still notified as
     * changed.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        var index = 0
        when (eventCenter.data) {
            is CountAdd -> {
                historyAdapter.data.forEachIndexed { pos, newsBean ->
                    if (newsBean.messageId == (eventCenter.data as CountAdd).messageId) {
                        // Type 0 counts a share and type 1 counts a read. Any other type leaves
                        // both counts alone, but the position is still recorded and redrawn.
                        when ((eventCenter.data as CountAdd).type) {
                            0 -> {
                                newsBean.shareCount += 1
                            }
                            1 -> {
                                newsBean.readCount += 1

                            }
                        }
                        index = pos
                    }
                }
                historyAdapter.notifyItemChanged(index)
            }
            is CommentCountEvent -> {
                historyAdapter.data.forEachIndexed { pos, newsBean ->
                    if (newsBean.messageId == (eventCenter.data as CommentCountEvent).messageId) {
                        // Type 0 adds a single comment, and type 1 subtracts the event's count.
                        // For example, commentCount 10 with count 3 becomes 7.
                        when ((eventCenter.data as CommentCountEvent).type) {
                            0 -> {
                                newsBean.commentCount += 1

                            }
                            1 -> {
                                newsBean.commentCount -= (eventCenter.data as CommentCountEvent).count

                            }
                        }
                        index = pos
                    }
                }
                historyAdapter.notifyItemChanged(index)
            }
            is FeedStatus -> {
                historyAdapter.data.forEachIndexed { pos, newsBean ->
                    if (newsBean.messageId == (eventCenter.data as FeedStatus).messageId) {
                        // The item's feedback is replaced by the event's value instead of being
                        // counted up.
                        newsBean.feedback = (eventCenter.data as FeedStatus).feedback
                        index = pos
                    }
                }
                historyAdapter.notifyItemChanged(index)
            }

        }
    }
    override fun initViewAndEvents() {
        // The value comes from getInstance. It throws if the fragment was created without
        // arguments.
        val type = arguments!!.getInt("type")
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycleview)
        historyAdapter = MessageListAdapter()
        // The more button, which opens the edit, delete and collect dialog, is shown only for type
        // 1.
        historyAdapter.isShowMore = type == 1
        recyclerView.adapter = historyAdapter
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // These ids must be registered so that taps on those child views reach the child-click
        // listener below instead of counting as row taps.
        historyAdapter.addChildClickViewIds(R.id.img_picture, R.id.img_more, R.id.ll_zan, R.id.tv_title, R.id.ll_talk)
        // For type 0 every child tap returns at once, so the list is view-only.
        historyAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (type == 0) return@setOnItemChildClickListener
            when (view.id) {
                R.id.ll_talk -> {
                    clickTalkToMessageDetailsActivity(
                        mContext,
                        historyAdapter.data[position].messageId
                    )
                }
                R.id.img_picture -> {
                    goToLookPicActivity(
                        mContext,
                        arrayListOf(historyAdapter.data[position].pictureUrl)
                    )
                }
                R.id.img_more -> {
                    // The dialog gets the item's current favourite flag and reports the chosen
                    // action back as a string: "edit", "delete", "collect" or "uncollect".
                    BottomOperateDialog(
                        mContext,
                        historyAdapter.data[position].favourite,
                        listener = object : BottomOperateDialog.clickTypeListener {
                            override fun click(type: String) {
                                when (type) {
                                    "edit" -> {
                                        val bean = historyAdapter.data[position]
                                        bean.let {
                                            // Copies the published item's fields into a
                                            // DraftListBean so an editor can reopen it. status is
                                            // passed by name.
                                            val message= DraftListBean(
                                                it.picUrls,
                                                it.content,
                                                it.contentHtml,
                                                it.name,
                                                it.topicId,
                                                it.type,
                                                it.messageId,
                                                it.iyiouBiIntelligenceCompanyDBOS,
                                                it.iyiouMessageTagPVOS,
                                                it.title,
                                                status = it.status
                                            )
                                            // Items of type "1" open the talking editor, and any
                                            // other type opens the rich editor. Both get the bean
                                            // under the key "draftBean".
                                            if (bean.type == "1") {
                                                val bundle = Bundle()
                                                bundle.putSerializable("draftBean", message)
                                                goToActivityWithBundle(
                                                    PublishTalkingRichEditorActivity::class.java,
                                                    bundle
                                                )
                                            } else {
                                                val bundle = Bundle()
                                                bundle.putSerializable("draftBean", message)
                                                goToActivityWithBundle(
                                                    PublishRichEditorActivity::class.java,
                                                    bundle
                                                )
                                            }

                                        }
                                    }
                                    "delete" -> {
                                        // The row position is sent along with the id. When the
                                        // view model posts it to mPosition, the observer below
                                        // removes that row.
                                        viewModle.delete(
                                            historyAdapter.data[position].messageId,
                                            position
                                        )
                                    }
                                    "collect" -> {
                                        // The first argument is 1 here and 0 for uncollect. Only
                                        // the callback changes the favourite flag and redraws the
                                        // row, so the item stays as it was unless the callback
                                        // runs.
                                        listCollect(
                                            1,
                                            historyAdapter.data[position].messageId,
                                            {
                                                historyAdapter.data[position].favourite =
                                                    true
                                                toast("已收藏")
                                                historyAdapter.notifyItemChanged(position)
                                            })
                                    }
                                    "uncollect" -> {
                                        listCollect(
                                            0,
                                            historyAdapter.data[position].messageId,
                                            {
                                                historyAdapter.data[position].favourite =
                                                    false
                                                toast("取消收藏")
                                                historyAdapter.notifyItemChanged(position)
                                            })
                                    }
                                }


                            }
                        }).show()

                }
                R.id.ll_zan -> {
                    // Liking needs a login. Without one, the login screen opens and no request is
                    // sent.
                    if (!isLogin()) {
                        goToLoginActivity(mContext)
                        return@setOnItemChildClickListener
                    }
                    var zan = 1
                    val bean = historyAdapter.data[position]
                    // The current praiseStatus is sent, so the request toggles the like.
                    listPraise(
                        bean.praiseStatus,
                        bean.messageId,
                        {
                            // The bean is not changed before the callback, so praiseStatus still
                            // holds the old value here. For example, likeCount 5 with status 0
                            // becomes 6 with status 1, and status 1 goes back down to 0.
                            if (bean.praiseStatus == 0) {
                                bean.likeCount++
                                zan = 1
                            } else {
                                bean.likeCount--
                                zan = 0
                            }
                            bean.praiseStatus = zan
                            historyAdapter.notifyItemChanged(position)
                        })
                }
                R.id.tv_title -> {
                    val bundle = Bundle()
                    bundle.putString("id", historyAdapter.data[position].messageId)
                    goToMessageDetailsActivity(mContext, bundle)
                }
            }
        }
        // Runs after a delete. It drops the row at the posted position and hides the RecyclerView
        // once no items remain.
        viewModle.mPosition.observe(this, Observer {
            historyAdapter.removeAt(it!!)
            if (historyAdapter.data.isNullOrEmpty()) {
                view!!.findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
            }
        })
        // A row tap opens MessageDetailsActivity with the item's id. Like child taps, it is
        // ignored for type 0.
        historyAdapter.setOnItemClickListener { adapter, itemView, position ->
            if (type == 0) return@setOnItemClickListener
            goToActivityWithBundle(MessageDetailsActivity::class.java, Bundle().apply {
                putString(
                    "id",
                    historyAdapter.data[position].messageId
                )
            })
        }
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // isLoadMore has to be set before the request goes out, because the newsList
                // observer reads it when the result comes back.
                isLoadMore = true
                page += 1
                viewModle.getNews(page, type)

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore = false
                page = 1
                viewModle.getNews(page, type)

            }
        })
        // A non-empty result shows the list, then appends it (load-more) or replaces it (refresh),
        // and ends that state. An empty load-more result marks that there is no more data. An
        // empty refresh result hides the list and shows a "no records" toast.
        viewModle.newsList.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                view!!.findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                if (isLoadMore) {
                    historyAdapter.addData(it)
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                } else {
                    historyAdapter.setList(it)
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                }
            } else {
                if (isLoadMore) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    view!!.findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    toast("无发布记录")
                }
            }
        })
        // Lets the layout call onLoadMore on its own when the list is scrolled to its end, with no
        // pull gesture needed.
        refreshLayout.setEnableAutoLoadMore(true)
    }

    override fun onResume() {
        super.onResume()
        if (isFirstLoad) {
            // autoRefresh calls onRefresh above, which resets page to 1 and requests the first
            // page.
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            isFirstLoad = false
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_history
    override fun isRegistReceiveEvent(): Boolean = true

    /**
     * Stores the type in the fragment's arguments, where initViewAndEvents reads it under the same
     * "type" key.
     */
    companion object {
        @JvmStatic
        fun getInstance(type: Int) = PublishHistoryFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
            }
        }
    }
}
