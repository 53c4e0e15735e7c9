/*
 * Shows a paged list of companies a user follows. Data is fetched through the view model's
 * userFocus, with pull-to-refresh and load-more from SmartRefreshLayout. Both refresh and
 * load-more set page and isLoadMore before calling userFocus. The one userFollowList observer then
 * reads isLoadMore to decide whether to replace or append, so those fields must be set before each
 * request. Unfollowing works in three steps: it stores the tapped row, confirms with a dialog, and
 * removes the row when cancleResult fires.
 */
package com.jaldevex.eobi.me.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.CompanyContainerActivity
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.me.adapter.UserFollowAdapter
import com.jaldevex.eobi.me.viewmodle.FollowHistoryViewModle
import com.jaldevex.eobi.utils.getUserId
import com.jaldevex.eobi.utils.toast

class FollowCompanyFragment : BaseVMFragment<FollowHistoryViewModle>() {

    /**
     * Set by onRefresh and onLoadMore, and read when the next result arrives to choose append or
     * replace.
     */
    private var isLoadMore: Boolean = false
    lateinit var userFollowAdapter: UserFollowAdapter
    /**
     * One-based page index: refresh resets it to 1, and each load-more increments it first, so the
     * third load-more after a refresh requests page 4.
     */
    private var page: Int = 1
    /**
     * Holds the last tapped unfollow position, which the cancleResult observer later removes from
     * the adapter.
     */
    var canclePosition = 0
    override fun onGetEvent(eventCenter: EventCenter<*>) {

    }

    override fun getModel(): Class<FollowHistoryViewModle> {
        return FollowHistoryViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow
    }

    override fun initViewAndEvents() {
        val userId = arguments!!.getString("userId", "")
        val recycleview = requireView().findViewById<RecyclerView>(R.id.recycleview)
        userFollowAdapter = UserFollowAdapter()
        // Cancel buttons are shown only when the listed user id equals the signed-in user's id.
        userFollowAdapter.isShowCancle = userId == getUserId()
        recycleview.adapter = userFollowAdapter
        recycleview.layoutManager = LinearLayoutManager(mContext)
        userFollowAdapter.addChildClickViewIds(R.id.tv_cancle_follow)
        // The position is saved before the dialog opens because the removal happens later in the
        // cancleResult observer, not in this callback.
        userFollowAdapter.setOnItemChildClickListener { adapter, view, i -> canclePosition = i;
            MesDialog(mContext, object : MesDialog.clickListener {
                override fun clickSure() {
                    viewModle.cancleFollow(userFollowAdapter.data.get(i).comId)
                }
            }).setTitle("确定不再关注？").show()
        }
        userFollowAdapter.setOnItemClickListener { adapter, view, i ->
            goToActivityWithBundle(CompanyContainerActivity::class.java, Bundle().apply {
                putString("comId", userFollowAdapter.data.get(i).comId)
            })
        }
        viewModle.cancleResult.observe(this, androidx.lifecycle.Observer {
            toast("取消成功")
            userFollowAdapter.removeAt(canclePosition)

            // Hides the list once the last followed company has been removed.
            if (userFollowAdapter.data.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
            }
        })

        //下拉刷新
        val refreshLayout: SmartRefreshLayout = requireView().findViewById(R.id.refreshLayout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

                isLoadMore = true
                page += 1
                viewModle.userFocus(page, userId)

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore = false
                page = 1
                viewModle.userFocus(page, userId)

            }
        })

        viewModle.userFollowList.observe(this, androidx.lifecycle.Observer { result ->
            if (!result.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                // A non-empty page either extends the list (load-more) or replaces it (refresh),
                // and ends the matching indicator.
                if (isLoadMore) {

                    userFollowAdapter.addData(result)
                    refreshLayout.finishLoadMore()
                } else {


                    userFollowAdapter.setList(result)
                    refreshLayout.finishRefresh()
                }
            } else {

                // A null or empty result on load-more marks the end of data. On refresh it means
                // nothing is followed, so the list is hidden.
                if (isLoadMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    refreshLayout.finishRefresh()
                }
            }

        })
        // Load-more starts by itself when scrolling reaches the end of the list.
        refreshLayout.setEnableAutoLoadMore(true)


    }

    override fun onResume() {
        super.onResume()
        // Triggers onRefresh on every resume, which resets page to 1 and replaces the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    companion object {
        /**
         * initViewAndEvents reads userId from these arguments with arguments!!, so the fragment
         * needs arguments such as this factory sets.
         */
        fun getInstance(userId: String = ""): FollowCompanyFragment {
            val followCompanyFragment = FollowCompanyFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            followCompanyFragment.arguments = bundle
            return followCompanyFragment
        }
    }


}
