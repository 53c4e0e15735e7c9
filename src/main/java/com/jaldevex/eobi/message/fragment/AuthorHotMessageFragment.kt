/*
 * Shows an author's hot messages as a paged list inside a SmartRefreshLayout, loading each page
 * with AuthorInfoViewModel.getHotNews and the author id taken from the fragment arguments. The
 * refresh and load-more listeners set the shared page and isLoadMore fields before each request.
 * The hotList observer reads isLoadMore to decide whether to replace the list or append to it. Row
 * and child clicks open detail, author, picture or login screens, toggle a like, or show a popup.
 * Incoming CountAdd, CommentCountEvent and FeedStatus events patch counters or feedback on
 * matching items in place and redraw that row.
 */
package com.jaldevex.eobi.message.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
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
import com.jaldevex.eobi.message.viewmodle.AuthorInfoViewModel
import com.jaldevex.eobi.utils.FeedChooseType
import com.jaldevex.eobi.utils.clickTalkToMessageDetailsActivity
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.showEvalutePopu
import androidx.lifecycle.ViewModelProvider

class AuthorHotMessageFragment:BaseVMFragment<AuthorInfoViewModel>() {

    /**
     * Created in initViewAndEvents; onGetEvent and the hotList observer both use it, so it must be
     * assigned before either runs.
     */
    lateinit var messageAdapter:MessageListAdapter

    /**
     * Filled from the "userId" argument and sent with every getHotNews request.
     */
    var authorId:String=""

    /**
     * Set by the refresh or load-more callback just before a request, and read by the hotList
     * observer to choose between setList and addData.
     */
    private var isLoadMore = false

    /**
     * A 1-based page number: refresh resets it to 1 and each load-more raises it by one.
     */
    private var page = 1



    /**
     * Picks a branch by the runtime type of the event payload. Each branch scans every item and
     * keeps the index of the last one whose messageId matches. If nothing matches, position stays
     * 0 and only the first row is redrawn.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        when (val data: Any? = eventCenter.data) {
            is CountAdd -> {
                                // 阅读量 转发量
                                var position:Int = 0
                                messageAdapter.data.onEachIndexed { index, item ->
                                    if (item.messageId == data.messageId) {
                                        position = index
                                        // Type 0 adds one share and type 1 adds one read, so a
                                        // read event on an item with readCount 7 leaves 8. Any
                                        // other type changes nothing, but the row is still
                                        // redrawn.
                                        when (data.type) {
                                            0 -> {
                                                item.shareCount += 1
                                            }
                                            1 -> {
                                                item.readCount += 1
                                            }
                                        }
                                    }
                                }
                                messageAdapter.notifyItemChanged(position)
                            }

            is CommentCountEvent -> {
                        // 评论数量
                        MyLog.e(data.toString())
                        var position:Int = 0
                        messageAdapter.data.onEachIndexed { index, item ->
                            if (item.messageId == data.messageId) {
                                position = index
                                // Type 0 adds a single comment, while type 1 subtracts data.count.
                                // For example, commentCount 5 with count 2 becomes 3.
                                when (data.type) {
                                    0-> {
                                        item.commentCount += 1
                                    }
                                    1-> {
                                        item.commentCount -= data.count
                                    }
                                }
                            }
                        }
                        messageAdapter.notifyItemChanged(position)
                    }

        is FeedStatus -> {
            var position:Int = 0
            messageAdapter.data.onEachIndexed { index, item ->
                if (item.messageId == data.messageId) {
                    position = index
                    // The new feedback value from the event replaces the stored one.
                    item.feedback = data.feedback
                }
            }
            messageAdapter.notifyItemChanged(position)
        }
        }
    }

    companion object {
        /**
         * Stores the id under "userId", which initViewAndEvents reads with !!. A fragment built
         * without this factory therefore throws when it initialises.
         */
        fun getInstance(userId: String):AuthorHotMessageFragment{
            val fragment = AuthorHotMessageFragment()
            val arguments = Bundle()
            arguments.putString("userId",userId)
            fragment.arguments=arguments
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message_index
    }

