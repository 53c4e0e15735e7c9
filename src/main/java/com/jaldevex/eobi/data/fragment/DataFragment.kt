/*
 * Shows a paged list of reports with pull-to-refresh and load-more. Refresh resets page to 1 and
 * load-more increments it, and both call viewModle.getReports(page). The one observer on reports
 * reads isLoadMore to decide whether to append or replace the rows and which finish call ends the
 * loading state. For that reason each listener sets the flag before requesting. Comment-count
 * events bump the matching rows, and tapping a row opens its details through
 * goToDataDetailsActivity.
 */
package com.jaldevex.eobi.data.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMFragment
import com.example.library.Utils.ScreenUtils
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.data.adapter.DataListAdapter
import com.jaldevex.eobi.event.ReportCountEvent
import com.jaldevex.eobi.message.viewmodle.DataViewModel
import com.jaldevex.eobi.utils.clickTop
import com.jaldevex.eobi.utils.goToDataDetailsActivity

class DataFragment : BaseVMFragment<DataViewModel>() {

    /**
     * Tells the reports observer whether the result it receives is a following page or a fresh
     * first page.
     */
    private var isLoadMore = false
    /**
     * Holds the last page requested, starting at 1.
     */
    private var page = 1
    lateinit var dataAdapter: DataListAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_data
    }

    override fun getModel(): Class<DataViewModel> {
        return DataViewModel::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    /**
     * A ReportCountEvent adds one to commentCount on every item whose messageId matches. Only the
     * row at position is redrawn, and position is the last matching index, or 0 when nothing
     * matches.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        if (eventCenter.data is ReportCountEvent) {
            val reportCountEvent = eventCenter.data as ReportCountEvent
            var position = 0
            for ((index, value) in dataAdapter.data.withIndex()) {
                if (value.messageId == reportCountEvent.messageId) {
                    value.commentCount = value.commentCount + 1
                    position = index
                }
            }
            dataAdapter.notifyItemChanged(position)
        }
    }

    override fun initViewAndEvents() {

        //获取状态栏高度
        val statusBarHeight = ScreenUtils.getStatusBarHeight(context).toFloat()
        // The titleview spacer is sized to the status bar height so the content below it starts
        // under the status bar.
        val titleParms = requireView().findViewById<View>(R.id.titleview).layoutParams
        titleParms.width = ViewGroup.LayoutParams.MATCH_PARENT
        titleParms.height = statusBarHeight.toInt()
        requireView().findViewById<View>(R.id.titleview).layoutParams = titleParms
        val recycleview = requireView().findViewById<RecyclerView>(R.id.recycleview)
        dataAdapter = DataListAdapter()
        recycleview.adapter = dataAdapter
        recycleview.layoutManager = LinearLayoutManager(mContext)

        // Tapping the ll header jumps the list back to its first row.
        requireView().findViewById<LinearLayout>(R.id.ll).clickTop {
            requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(0)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    isLoadMore = true
                    // For example, after page 1 has loaded, this requests page 2.
                    page += 1
                    viewModle.getReports(page) //加载更多

                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    isLoadMore = false
                    page = 1
                    // A refresh always restarts from page 1, so the observer replaces the rows
                    // instead of appending.
                    viewModle.getReports(page) //刷新
                }
            })
        // Starting a refresh here runs onRefresh, which loads the first page without the user
        // having to pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

        // Loading the next page starts by itself when the list is scrolled to its end.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)

        // A non-empty result is appended on load-more or replaces the rows on refresh. An empty
        // result shows the no-more-data state on load-more, or hides the list on refresh.
        viewModle.reports.observe(this, Observer { list ->
            if (!list.isNullOrEmpty()
            ) {
                recycleview.visibility = View.VISIBLE
                if (isLoadMore) {
                    dataAdapter.addData(list)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                } else {
                    dataAdapter.setList(list)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                }
            } else if (isLoadMore) {
                // An empty later page marks the end of the data, and page keeps its incremented
                // value.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMoreWithNoMoreData()
            } else {
                // An empty first page hides the list entirely.
                recycleview.visibility = View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
            }
        })

        // position indexes the adapter's current data, which includes every page appended so far.
        dataAdapter.setOnItemClickListener { adapter, view, position ->
            goToDataDetailsActivity(mContext, dataAdapter.data[position])
        }
    }
}
