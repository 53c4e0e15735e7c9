/*
 * Shows a paged, pull-to-refresh list of messages for one tag and keeps the rows in step with
 * changes made elsewhere. The SmartRefreshLayout listener asks the view model for a page; the
 * tagNews observer either replaces the adapter data (refresh) or appends to it (load more), with
 * isLoadMore and page shared between the two. Row and child clicks open detail, author, picture or
 * login screens, or toggle a like in place. Events received through onGetEvent patch matching
 * rows' counters and redraw them. onResume starts the first refresh once.
 */
package com.jaldevex.eobi.message.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.event.CountAdd
import com.jaldevex.eobi.event.FeedStatus
import com.jaldevex.eobi.message.adapter.MessageListAdapter
import com.jaldevex.eobi.message.viewmodle.MessageViewModle
import com.jaldevex.eobi.utils.FeedChooseType
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.clickTalkToMessageDetailsActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.showEvalutePopu

/**
 * The generic argument ties the fragment to MessageViewModle, which getModel returns; viewModle
 * and mContext come from BaseVMFragment.
 */
class IndustryFragment : BaseVMFragment<MessageViewModle>() {

    /**
     * Set by the refresh and load-more callbacks and read by the tagNews observer to decide
     * between replacing and appending the list.
     */
    private var isLoadMore: Boolean = false
    lateinit var messageAdapter: MessageListAdapter
    /**
     * Page number sent to tagNews: refresh resets it to 1 and each load-more adds one, so a
     * refresh followed by two load-mores requests page 3.
     */
    private var page: Int = 1
    /**
     * Lets onResume trigger autoRefresh only the first time the fragment resumes.
     */
    private var isFirstLoad: Boolean = true
    companion object {
        /**
         * Stores the tag under the "tagId" key that initViewAndEvents reads and later passes to
         * every tagNews request through tagId!!.
         */
        fun getInstance(tagId: String): IndustryFragment {
            val fragment = IndustryFragment()
            val bundle = Bundle()
            bundle.putString("tagId", tagId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getModel(): Class<MessageViewModle> {
        return MessageViewModle::class.java
    }

    /**
     * Each branch checks every row against the event's messageId, changes the matching row in
     * place and then redraws a single position.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        val data = eventCenter.data
        if(data is CountAdd){
            // Starts at 0 and keeps the last matching index, so if no row matches, row 0 is still
            // redrawn.
            var changedIndex = 0
            messageAdapter.data.forEachIndexed { index, item ->
                if(item.messageId == data.messageId){
                    // Type 0 adds a share and type 1 adds a read; any other type only records the
                    // index.
                    when(data.type){
                        0->{
                            item.shareCount += 1
                        }
                        1->{
                            item.readCount +=1
                        }
                    }
                    changedIndex = index
                }
            }
            // Only the stored index is redrawn; the counters themselves were already changed on
            // the shared data objects.
            messageAdapter.notifyItemChanged(changedIndex)
        }
        else if(data is CommentCountEvent){
            var changedIndex = 0
            messageAdapter.data.forEachIndexed { index, item ->
                if(item.messageId == data.messageId){
                    // Type 0 adds one comment, while type 1 subtracts the event's count, so
                    // deleting a comment that had 3 replies with count 4 drops 10 to 6.
                    when(data.type){
                        0->{
                            item.commentCount += 1
                        }
                        1->{
                            item.commentCount -= data.count
                        }
                    }
                    changedIndex = index
                }
            }
            messageAdapter.notifyItemChanged(changedIndex)
        }
        else if(data is FeedStatus){
            var changedIndex = 0
            messageAdapter.data.forEachIndexed { index, item ->
                if(item.messageId == data.messageId){
                    item.feedback = data.feedback
                    changedIndex = index
                }
            }
            messageAdapter.notifyItemChanged(changedIndex)
        }
        else if(data is String){
            // An exact match on this string scrolls the list back to the first item; other strings
            // are ignored.
            if(data == "置顶"){
                requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(0)
            }
        }
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    /**
     * Wires the adapter, click handlers, the data observer and the refresh listener; tagId is read
     * once here and captured by the refresh callbacks.
     */
    override fun initViewAndEvents() {
        val tagId = arguments?.getString("tagId")
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycleview)
        messageAdapter = MessageListAdapter()
        messageAdapter.isShowMore = true
        recyclerView.adapter = messageAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        messageAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val bundle = Bundle()
                // The row's messageId travels under the "id" key that the detail screen receives.
                bundle.putString("id", messageAdapter.data[position].messageId)
                goToMessageDetailsActivity(mContext, bundle)
            }

        })
        // Only these view ids reach onItemChildClick below; each needs a matching branch in the
        // when.
        messageAdapter.addChildClickViewIds(
            R.id.tv_name,
            R.id.img_author,
            R.id.img_picture,
            R.id.tv_go_detail,
            R.id.ll_talk,
            R.id.ll_zan,
            R.id.img_more
        )
        messageAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.tv_name, R.id.img_author -> {
                        goToAuthorInfoActivity(mContext, messageAdapter.data[position].userId)
                    }
                    R.id.tv_go_detail -> {
                        val bundle = Bundle()
                        bundle.putString("id", messageAdapter.data[position].messageId)
                        goToMessageDetailsActivity(mContext, bundle)
                    }
                    R.id.img_picture -> {
                        // The viewer takes a list, so the single picture URL is wrapped in a
                        // one-element ArrayList.
                        ArrayList<String>().run {
                            add(messageAdapter.data[position].pictureUrl)
                            goToLookPicActivity(mContext, this)
                        }
                    }
                    R.id.ll_talk -> {
                        clickTalkToMessageDetailsActivity(mContext, messageAdapter.data[position].messageId)

                    }
                    R.id.ll_zan -> {
                        // Liking needs a signed-in user; otherwise the user is sent to login and
                        // the row stays unchanged.
                        if (!isLogin()) {
                            goToLoginActivity(mContext)
                        } else {
                            val newsBean = messageAdapter.data[position]
                            // The callback flips the local state to match the request: with
                            // praiseStatus 0 and 5 likes it becomes status 1 with 6 likes, and the
                            // reverse on the next tap.
                            listPraise(newsBean.praiseStatus, newsBean.messageId) {
                                if (newsBean.praiseStatus == 0) {
                                    newsBean.likeCount += 1
                                    newsBean.praiseStatus = 1
                                } else {
                                    newsBean.likeCount -= 1
                                    newsBean.praiseStatus = 0
                                }
                                messageAdapter.notifyItemChanged(position)
                            }
                        }

                    }
                    R.id.img_more -> {
                        // The popup receives the row's current feedback and item, reports a new
                        // feedback type through FeedChooseType and a favourite flag through the
                        // trailing lambda, and both are written straight into the row.
                        showEvalutePopu(activity!!, view,
                            messageAdapter.data[position].feedback,
                            messageAdapter.data[position].messageId,
                            messageAdapter.data[position],
                            object : FeedChooseType {
                                override fun type(type: Int) {
                                    messageAdapter.data[position].feedback = type
                                }
                            }){isFavrite->
                            messageAdapter.data[position].favourite = isFavrite
                        }
                    }
                }

            }

        })
        // Observing with the fragment as lifecycle owner delivers each page result to this single
        // handler.
        viewModle.run {
            tagNews.observe(this@IndustryFragment, Observer {
                // An empty result while loading more marks the end of paging; an empty result on
                // refresh hides the list and ends the refresh.
                if (it.isNullOrEmpty()) {
                    if (isLoadMore) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMoreWithNoMoreData()
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.recycleview).visibility =
                            View.GONE
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh()
                    }
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recycleview).visibility =
                        View.VISIBLE
                    // Load-more results are appended, while a refresh replaces the whole list.
                    if (isLoadMore) {
                        messageAdapter.addData(it)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMore()
                    } else {
                        messageAdapter.setList(it)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh()
                        // After a refresh the list returns to the top, so new first-page items are
                        // in view.
                        requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(0)
                    }
                }
            })
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(
            object :
                OnRefreshLoadMoreListener {
                // Restarts paging from page 1 and clears the load-more flag before requesting.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    isLoadMore = false
                    page = 1
                    viewModle.tagNews(tagId!!,page)
                }

                // The page is bumped before the request, so an empty answer leaves it at the empty
                // page number until the next refresh resets it.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    isLoadMore = true
                    page += 1
                    viewModle.tagNews(tagId!!,page)
                }

            })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)


    }

    /**
     * autoRefresh runs the refresh callback, so the first page is requested as soon as the
     * fragment is first shown.
     */
    override fun onResume() {
        super.onResume()
        if(isFirstLoad){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            isFirstLoad = false
        }
    }

    /**
     * Returning true makes the fragment receive the events handled in onGetEvent.
     */
    override fun isRegistReceiveEvent(): Boolean {
        return true
    }
    override fun getLayoutId(): Int {
        return  R.layout.fragment_message_index
    }
}