    override fun initViewAndEvents() {
        // Both !! operators throw if the arguments or the "userId" key are absent.
        authorId = arguments!!.getString("userId")!!

        val messageRecyclerview: RecyclerView =
            requireView().findViewById(R.id.recycleview)
         messageAdapter = MessageListAdapter()
        messageAdapter.isShowMore = true
        messageRecyclerview.adapter = messageAdapter
        messageRecyclerview.layoutManager=LinearLayoutManager(messageRecyclerview.context)

        // A tap on the row body opens the detail screen, passing the messageId under "id".
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putString("id",messageAdapter.data[position].messageId)
            goToMessageDetailsActivity(mContext,bundle)
        }
        // Child views must be registered here for setOnItemChildClickListener to receive their
        // clicks.
        messageAdapter.addChildClickViewIds(
            R.id.img_picture,
            R.id.ll_zan,
            R.id.img_head,
            R.id.img_name,
            R.id.img_comment,
            R.id.ll_talk,
            R.id.img_more
        )
        messageAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_picture -> {
                    // Wraps the item's single pictureUrl in a one-element list for the viewer.
                    goToLookPicActivity(mContext, arrayListOf<String>(messageAdapter.data[position].pictureUrl))
                }
                R.id.ll_zan -> {
                    // A logged-out user is sent to login and the like request is skipped.
                    if (!isLogin()) {
                        goToLoginActivity(mContext)
                        return@setOnItemChildClickListener
                    }
                    //点赞新闻
                    var data = messageAdapter.data[position]
                    // The callback flips the like state. With likeCount 10 and praiseStatus 0, the
                    // item ends with 11 and 1; a second toggle restores 10 and 0.
                    listPraise(data.praiseStatus, data.messageId) {
                        if (data.praiseStatus == 0) {
                            data.likeCount += 1
                            data.praiseStatus = 1
                        } else {
                            data.likeCount -= 1
                            data.praiseStatus = 0
                        }

                        messageAdapter.notifyItemChanged(position)
                    }
                }
                R.id.img_head, R.id.img_name -> {
                    // 去用户信息界面
                    goToAuthorInfoActivity(mContext, messageAdapter.data[position].userId)
                }
                R.id.img_comment -> {
                    val bundle = Bundle()
                    bundle.putString("id", messageAdapter.data[position].messageId)
                    goToMessageDetailsActivity(mContext, bundle)
                }
                R.id.ll_talk -> {
                    // 留言
                    clickTalkToMessageDetailsActivity(mContext, messageAdapter.data[position].messageId)
                }
                R.id.img_more -> {
                    //弹窗
                    showEvalutePopu(activity!!, view, messageAdapter.data[position].feedback, messageAdapter.data[position].messageId, messageAdapter.data[position], object :
                        FeedChooseType {
                        override fun type(type: Int) {
                            // Stores the chosen feedback type on the item; no row refresh is
                            // issued here.
                            messageAdapter.data[position].feedback = type
                        }
                    }) {
                        // The trailing lambda's value becomes the item's favourite field.
                        messageAdapter.data[position].favourite = it
                    }

                }
            }
        }

        viewModle.apply {
            // Runs on each hotList emission and uses isLoadMore to tell a first page from a
            // follow-up page.
            hotList.observe(this@AuthorHotMessageFragment,object :Observer<List<NewsBean>>{
                override fun onChanged(list: List<NewsBean>?) {
                    // A non-empty page makes the list visible.
                    if (list!=null&&list.isNotEmpty()){
                        requireView().findViewById<RecyclerView>(R.id.recycleview).visibility=View.VISIBLE
                        // On load-more, the page is appended. On refresh, it replaces the list and
                        // scrolls back to the top.
                        if (isLoadMore) {
                            messageAdapter.addData(list)

                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        } else {
                            messageAdapter.setList(list)

                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                            requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(0)

                        }
                    }else{
                        // An empty or null result during load-more marks the end of the data.
                        // During refresh, it hides the list instead.
                        if (isLoadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recycleview).visibility=View.GONE
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                        }
                    }
                }

            })

        }

        // This listener has to be set before autoRefresh below, so that the automatic refresh
        // reaches onRefresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                // Raised before the request, so after the first page the next call asks for page
                // 2.
                page+=1

                viewModle.getHotNews(page,authorId)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore = false
                // Restarts paging so the observer replaces rather than appends.
                page = 1
                viewModle.getHotNews(page,authorId)
            }

        })

        // Starts the first refresh, which runs onRefresh and loads page 1 without a pull gesture.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Lets load-more start on its own when the list is scrolled to the end.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)

    }



    /**
     * AuthorInfoViewModel supplies the hotList and getHotNews members that initViewAndEvents uses
     * as viewModle.
     */
    override fun getModel(): Class<AuthorInfoViewModel> {
        return AuthorInfoViewModel::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

}
