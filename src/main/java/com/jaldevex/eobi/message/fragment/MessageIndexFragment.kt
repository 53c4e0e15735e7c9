/*
 * Shows a paged list of messages in a RecyclerView wrapped in a SmartRefreshLayout, fed by the
 * view model's newsList LiveData. A refresh resets page to 1 and replaces the adapter's rows,
 * while a load-more increments page and appends to them. The listener sets isLoadMore before each
 * getNews call, and the observer reads it when data arrives to decide which of the two to do.
 * Events from the event center patch counts, feedback or a topic entry in rows already loaded,
 * then redraw them. Click handlers open author, picture, detail and comment screens and toggle
 * likes.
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
import com.jaldevex.eobi.event.PkEvent
import com.jaldevex.eobi.message.adapter.MessageHomeListAdapter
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

class MessageIndexFragment :BaseVMFragment<MessageViewModle>(){
    /**
     * Shared between the refresh listener and the newsList observer, so it must be set before
     * getNews is called.
     */
    private var isLoadMore= false
    lateinit var messageAdapter: MessageHomeListAdapter
    /**
     * Page number starting at 1. Refresh sets it back to 1, and each load-more adds one.
     */
    private var page=1
    override fun getModel(): Class<MessageViewModle> {
        return MessageViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    /**
     * Chooses a branch by the runtime type of the event payload. Each branch scans every adapter
     * row for a matching messageId and edits that row in place.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        if(eventCenter.data is CountAdd){
            val data=eventCenter.data as CountAdd
            // Starts at 0, so if no row matches, row 0 is still redrawn. If several rows match,
            // only the last one is redrawn. Type 0 counts a share and type 1 a read; any other
            // type changes nothing.
            var position = 0
            for ((index, item) in messageAdapter.data.withIndex()) {
                if (item.messageId == data.messageId) {
                    when (data.type) {
                            0 -> item.shareCount += 1
                        1 -> item.readCount += 1
                    }
                    position = index
                }
            }
            messageAdapter.notifyItemChanged(position)
        }else if(eventCenter.data is CommentCountEvent){
            val data=eventCenter.data as CommentCountEvent
            MyLog.e(data.toString())
            var position = 0
            for ((index, item) in messageAdapter.data.withIndex()) {
                if (item.messageId == data.messageId) {
                    when (data.type) {
                        0 -> item.commentCount += 1
                        // Type 0 adds one comment. Type 1 subtracts a batch, so a commentCount of
                        // 5 with count 2 becomes 3.
                        1 -> item.commentCount -= data.count
                    }
                    position = index
                }
            }
            messageAdapter.notifyItemChanged(position)
        }else if(eventCenter.data is FeedStatus){
            val data=eventCenter.data as FeedStatus

            var position = 0
            for ((index, item) in messageAdapter.data.withIndex()) {
                if (item.messageId == data.messageId) {
                    // Copies the new feedback value onto the matching row, using the same index
                    // scan as the count events above.
                    item.feedback=data.feedback
                    position = index
                }
            }
            messageAdapter.notifyItemChanged(position)

        }else if(eventCenter.data is PkEvent){
            val data=eventCenter.data as PkEvent
            // This sits outside the try, so a null topVo throws here instead of being caught.
            val topVo=data.topVo!!

            // Row 2 is taken to be the topic-square item. A missing row or a topic not in its list
            // throws, and the catch only prints it.
            try {
                var position=-1
                for((index,topic) in messageAdapter.data[2].topicSquareList.withIndex()){

                    if (topic.topicId==topVo.topicId){
                        messageAdapter.data[2].scrollerpos = index
                        position=index
                    }

                }
                // Replaces the matched entry in place, so the list keeps its length. Only row 2 is
                // then redrawn.
                messageAdapter.data[2].topicSquareList[position]=topVo
                messageAdapter.notifyItemChanged(2)
            }catch(e:Exception){
                e.printStackTrace()
            }

        }else if(eventCenter.data is String && eventCenter.data=="置顶"){
            // This text event jumps the list back to its first row.
            requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(0)
        }
    }

    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    /**
     * Wires the adapter, click handlers, observer and refresh listener in that order. Only then
     * does autoRefresh trigger the first page load.
     */
    override fun initViewAndEvents() {
        val recycleview=requireView().findViewById<RecyclerView>(R.id.recycleview)

        messageAdapter=MessageHomeListAdapter()
        recycleview.adapter=messageAdapter
        recycleview.layoutManager=LinearLayoutManager(recycleview.context)

        // Row clicks open details only for rows whose topicSquareList is null or empty.
        // Topic-square rows ignore the click.
        messageAdapter.setOnItemClickListener{_, _, position ->
            if(messageAdapter.data[position].topicSquareList== null || messageAdapter.data[position].topicSquareList.isEmpty()){
                val bundle=Bundle()
                // The detail screen receives the message id under the key "id".
                bundle.putString("id",messageAdapter.data[position].messageId)
                goToMessageDetailsActivity(mContext,bundle)
            }

        }

        // Only the ids registered here reach the child click listener below.
        messageAdapter.addChildClickViewIds(R.id.tv_name,R.id.img_picture,R.id.titleTv
            ,R.id.ll_talk,R.id.img_headpic,R.id.img_more,R.id.ll_zan)
        messageAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_name,R.id.img_headpic -> {//作者信息
                    goToAuthorInfoActivity(mContext,messageAdapter.data[position].userId)
                }
                R.id.img_picture->{//查看图片
                    // Wraps the row's single picture URL in a one-item list for the picture
                    // viewer.
                    goToLookPicActivity(mContext, arrayListOf(messageAdapter.data[position].pictureUrl))
                }
                R.id.titleTv->{//查看消息详情
                    if(messageAdapter.data[position].topicSquareList== null || messageAdapter.data[position].topicSquareList.isEmpty()){
                        val bundle=Bundle()
                        bundle.putString("id",messageAdapter.data[position].messageId)
                        goToMessageDetailsActivity(mContext,bundle)
                    }

                }

                R.id.ll_talk -> {//评论

                    clickTalkToMessageDetailsActivity(mContext,messageAdapter.data[position].messageId)

                }
                R.id.img_more ->{//评价弹窗
                    // The popup gets the row's current feedback and id. Its two callbacks write
                    // the chosen feedback type and favourite flag back onto the same row, but
                    // neither one redraws it.
                    showEvalutePopu(activity!!,view,messageAdapter.data[position].feedback,messageAdapter.data[position].messageId,messageAdapter.data[position],object:FeedChooseType{
                        override fun type(type: Int) {
                            messageAdapter.data[position].feedback=type
                        }

                    },{
                        messageAdapter.data[position].favourite=it
                    })
                }
                R.id.ll_zan->{//点赞
                    // A guest is sent to login, and the like request is skipped.
                    if(!isLogin()){
                        goToLoginActivity(mContext)
                        return@setOnItemChildClickListener
                    }
                    val newsBean=messageAdapter.data[position]
                    // listPraise gets the current status. Its callback flips the status and
                    // adjusts likeCount, so status 0 with 10 likes becomes status 1 with 11. Any
                    // non-zero status counts as liked, and position is the one captured at click
                    // time.
                    listPraise(newsBean.praiseStatus,newsBean.messageId) {
                        if (newsBean.praiseStatus == 0) {
                            newsBean.likeCount += 1
                            newsBean.praiseStatus=1
                        } else {
                            newsBean.likeCount -= 1
                            newsBean.praiseStatus=0
                        }
                        messageAdapter.notifyItemChanged(position)
                    }
                }
            }
            }

        // An empty or null result ends a load-more with no more data. On a refresh it hides the
        // list instead and leaves the old rows in the adapter. A non-empty result shows the list,
        // then either appends or replaces the rows and scrolls to the top.
        viewModle.newsList.observe(this, Observer {
            if(it==null || it.isNullOrEmpty()){
                if(isLoadMore){
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }else{
                    requireView().findViewById<RecyclerView>(R.id.recycleview).visibility=View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }else{
                requireView().findViewById<RecyclerView>(R.id.recycleview).visibility=View.VISIBLE
                if(isLoadMore){
                    messageAdapter.addData(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }else{
                    messageAdapter.setList(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(0)
                }


            }
        })

        // Each callback sets isLoadMore and page before requesting, so the observer can tell an
        // append from a replace.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore=true
                page+=1
                viewModle.getNews(page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore=false
                page=1
                viewModle.getNews(page)
                }
            })
        // autoRefresh fires onRefresh, which loads page 1. Enabling auto load-more lets the layout
        // call onLoadMore as the list nears its end.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)

        }

    override fun getLayoutId(): Int {
        // This layout must hold the recycleview and refreshLayout ids, since every lookup in this
        // fragment expects them to exist.
        return R.layout.fragment_message_index
    }
}
