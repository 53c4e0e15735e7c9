/*
 * Shows companies in a two-column grid with pull-to-refresh and paging, above a horizontal strip
 * of category tags that filters the grid, and lets each row be followed or unfollowed. All wiring
 * happens in initViewAndEvents: the refresh layout's callbacks and tag taps call the view model's
 * getCompanys with the current page and tagId. The companyBeans observer then replaces or appends
 * rows, depending on isLoadMore. Follow taps store clickPosition before calling cancleFollow, and
 * the cancleResult observer later uses that index to patch the row. isLoadMore, page and tagId are
 * shared by these callbacks, so every request path sets them before fetching.
 */
package com.jaldevex.eobi.company.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.library.BaseVMFragment
import com.example.library.Utils.ScreenUtils
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.company.adapter.CompanyListAdapter
import com.jaldevex.eobi.company.adapter.CompanyTypeAdapter
import com.jaldevex.eobi.company.viewmodle.CompanyViewModle
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.utils.YmengClick
import com.jaldevex.eobi.utils.clickTop
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.toast

class CompanyListFragment : BaseVMFragment<CompanyViewModle>() {

    lateinit var companyAdapter: CompanyListAdapter
    lateinit var typeAdapter: CompanyTypeAdapter
    /**
     * Tells the companyBeans observer whether the next result is appended to the grid or replaces
     * it, so it must be set before each getCompanys call.
     */
    private var isLoadMore = false
    /**
     * Page number, starting at 1; refresh and tag changes reset it to 1, and load-more increments
     * it before fetching, so the first load-more requests page 2.
     */
    private var page = 1
    /**
     * Empty until a tag other than the initially selected one is tapped, so the first load is sent
     * with an empty tag id.
     */
    private var tagId = ""
    /**
     * Holds only the most recent follow tap, so the cancleResult observer updates whichever row
     * was tapped last.
     */
    var clickPosition = 0

    override fun getLayoutId(): Int = R.layout.fragment_company

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun initViewAndEvents() {
        tagId = ""
        var statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        var layoutParams = requireView().findViewById<View>(R.id.titleview).layoutParams
        // The height is set to the status bar height so the title view pads content below the
        // status bar.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = statusBarHeight
        requireView().findViewById<View>(R.id.titleview).layoutParams = layoutParams
        val recycleview = requireView().findViewById<RecyclerView>(R.id.recycleview)
        companyAdapter = CompanyListAdapter()
        recycleview.adapter = companyAdapter
        // Two columns, so a page of results fills rows of two cards.
        recycleview.layoutManager = GridLayoutManager(recycleview.context, 2)
        val ll = requireView().findViewById<LinearLayout>(R.id.ll)
        ll.clickTop {
            recycleview.scrollToPosition(0)
        }
        viewModle.companyBeans.observe(this, Observer {
            // A null or empty result during load-more marks the footer as having no more data.
            // During refresh it hides the grid, so a tag with no companies shows nothing.
            if (it == null || it.isEmpty()) {
                if (isLoadMore) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMoreWithNoMoreData()
                } else {
                    recycleview.visibility = View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                }
                return@Observer
            }
            // Restores the grid in case an earlier empty refresh hid it.
            recycleview.visibility = View.VISIBLE
            if (isLoadMore) {
                companyAdapter.addData(it)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            } else {
                companyAdapter.setList(it)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                // Incremented before the request, so the page sent is one past the last one shown.
                page = page.plus(1)
                viewModle.getCompanys(page,tagId)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore = false
                page = 1
                viewModle.getCompanys(page,tagId)
            }

        })

        (recycleview.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // autoRefresh fires onRefresh, so the first page arrives through the listener with page 1
        // and the empty tagId.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Lets the list start loading the next page when scrolled to the end, without a pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true)

        val recycleview_type = requireView().findViewById<RecyclerView>(R.id.recycleview_type)
        typeAdapter = CompanyTypeAdapter()
        recycleview_type.adapter = typeAdapter
        val linearlayoutmanager = LinearLayoutManager(mContext)
        linearlayoutmanager.orientation = RecyclerView.HORIZONTAL
        recycleview_type.layoutManager = linearlayoutmanager

        companyAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            // position indexes companyAdapter.data, which holds the rows currently shown.
            bundle.putString("comId", companyAdapter.data.get(position).comId)
            YmengClick(mContext, "company_list_click", mapOf("company_name" to companyAdapter.data.get(position).briefName))
            goToActivityWithBundle(CompanyContainerActivity::class.java, bundle)
        }

