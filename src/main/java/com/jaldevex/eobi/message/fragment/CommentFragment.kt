/*
 * Shows one message's comments in a paged list, and lets the user reply to a comment, reply within
 * a thread or delete a comment, each through the shared MessageDetailsViewModle. The message id
 * comes in through the arguments set by getInstance, and each request sends it along with the page
 * number. Three LiveData streams (commentList, loadMoreStatue, noData) drive the list and the
 * footer of refreshLayout. The page and isLoadMore fields tell a fresh first page apart from an
 * appended one. MessageCommentAdapter calls back into replay and delete through ReplayListener.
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.jaldevex.eobi.CommentListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.CommentDialog
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.message.adapter.MessageCommentAdapter
import com.jaldevex.eobi.message.viewmodle.MessageDetailsViewModle
import com.jaldevex.eobi.utils.YmengClick
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.selfIds
import com.jaldevex.eobi.utils.toast
import kotlinx.android.synthetic.main.comment_fragment_recycleview.*

const val add_code = 1111

class CommentFragment : BaseVMFragment<MessageDetailsViewModle>(),
    MessageCommentAdapter.ReplayListener {
    override fun getLayoutId() = R.layout.comment_fragment_recycleview

    override fun isRegistReceiveEvent() = true

    /**
     * An event whose code equals add_code reloads from page 1 as a fresh list. The observer then
     * replaces the adapter data instead of appending to it.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        if (eventCenter.code == add_code) {
            page = 1
            isLoadMore = false
            viewModle.commentList(messageId, page)
        }
    }

    override fun getModel(): Class<MessageDetailsViewModle> {
        return MessageDetailsViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    companion object {
        /**
         * The id is stored under the key "id". initViewAndEvents reads it back with !!, so a
         * fragment created without these arguments throws when it starts.
         */
        fun getInstance(id: String) = CommentFragment().apply {
            var argument = Bundle()
            argument.putString("id", id)
            arguments = argument
        }
    }

    lateinit var commentOneAdapter: MessageCommentAdapter//一级评论
    private var messageId = ""// 消息id

    private var page = 1//评论一级主评论page
    private var isLoadMore = false

    override fun initViewAndEvents() {
        messageId =
            arguments!!.getString("id")!!
        // commentOneAdapter is set inside apply. It is lateinit and must be assigned before the
        // click setup and the observers below use it.
        recycleview.adapter = MessageCommentAdapter(this).apply {
            commentOneAdapter = this
        }
        recycleview.layoutManager =
            LinearLayoutManager(mContext)

        ic_empty.setImageResource(R.drawable.ic_empty_mes)
        tv_empty.text = "暂无评论"
        viewModle.commentList(messageId, page)

        commentOneAdapter.addChildClickViewIds(
            R.id.img_replay,
            R.id.iv_more
        )

        commentOneAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_replay -> {
                    if (!isLogin()) {
                        goToLoginActivity(mContext)
                    } else {
                        // The row is captured before the dialog opens. Both the prompt and the
                        // later send use this row's commentId and userName.
                        var commentBean = (adapter.data[position] as CommentListBean)
                        CommentDialog(
                            mContext,
                            object : CommentDialog.CommentListener {
                                override fun send(value: String) {
                                    if (value.isNullOrEmpty()) {
                                        toast("评论内容不能为空")
                                    } else {
                                        // When the identity callback gives null, the reply is sent
                                        // with an empty userId. Otherwise it is sent with the
                                        // chosen identity's userId.
                                        goToChooseIndentity(null, "1", this@CommentFragment){
                                            if (it==null){
                                                twoComment(
                                                    value,
                                                    commentBean.commentId,
                                                    position,
                                                    ""
                                                )
                                            }else{
                                                twoComment(
                                                    value,
                                                    commentBean.commentId,
                                                    position,
                                                    it.userId
                                                )
                                            }
                                        }
                                    }
                                }
                            },
                            "正在评论@${commentBean.userName}"
                        ).show()
                    }
                }
                R.id.iv_more -> {
                    if (!isLogin()) {
                        goToLoginActivity(mContext)
                    } else {
                        MesDialog(mContext, object : MesDialog.clickListener {
                            override fun clickSure() {
                                // The fixed 0 and 1 fill the pos2 and type slots that delete()
                                // otherwise takes from the adapter callback.
                                viewModle.delete(
                                    (adapter.data[position] as CommentListBean).commentId, position,
                                    0, 1, messageId, commentOneAdapter
                                )
                            }
                        }).setTitle("删除评论").show()
                    }
                }
            }
        }

        // An empty result during load-more only ends paging on the footer, so rows already loaded
        // stay. An empty first page hides the list. A non-empty result is appended during
        // load-more, or replaces the list and scrolls to the top otherwise.
        viewModle.commentList.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                if (isLoadMore) {
                    refreshLayout.finishRefreshWithNoMoreData()
                } else {
                    recycleview.visibility = View.GONE
                }
            } else {
                recycleview.visibility = View.VISIBLE
                if (isLoadMore) {
                    with(commentOneAdapter) {
                        addData(it)
                    }
                    refreshLayout.finishLoadMore()
                } else {
                    commentOneAdapter.setList(it)
                    recycleview.scrollToPosition(0)
                }
            }
        })

        // A false value marks the list as having no more pages. A true value re-enables loading
        // more.
        viewModle.loadMoreStatue.observe(this, Observer {
            if (!it) {
                refreshLayout.finishRefreshWithNoMoreData()
            } else {
                refreshLayout.resetNoMoreData()
            }
        })

        viewModle.noData.observe(this, Observer {
            if (it) {
                recycleview.visibility = View.GONE
            }
        })

        refreshLayout.apply {
            // Pull-to-refresh is off, so load-more is the only gesture that fetches data. It
            // raises page before the request, for example from 1 to 2 on the first swipe.
            setEnableRefresh(false)
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    isLoadMore = true
                    viewModle.commentList(messageId, page)
                }
            })
        }

        // 当前用户自己的账号id
        selfIds {
           // An empty or null id list leaves the adapter's current accountIds unchanged. A
           // non-empty one replaces them entirely.
           if (!it.isNullOrEmpty()){
               commentOneAdapter.accountIds.clear()
               commentOneAdapter.accountIds.addAll(it)
           }
        }
    }

    /**
     * Logs two comment_click events, one keyed by message and one by the target comment. It then
     * sends the reply with the fixed "2" and 2, plus the row position so the view model can update
     * that row in the adapter.
     */
    fun twoComment(value: String, commentId: String, position: Int, userId: String) {
        YmengClick(mContext, "comment_click", mapOf("message_id" to messageId))
        YmengClick(mContext, "comment_click", mapOf("comment_id" to (commentId)))
        viewModle.sendComment(
            messageId,
            value,
            commentId,
            "2",
            position,
            2,
            commentOneAdapter,userId
        )
    }

    /**
     * The identity is chosen first, and comentReplay then sends the reply. A null identity becomes
     * an empty userId.
     */
    override fun replay(targetId: String, content: String, pos1: Int, type: Int) {
        goToChooseIndentity(null, "1", this){
            if (it==null){
                comentReplay(content,targetId,pos1,type,"")
            }else{
                comentReplay(content,targetId,pos1,type,it.userId)
            }
        }
    }

    private fun comentReplay(content: String, targetId: String, pos1: Int, type: Int,userId:String) {
        // Here the empty-content check runs after the identity choice, whereas the dialog path
        // checks before it. This call passes through the type given by the adapter rather than a
        // fixed 2.
        if (content.isNullOrEmpty()) {
            toast("评论内容不能为空")
        } else {
            YmengClick(mContext, "comment_click", mapOf("message_id" to messageId))
            YmengClick(mContext, "comment_click", mapOf("comment_id" to (targetId)))
            viewModle.sendComment(
                messageId,
                content,
                targetId,
                "2",
                pos1,
                type,
                commentOneAdapter,userId
            )
        }
    }

    /**
     * Forwards the adapter's positions and type unchanged, and adds messageId and the adapter so
     * the view model can act on the list.
     */
    override fun delete(comentId: String, pos1: Int, pos2: Int, type: Int) {
        viewModle.delete(comentId, pos1, pos2, type, messageId, commentOneAdapter)
    }
}
