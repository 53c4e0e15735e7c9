/*
 * Shows a company's reports as a paged list with pull-to-refresh and load-more, and opens a detail
 * screen when a row is tapped. getInstance stores the company id in the fragment's arguments.
 * initViewAndEvents reads that id back, wires the refresh layout to request pages from the view
 * model and observes the view model's report list. The page and isLoadMore fields are shared by
 * the refresh callbacks and the observer, and they decide whether each arriving list replaces or
 * extends the adapter's rows.
 */
package com.jaldevex.eobi.company.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.MessageData
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.viewmodle.CompanyDetailsViewModle
import com.jaldevex.eobi.data.adapter.DataListAdapter
import com.jaldevex.eobi.utils.goToDataDetailsActivity

class CompanyDatasFragment : BaseVMFragment<CompanyDetailsViewModle>() {
    /**
     * The page number sent with the next request. It is reset to 1 on refresh and raised by one
     * before each load-more.
     */
    private var page = 1
    /**
     * Set by whichever refresh callback fired last, so the observer knows how to apply the list
     * that arrives next.
     */
    private var isLoadMore = false
    lateinit var dataAdapter: DataListAdapter

    companion object {
        fun getInstance(comId: String): CompanyDatasFragment {
            val fragment = CompanyDatasFragment()
            val bundle = Bundle()
            bundle.putString("comId", comId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initViewAndEvents() {
        // Both the arguments and the "comId" entry are asserted non-null, so this throws unless
        // the fragment was created through getInstance.
        val comId = arguments!!.getString("comId")!!
        val rvDetail = requireView().findViewById<RecyclerView>(R.id.rv_detail)
        dataAdapter = DataListAdapter()
        rvDetail.adapter = dataAdapter
        rvDetail.layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                // Raised before the request, so with page 1 showing, the load-more asks for page
                // 2.
                page++;
                viewModle.companyReport(comId, page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore = false
                page = 1;
                viewModle.companyReport(comId, page)
            }

        })
        // Starts a refresh at once, so onRefresh sends the first request for page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)
        viewModle.companyReports.observe(this, androidx.lifecycle.Observer<List<MessageData>> { reports ->
                if (reports != null && reports.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.rv_detail).visibility = View.VISIBLE
                    // A non-empty page is appended after a load-more and replaces the whole list
                    // after a refresh.
                    if (isLoadMore) {
                        dataAdapter.addData(reports)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    } else {
                        dataAdapter.setList(reports)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                } else {
                    // A null or empty result ends load-more with no more data, or on refresh hides
                    // the list.
                    if (isLoadMore) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rv_detail).visibility = View.GONE
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }
            })
        dataAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                // The index i comes from the click on the adapter, so it picks the matching item
                // in dataAdapter.data.
                goToDataDetailsActivity(mContext, dataAdapter.data[i])
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_company_news
    }

    override fun getModel(): Class<CompanyDetailsViewModle> {
        return CompanyDetailsViewModle::class.java
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