        companyAdapter.addChildClickViewIds(R.id.tv_follow)
        // Registered only for tv_follow; when not logged in, the user is sent to login and no
        // request is made.
        companyAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (!isLogin()) {
                goToLoginActivity(mContext)
                return@setOnItemChildClickListener
            }
            YmengClick(mContext, "company_list_click", mapOf("tab_name" to "follow"))
            val bean = companyAdapter.data.get(position)
            clickPosition = position
            // isFollowed 0 sends a follow request (flag 1) at once. Any other value first shows a
            // confirmation MesDialog and sends flag 0 only on confirm.
            if (bean.isFollowed == 0) {
                viewModle.cancleFollow(bean.comId, 1)
            } else {
                MesDialog(mContext, object : MesDialog.clickListener {
                    override fun clickSure() {
                        viewModle.cancleFollow(bean.comId, 0)
                    }

                }).setTitle("确定不再关注？")
                    .show()
            }
        }

        viewModle.cancleResult.observe(this, Observer {
            // A true result is treated as a completed unfollow and false as a completed follow;
            // the flag is written to the row at clickPosition.
            if (it) {
                toast("取消成功")
                companyAdapter.data.get(clickPosition).isFollowed = 0
            } else {
                companyAdapter.data.get(clickPosition).isFollowed = 1
                toast("关注成功")
            }
            // Redraws only that row; change animations were turned off above, so the row does not
            // flash.
            companyAdapter.notifyItemChanged(clickPosition)
        })
        // Tags are requested once per view setup; the observer below fills the strip when they
        // arrive.
        viewModle.companyTypeList()
        viewModle.tags.observe(this, Observer {
            if (it == null || it.isEmpty()) {
                return@Observer
            }
            // Marks the first tag as selected visually; tagId is not changed, so the grid stays
            // unfiltered.
            it[0].select = true
            typeAdapter.setList(it)
        })

        typeAdapter.setOnItemClickListener { adapter, view, position ->
            val tag = typeAdapter.data.get(position)
            // Tapping the tag that is already selected does nothing, and no request is sent.
            if (!tag.select) {
                // Sends an analytics event keyed by tag name; names not listed here send none, but
                // still filter the grid.
                when (tag.tagName) {
                    "全部" -> {
                        YmengClick(mContext, "company_list_click", mapOf("tab_name" to "all"))
                    }
                    "家电" -> {
                        YmengClick(mContext, "company_list_click", mapOf("tab_name" to "personal_household_appliance"))
                    }
                    "半导体" -> {
                        YmengClick(mContext, "company_list_click", mapOf("tab_name" to "semiconductor"))
                    }
                    "软件" -> {
                        YmengClick(mContext, "company_list_click", mapOf("tab_name" to "software"))
                    }
                    "电子制造" -> {
                        YmengClick(mContext, "company_list_click", mapOf("tab_name" to "electronic_manufacturing"))
                    }
                    "汽车整车" -> {
                        YmengClick(mContext, "company_list_click", mapOf("tab_name" to "automobiles"))
                    }
                    "房地产" -> {
                        YmengClick(mContext, "company_list_click", mapOf("tab_name" to "real_estate"))
                    }
                }

                if (tag.tagName == "全部") {
                }
                // Clears every tag before selecting the tapped one, so exactly one tag is marked.
                typeAdapter.data.forEach {
                    it.select = false
                }
                tag.select = true
                typeAdapter.notifyDataSetChanged()
                tagId = tag.tagId
                page = 1
                isLoadMore = false
                // Re-enables load-more, which an earlier tag may have ended with no more data.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .resetNoMoreData();
                // Fetches directly instead of through autoRefresh, so no refresh header is shown;
                // the observer still calls finishRefresh, and it replaces the list because
                // isLoadMore is false.
                viewModle.getCompanys(page, tagId)
            }
        }
    }

    override fun getModel(): Class<CompanyViewModle> = CompanyViewModle::class.java

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

}
