/*
 * Shows the companies for one topic in a two-column grid, with pull-to-refresh, paged loading and
 * follow or unfollow per row. The refresh and load-more callbacks set page and isLoadMore, then
 * ask TopicViewModel for that page. The companyBeans observer reads isLoadMore to choose between
 * replacing and appending rows, and to pick which finish call to make on the refresh layout. A
 * follow tap records clickPosition before calling cancleFollow, and the cancleResult observer uses
 * that position to flip isFollowed on the row. The topic id comes from the arguments set by
 * getInstance.
 */
package com.jaldevex.eobi.publish.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.company.adapter.CompanyListAdapter
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.publish.viewmodle.TopicViewModel
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.toast

class TopicCompanyListFragment : BaseVMFragment<TopicViewModel>() {
    /**
     * Page of the latest request. It is reset to 1 on refresh and increased before each load more,
     * so a refresh followed by two load-mores asks for pages 1, 2 and 3.
     */
    private var page: Int = 1
    /**
     * Written by whichever callback fired last. The companyBeans observer reads it to tell an
     * appended page from a fresh first page.
     */
    private var isLoadMore = false
    /**
     * Row of the last follow tap. The cancleResult observer updates this row, so it is set before
     * the request goes out.
     */
    var clickPosition = 0
    lateinit var companyAdapter: CompanyListAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_topic_company
    }

    override fun initViewAndEvents() {
        val recycleview = requireView().findViewById<RecyclerView>(R.id.recycleview)!!
        companyAdapter = CompanyListAdapter()
        recycleview.adapter = companyAdapter
        recycleview.layoutManager = GridLayoutManager(recycleview.context, 2)

        viewModle.companyBeans.observe(this, object : Observer<List<CompanyBean>> {
            override fun onChanged(list: List<CompanyBean>?) {
                // An empty or null page during load more marks the end of the data. An empty first
                // page hides the grid and only stops the refresh spinner.
                if (list == null || list.isEmpty()) {
                    if (isLoadMore)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                            .finishLoadMoreWithNoMoreData()
                    else {
                        recycleview.visibility = View.GONE
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                            .finishRefresh()
                    }
                    return
                }

                recycleview.visibility = View.VISIBLE
                // A load-more page is appended after the existing rows, while a refresh replaces
                // them all.
                if (isLoadMore) {
                    companyAdapter.addData(list)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                        .finishLoadMore()
                } else {
                    companyAdapter.setList(list)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                        .finishRefresh()
                }
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    isLoadMore = false
                    page = 1
                    // Reads topicId from the arguments with !!, so the fragment needs the bundle
                    // that getInstance builds.
                    viewModle.getCompanys(page, arguments!!.getString("topicId")!!)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    isLoadMore = true
                    page++
                    viewModle.getCompanys(page, arguments!!.getString("topicId")!!)
                }
            })
        // Comes after the listener registration above, because the automatic refresh fetches page
        // 1 through onRefresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.autoRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableAutoLoadMore(
            true
        )

        companyAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            // Passes the tapped row's comId to the company screen under the key "comId".
            bundle.putString("comId", companyAdapter.data!![position]!!.comId)
            goToActivityWithBundle(CompanyContainerActivity::class.java, bundle)
        }
        companyAdapter.addChildClickViewIds(R.id.tv_follow)
        companyAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>,
                                          view: View,
                                          position: Int) {
                // A user who is not logged in is sent to the login screen, and no follow request
                // is made.
                if (!isLogin()) {
                    goToLoginActivity(mContext)
                    return
                }
                val companyListBean = companyAdapter.data!![position]!!
                clickPosition = position
                // A company with isFollowed 0 is followed at once with flag 1. A followed one
                // first shows a confirmation dialog and sends flag 0 only after the user confirms.
                if (companyListBean.isFollowed == 0) viewModle.cancleFollow(companyListBean.comId,
                    1) else {
                    MesDialog(mContext, object : MesDialog.clickListener {
                        override fun clickSure() {
                            viewModle.cancleFollow(companyListBean.comId, 0)
                        }
                    }).setTitle("确定不再关注？").show()
                }
            }
        })

        viewModle.cancleResult.observe(this, object : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean) {
                // True marks the row unfollowed and false marks it followed, and only the row at
                // clickPosition is redrawn.
                if (aBoolean) {
                    toast("取消成功")
                    companyAdapter.data[clickPosition]!!.isFollowed = 0
                } else {
                    companyAdapter.data[clickPosition]!!.isFollowed = 1
                    toast("关注成功")
                }
                companyAdapter.notifyItemChanged(clickPosition)
            }
        })
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<TopicViewModel> {
        return TopicViewModel::class.java
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    companion object {
        /**
         * Stores topicId in the arguments bundle, where both refresh callbacks read it on every
         * request.
         */
        fun getInstance(topicId: String): TopicCompanyListFragment {
            val fragment = TopicCompanyListFragment()
            val bundle = Bundle()
            bundle.putString("topicId", topicId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
