/*
 * Shows one author's messages in a paged, pull-to-refresh list and keeps each row's counters in
 * step with app events. getInstance stores the author id in the arguments. initViewAndEvents reads
 * that id, wires the adapter and its click handlers, observes the view model's newsList, and
 * starts the first refresh. Refresh and load-more both call getNews, and the shared page and
 * isLoadMore fields tell the observer whether to replace or append the result. onGetEvent edits
 * the matching bean in the adapter and redraws its row.
 */
package com.jaldevex.eobi.message.fragment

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

/**
 * 作者个人所有资讯
 */
class AuthorAllMessageFragment:BaseVMFragment<AuthorInfoViewModel>() {

    /**
     * Filled from the arguments in initViewAndEvents and passed to every getNews call.
     */
    var authorId = ""
    lateinit var messageAdapter: MessageListAdapter
    /**
     * A 1-based page number: refresh resets it to 1 and each load-more adds 1, so a refresh
     * followed by two load-mores requests page 3.
     */
    private var page = 1
    /**
     * Set by the refresh listener just before getNews, then read by the newsList observer to
     * choose between appending and replacing the list.
     */
    private var isLoadMore = false

    companion object{
        /**
         * The id goes in under the key "userId", which initViewAndEvents reads with !!, so a
         * fragment built without this argument crashes there.
         */
        fun getInstance(userId:String): AuthorAllMessageFragment {
            var authorAllMessageFragment = AuthorAllMessageFragment()
            var bundle = Bundle()
            bundle.putString("userId",userId)
            authorAllMessageFragment.arguments = bundle
            return authorAllMessageFragment
        }
    }

    override fun getModel(): Class<AuthorInfoViewModel> {
        return AuthorInfoViewModel::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message_index
    }

    /**
     * Returning true here goes with onGetEvent below, which handles CountAdd, CommentCountEvent
     * and FeedStatus.
     */
    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    override fun onGetEvent(eventCenter: EventCenter<*>) {
        val data = eventCenter.data;
        if(data is CountAdd){
            // If no bean matches messageId, position stays 0 and row 0 is redrawn unchanged; if
            // several match, all are updated but only the last index is notified. A type other
            // than 0 or 1 changes nothing.
            var position = 0
            messageAdapter.data.forEachIndexed { index, bean ->
                if(bean.messageId == data.messageId){
                    position = index
                    when(data.type){
                        0 -> {
                            //分享
                            bean.shareCount = bean.shareCount + 1
                        }
                        1->{
                            //阅读
                            bean.readCount = bean.readCount + 1
                        }

                    }
                }
            }
            messageAdapter.notifyItemChanged(position)

        }else if(data is CommentCountEvent){
            MyLog.e(data.toString())
            var position = 0
            messageAdapter.data.forEachIndexed { index, bean ->
                if(bean.messageId == data.messageId){
                    position = index
                    when(data.type){
                        0 -> {
                            //新增评论
                            bean.commentCount = bean.commentCount + 1
                        }
                        1->{
                            //删除评论
                            bean.commentCount = bean.commentCount - data.count
                        }

                    }
                }
            }
            messageAdapter.notifyItemChanged(position)
        }else if(data is FeedStatus){
            var position = 0
            messageAdapter.data.forEachIndexed { index, bean ->
                if(bean.messageId == data.messageId){
                    position = index
                    // Copies the new feedback value onto the matching bean; the same position-0
                    // default applies when nothing matches.
                    bean.feedback = data.feedback
                }
            }
            messageAdapter.notifyItemChanged(position)
        }
    }


    override fun initViewAndEvents() {

        // Both !! throw if the fragment was not built through getInstance.
        authorId = arguments!!.getString("userId")!!
        var recycleview = requireView().findViewById<RecyclerView>(R.id.recycleview)
        messageAdapter = MessageListAdapter();
        messageAdapter.isShowMore = true
        recycleview.adapter = messageAdapter
        recycleview.layoutManager = LinearLayoutManager(recycleview.context)
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            var bundle = Bundle()
            // The details screen receives the message id under the key "id"; img_zan below sends
            // the same bundle.
            bundle.putString("id",messageAdapter.data[position].messageId)
            goToMessageDetailsActivity(mContext,bundle)
        }

        // Child clicks fire only for the views registered here, and the when block below handles
        // each of them.
        messageAdapter.addChildClickViewIds(R.id.img_picture,R.id.img_avatar,R.id.authorName,R.id.ll_zan,R.id.img_zan,R.id.ll_talk,R.id.img_more)
        messageAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.img_picture ->{
                    var list = arrayListOf<String>()
                    list.add(messageAdapter.data[position].pictureUrl)
                    goToLookPicActivity(mContext,list)
                }
                R.id.img_avatar,R.id.authorName ->{
                    goToAuthorInfoActivity(mContext,messageAdapter.data[position].userId)
                }
                R.id.img_zan ->{
                    var bundle = Bundle()
                    bundle.putString("id",messageAdapter.data[position].messageId)
                    goToMessageDetailsActivity(mContext,bundle)
                }
                R.id.ll_zan ->{
                    //点赞
                    if(!isLogin()){
                        //未登录，跳转登录页面
                        goToLoginActivity(mContext)
                    }else{
                        var data = messageAdapter.data[position]
                        // The callback flips the state of the bean captured at click time: status
                        // 0 with likeCount 10 becomes status 1 with 11, and status 1 goes back to
                        // 0 with one fewer like.
                        listPraise(data.praiseStatus,data.messageId) {
                            if(data.praiseStatus == 0){
                                data.likeCount = data.likeCount.plus(1)
                                data.praiseStatus = 1
                            }else{
                                data.likeCount = data.likeCount.minus(1)
                                data.praiseStatus = 0
                            }
                            messageAdapter.notifyItemChanged(position)
                        }
                    }

                }
                R.id.ll_talk ->{
                    clickTalkToMessageDetailsActivity(mContext, messageAdapter.data[position].messageId)
                }
                R.id.img_more ->{

                    // Both callbacks write into the bean at the clicked position, feedback from
                    // the chosen type and favourite from the second lambda, but neither calls
                    // notifyItemChanged, so the row is not redrawn here.
                    showEvalutePopu(activity!!,view,messageAdapter.data[position].feedback,messageAdapter.data[position].messageId,messageAdapter.data[position],object : FeedChooseType{
                        override fun type(type: Int) {
                            messageAdapter.data[position].feedback = type
                        }
                    },{
                        messageAdapter.data[position].favourite = it
                    })
                }
            }
        }
        // A non-empty result on load-more is appended; on refresh it replaces the list, ends the
        // refresh and scrolls back to the top.
        viewModle.newsList.observe(this, Observer {
            if(it != null && it.isNotEmpty()){
                requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                if(isLoadMore){
                    messageAdapter.addData(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }else{
                    messageAdapter.setList(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(
                        0
                    )
                }
            }else{
                // An empty or null result on load-more marks the list as having no more data,
                // while page keeps its incremented value. On refresh the list is hidden.
                if(isLoadMore){
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }else{
                    requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }

        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    isLoadMore = true
                    // page is raised before the request, so a failed load-more still leaves the
                    // next request one page further on.
                    page += 1;
                    viewModle.getNews(page,authorId)
                }
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    isLoadMore = false
                    page = 1
                    viewModle.getNews(page,authorId)

                }
            })

        // autoRefresh fires onRefresh, so the listener must already be set for this first load to
        // reach getNews.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Lets load-more start by itself when the list is scrolled to the end.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(
            true
        )


    }
}
