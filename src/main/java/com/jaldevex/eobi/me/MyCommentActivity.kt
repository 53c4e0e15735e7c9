/*
 * Shows the current user's comments as a paged, searchable list and lets each one be deleted.
 * Search edits, pull-to-refresh and load-more all call viewModle.myComment with the shared page
 * and key fields. Results come back through the myComments LiveData, and the isLoadMore flag set
 * before each request decides whether they replace or extend the list. Deleting opens a
 * confirmation dialog, which calls viewModle.delete and records deletePos. The deleteResult
 * observer then removes that row.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.MyCommentBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.me.adapter.MyCommentAdapter
import com.jaldevex.eobi.me.viewmodle.CommentViewModel
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.ClearEditText

class MyCommentActivity : BaseVMActivity<CommentViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_my_comment
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        var recycleview = findViewById<RecyclerView>(R.id.recycleview)
        // The adapter must exist before the observers and the child-click listener below, because
        // they all use the lateinit myCommentAdapter.
        myCommentAdapter = MyCommentAdapter()
        recycleview.adapter = myCommentAdapter
        recycleview.layoutManager = LinearLayoutManager(this)
        findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ClearEditText>(R.id.edt_search)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Every edit restarts at page 1 with the new key. For example, typing "ab" one
                // letter at a time sends two requests: page 1 for "a", then page 1 for "ab".
                // resetNoMoreData re-enables load-more in case an earlier search had used it up.
                override fun afterTextChanged(s: Editable) {
                    key = s.toString()
                    page = 1
                    isLoadMore = false
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                    viewModle.myComment("https://api.service.example/api/1.1/comment/my", page, key)
                }
            })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances the page before the request, so after the first page and one load-more,
                // page is 2 and those rows are appended.
                page++
                isLoadMore = true
                viewModle.myComment("https://api.service.example/api/1.1/comment/my", page, key)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Keeps the current key, so a refresh reloads the filtered list rather than every
                // comment.
                page = 1
                isLoadMore = false
                viewModle.myComment("https://api.service.example/api/1.1/comment/my", page, key)
            }
        })
        // Starts the refresh animation and fires onRefresh, which sends the first request for page
        // 1 with an empty key.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        viewModle.myComments.observe(this, object : Observer<List<MyCommentBean>> {
            override fun onChanged(t: List<MyCommentBean>?) {
                // An empty or null result during load-more shows the no-more-data footer and
                // leaves the list as it is. During a refresh it hides the list instead. A
                // non-empty result is appended on load-more and replaces the list on refresh, and
                // each path ends its own refresh or load-more animation.
                if (t == null || t.isEmpty()) {
                    if (isLoadMore) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    } else {
                        findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                } else {
                    findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                    if (isLoadMore) {
                        myCommentAdapter.addData(t)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    } else {
                        myCommentAdapter.setList(t)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }
            }
        })
        // Clicks on iv_delete reach the child-click listener only if that view id is registered
        // here.
        myCommentAdapter.addChildClickViewIds(R.id.iv_delete)
        myCommentAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                MesDialog(this@MyCommentActivity,
                    object : MesDialog.clickListener {
                        override fun clickSure() {
                            // The position comes from the tapped row. deletePos is stored so the
                            // deleteResult observer knows which row to remove once the server
                            // answers.
                            viewModle.delete(myCommentAdapter.data.get(position).commentId)
                            deletePos = position
                        }
                    }).setTitle("删除评论").show()
            }
        })
        viewModle.deleteResult.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                // A false result changes nothing on screen. When the last row is removed, the list
                // is hidden, as after an empty refresh.
                if (t) {
                    toast("删除成功")
                    myCommentAdapter.removeAt(deletePos)
                    var data = myCommentAdapter.data
                    if (data == null || data.isEmpty()) {
                        findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    }
                }
            }
        })

    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun getModel(): Class<CommentViewModel> {
        return CommentViewModel::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun requestDataOnResume() {

    }

    /**
     * The page number starts at 1 and goes back to 1 on every search or refresh.
     */
    private var page = 1
    private var key = ""
    /**
     * Set before each request and read when its result arrives, to choose between appending and
     * replacing.
     */
    private var isLoadMore = false
    lateinit var myCommentAdapter: MyCommentAdapter
    var deletePos = 0
}
