/*
 * Lets the user search messages by keyword and pages the results into a list whose rows open the
 * message details screen. The IME search action and the refresh layout both call
 * SearchViewModle.search with the keyword, page and the intent's userId. Results come back through
 * the searchBeans LiveData observer. The fields search, page and isLoadMore are shared state: a
 * new search or pull-to-refresh resets page to 1 and clears isLoadMore, load-more increments page
 * and sets it, and the observer reads isLoadMore to choose between appending and replacing.
 * Refreshing or loading more before any search sends the initial empty keyword.
 */
package com.jaldevex.eobi.message

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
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
import com.jaldevex.eobi.R
import com.jaldevex.eobi.message.adapter.SearchListAdapter
import com.jaldevex.eobi.message.viewmodle.SearchViewModle
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.view.ClearEditText

class UserSearchActivity : BaseVMActivity<SearchViewModle>() {
    override fun getModel(): Class<SearchViewModle> {
        return SearchViewModle::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_fans
    }

    override fun initViewAndEvents() {
        // The launching intent must carry a "userId" string extra; either !! throws if the extras
        // or the value are missing. The listeners below capture this value for every search call.
        val userId = intent.extras!!.getString("userId")!!
        StatusBarUtil.setStatusBarColor(
            this,
            R.color.ff1a
        )
        val recycleview = findViewById<RecyclerView>(R.id.recycleview)
        // searchListAdapter is lateinit, so it must be assigned here before the listeners and
        // observer below touch it.
        searchListAdapter = SearchListAdapter()
        recycleview.adapter = searchListAdapter
        recycleview.layoutManager = LinearLayoutManager(this)
        findViewById<ClearEditText>(R.id.edt_search).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search =
                        findViewById<ClearEditText>(R.id.edt_search).text.toString().trim()
                    // Input made only of spaces trims to empty, so it just shows a toast and no
                    // request is made.
                    if (search.isNotEmpty()) {
                        hideSoftInput(findViewById<ClearEditText>(R.id.edt_search))
                        // A new keyword restarts paging at 1, puts the observer in replace mode
                        // and hands the key to the adapter. It also clears the refresh layout's
                        // no-more-data state, so load-more works again after an earlier search
                        // reached its end.
                        page = 1
                        isLoadMore = false
                        searchListAdapter.searchKey = search
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                        viewModle.search(search, page, userId)
                    } else {
                        toast("搜索内容不能为空")
                    }
                }
                // Returning true for every action, search or not, marks the editor action as
                // consumed.
                return true
            }
        })

        // Each emitted list is routed by isLoadMore. A non-empty list is appended on load-more, or
        // replaces the list otherwise. A null or empty list ends paging on load-more; otherwise it
        // hides the list. Example: if page 3 comes back empty, finishLoadMoreWithNoMoreData is
        // called and pages 1–2 stay visible.
        viewModle.searchBeans.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.recycleview).visibility =
                    View.VISIBLE
                if (isLoadMore) {
                    searchListAdapter.addData(it)

                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                } else {
                    searchListAdapter.setList(it)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            } else {
                if (isLoadMore) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }else{
                    findViewById<RecyclerView>(R.id.recycleview).visibility=View.GONE
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
        })

        searchListAdapter.setOnItemClickListener { adapter, view, position ->
            var bundle = Bundle()
            // The message id is read from the adapter's current data at the clicked position and
            // passed under the key "id".
            bundle.putString("id", searchListAdapter.data[position].messageId)
            goToMessageDetailsActivity(mContext, bundle)
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh re-runs the current keyword from page 1 in replace mode.
                isLoadMore = false
                page = 1
                viewModle.search(search, page, userId)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                // page is incremented before the request and is not rolled back when the result is
                // empty.
                page++
                viewModle.search(search, page, userId)
            }

        })

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }


    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }
    override fun requestDataOnResume() {

    }

    /**
     * This paging state is shared by the editor action, the refresh listener and the searchBeans
     * observer; page starts at 1 and isLoadMore starts false.
     */
    private lateinit var searchListAdapter:SearchListAdapter
    private var search=""
    private var page =1
    private var isLoadMore=false
}
