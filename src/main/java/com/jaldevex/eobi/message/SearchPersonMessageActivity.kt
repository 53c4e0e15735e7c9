/*
 * Shows a searchable, paged list of messages fetched through CommentViewModel. Typing in the
 * search box, pull-to-refresh and load-more each set the shared page, isLoadMore and key fields,
 * then call myComment. The single myComments observer reads isLoadMore to decide whether the
 * received list replaces or extends the adapter's data, and which refresh-layout finish call to
 * make. The observed list carries no page number, so the observer relies on isLoadMore still
 * matching the request that produced that list.
 */
package com.jaldevex.eobi.message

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
import com.jaldevex.eobi.me.viewmodle.CommentViewModel
import com.jaldevex.eobi.message.adapter.MessageListAdapter
import com.jaldevex.eobi.view.ClearEditText
import com.jaldevex.eobi.utils.my_comment

class SearchPersonMessageActivity : BaseVMActivity<CommentViewModel>() {

    /**
     * Created in initViewAndEvents; being lateinit, reading it before that call throws.
     */
    lateinit var messageAdapter: MessageListAdapter

    /**
     * One-based page number sent with each request: reset to 1 by a refresh or a new key, raised
     * by one per load-more, so two load-mores after a refresh request page 3.
     */
    private var page = 1
    /**
     * Read by the observer to pick append versus replace, so it must be set before each request is
     * sent.
     */
    private var isLoadMore: Boolean = false
    /**
     * Search text sent with every request; it starts empty, so the first automatic refresh asks
     * for page 1 with an empty key.
     */
    private var key = ""
    private var deletePos = 0

    override fun getModel(): Class<CommentViewModel> {
        return CommentViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_comment
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        val recycleview = findViewById<RecyclerView>(R.id.recycleview)

        messageAdapter = MessageListAdapter()
        recycleview.adapter = messageAdapter

        recycleview.layoutManager = LinearLayoutManager(this)

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        findViewById<ClearEditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Any edit starts the paging over for the new key and sends a request.
            override fun afterTextChanged(s: Editable) {
                key = s.toString()
                page = 1
                isLoadMore = false
                // A load-more that returned nothing marks the layout as having no more data, which
                // blocks further loading; resetting here lets a new key page again.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                viewModle.myComment(my_comment, page, key)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                isLoadMore = false
                viewModle.myComment(my_comment, page, key)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                isLoadMore = true
                viewModle.myComment(my_comment, page, key)
            }
        })
        // Triggers onRefresh, which issues the first page-1 request.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        viewModle.myComments.observe(this, object : Observer<List<MyCommentBean>> {
            override fun onChanged(t: List<MyCommentBean>?) {
                // An empty load-more result means the last page was passed, while an empty first
                // page hides the list until a later non-empty result shows it again.
                if (t.isNullOrEmpty()) {
                    if (isLoadMore) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    } else {
                        findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE

                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                } else {
                    findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                    // Each comment's message is listed.
                    if (isLoadMore) {
                        messageAdapter.addData(t.map { it.message })
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    } else {
                        messageAdapter.setList(t.map { it.message })
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }
            }
        })
    }

    override fun requestDataOnResume() {
    }

    override fun isRegistReceiveEvent(): Boolean { //此界面不需要接收Event
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
