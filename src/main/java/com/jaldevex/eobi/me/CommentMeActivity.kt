/*
 * Shows the user's comment replies as a searchable, paged list and lets the user reply to any of
 * them. Search edits, pull-to-refresh and load-more all call myComment with the same URL, the
 * current page and the search key. The shared fields page and isLoadMore tell the myComments
 * observer whether to replace the list or append to it. Tapping an item's reply icon opens
 * CommentDialog, then goToChooseIndentity, then sendComment.
 */
package com.jaldevex.eobi.me

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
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
import com.jaldevex.eobi.MyCommentBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.CommentDialog
import com.jaldevex.eobi.me.adapter.CommentMeAdapter
import com.jaldevex.eobi.me.viewmodle.CommentViewModel
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.ClearEditText

class CommentMeActivity : BaseVMActivity<CommentViewModel>() {
    lateinit var commentMeAdapter: CommentMeAdapter
    /**
     * True while the pending request is for a further page; the observer reads it to choose
     * between appending and replacing, so it must be set before each request.
     */
    private var isLoadMore: Boolean = false
    /**
     * One-based page number: refresh and search reset it to 1 and load-more increments it, so
     * after two load-mores the next request asks for page 3.
     */
    private var page: Int = 1
    /**
     * Search text sent with every request; it starts empty and is replaced on each edit of the
     * search box.
     */
    private var key = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_my_comment
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    /**
     * No events are received, so onGetEvent is left empty.
     */
    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun getModel(): Class<CommentViewModel> {
        return CommentViewModel::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun initViewAndEvents() {
        var recyclerView = this.findViewById<RecyclerView>(R.id.recycleview)
        commentMeAdapter = CommentMeAdapter()
        recyclerView.adapter = commentMeAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        this.findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        this.findViewById<ClearEditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit starts a fresh query at page 1; resetNoMoreData re-enables load-more in
            // case an earlier query reached the end of its list.
            override fun afterTextChanged(s: Editable) {
                key = s.toString()
                page = 1
                isLoadMore = false
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                viewModle.myComment("https://api.app.example/api/1.1/comment/my/replies", page, key)
            }

        })
        this.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                isLoadMore = true
                viewModle.myComment("https://api.app.example/api/1.1/comment/my/replies", page, key)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                isLoadMore = false
                viewModle.myComment("https://api.app.example/api/1.1/comment/my/replies", page, key)
            }

        })
        // The initial list comes from this call, which fires onRefresh and so requests page 1 with
        // an empty key.
        this.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        viewModle.myComments.observe(this, object : Observer<List<MyCommentBean>?> {
            override fun onChanged(messageBeans: List<MyCommentBean>?) {
                // A null result and an empty result are handled the same way.
                if (messageBeans == null || messageBeans.isEmpty()) {
                    if (isLoadMore) {
                        // An empty further page marks the end of the list, so load-more stops
                        // until a refresh or search resets it.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    } else {
                        // An empty first page hides the list instead of clearing the adapter, so
                        // the old items stay in the adapter while hidden.
                        findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                } else {
                    findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                    if (isLoadMore) {
                        commentMeAdapter.addData(messageBeans)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    } else {
                        commentMeAdapter.setList(messageBeans)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }
            }
        })
        // Only taps on the reply icon reach the child click listener below.
        commentMeAdapter.addChildClickViewIds(R.id.img_replay)
        commentMeAdapter.setOnItemChildClickListener { adapter, view, position ->
            CommentDialog(this, object : CommentDialog.CommentListener {
                override fun send(content: String) {
                    if (content.isEmpty()) {
                        toast("评论内容不能为空")
                    } else {
                        // The callback may receive null, and in that case the reply is sent with
                        // an empty user id; otherwise the chosen user's id is used.
                        goToChooseIndentity(this@CommentMeActivity, "1") {
                            if (it == null) {
                                // The item is read by the position captured at tap time, after the
                                // dialog and the identity chooser have completed.
                                val data = commentMeAdapter.data[position]
                              comment(data.mainId, content, data.commentId, "")
                            } else {
                                val data = commentMeAdapter.data[position]
                                comment(data.mainId, content, data.commentId, it.userId)
                            }
                        }
                    }
                }
            }, "回复" + commentMeAdapter.data[position].userName).show()
        }

    }
    /**
     * Sends a reply to the comment identified by targetId under the message messageId, always
     * passing "2" as the fourth argument to sendComment.
     */
    fun comment(messageId: String, content: String, targetId: String, userId: String) {
        viewModle.sendComment(messageId, content, targetId, "2", userId)
    }

    /**
     * Nothing reloads on resume, so the list changes only through the first autoRefresh, a
     * pull-to-refresh, load-more or a search edit.
     */
    override fun requestDataOnResume() {
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }
}
