/*
 * Shows an author's fans as a paged list with pull-to-refresh and load-more, taking the author id
 * from the launching intent's "userId" extra. Refresh and load-more both call
 * AuthorInfoViewModel.getFans with the current page number. A single fans observer then decides
 * whether to replace or append the rows by reading the isLoadMore flag that the triggering
 * callback set. Tapping a row opens that fan's author page.
 */
package com.jaldevex.eobi.message

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.message.adapter.FansAdapter
import com.jaldevex.eobi.message.viewmodle.AuthorInfoViewModel
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import kotlinx.android.synthetic.main.activity_fans_list.*

/**
 * 作者的粉丝列表
 */
class AuthorFansActivity : BaseVMActivity<AuthorInfoViewModel>() {

    private lateinit var fansAdapter: FansAdapter
    // Pages start at 1; onRefresh resets the page to 1 and onLoadMore increments it before each
    // request.
    private var page: Int = 1
    // This flag is set by whichever callback fired last, and the fans observer reads it to choose
    // between appending and replacing the rows.
    private var isLoadMore: Boolean = false
    override fun getModel(): Class<AuthorInfoViewModel> = AuthorInfoViewModel::class.java
    override fun getModelFactory(): ViewModelProvider.Factory? = null
    override fun getLayoutId(): Int = R.layout.activity_fans_list

    override fun isHighLightStateBar(): Boolean = true

    override fun isRegistReceiveEvent(): Boolean = false
    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun isTransParentStateBar(): Boolean = true

    override fun initViewAndEvents() {
        // Both non-null assertions throw if the activity is started without a "userId" string
        // extra.
        val userId = intent.extras!!.getString("userId")!!
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        refreshLayout.setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    isLoadMore = true
                    viewModle.getFans(page, userId)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    isLoadMore = false
                    viewModle.getFans(page, userId)
                }
            }
        )
        img_back.setOnClickListener { finish()
        }
        // Starts the first load through onRefresh, so page 1 is requested without a separate
        // getFans call here.
        refreshLayout.autoRefresh()
        with(recycleview) {
            fansAdapter = FansAdapter()
            adapter = fansAdapter
            layoutManager = LinearLayoutManager(this@AuthorFansActivity)
        }
        viewModle.fans.observe(
            this,
            Observer {
                // The title and fan count are rewritten from every response, including load-more
                // pages.
                tv_title.text = "${it.userName}的粉丝"
                tv_count.text = "共有${it.fansCount}位粉丝"
                // An empty page on load-more stops further paging. On refresh, it hides the list,
                // and the adapter keeps whatever rows it already held.
                if (it.fansList.isNullOrEmpty()) {
                    if (isLoadMore) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {

                        recycleview.visibility = View.GONE
                        refreshLayout.finishRefresh()
                    }
                } else {
                    recycleview.visibility = View.VISIBLE
                    if (isLoadMore) {
                        // Appends to the rows already shown: after a 10-row page 1 and a 10-row
                        // page 2, the adapter holds 20 rows. setList below replaces them all
                        // instead.
                        fansAdapter.addData(it.fansList)
                        refreshLayout.finishLoadMore()
                    } else {
                        fansAdapter.setList(it.fansList)
                        refreshLayout.finishRefresh()
                    }
                }
            }
        )
        fansAdapter.setOnItemClickListener(
            object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // The position indexes the adapter's accumulated data across all loaded pages,
                    // so it maps straight to the tapped fan's userId.
                    goToAuthorInfoActivity(this@AuthorFansActivity,fansAdapter.data[position].userId)
                }
            }
        )
    }

    override fun requestDataOnResume() {
    }
}
