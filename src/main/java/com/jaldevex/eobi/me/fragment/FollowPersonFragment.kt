/*
 * Shows a paged list of people for the user id passed through the arguments, with its data coming
 * from FollowHistoryViewModle. Pull-to-refresh and load-more on the SmartRefreshLayout call
 * viewModle.persons with a page number. The followPersons observer then replaces or appends the
 * adapter data, depending on isLoadMore. Tapping a row's cancel view asks for confirmation and
 * calls cancleFollowPerson; the cancleResult observer then removes the row saved in
 * canclePosition. Each onResume triggers autoRefresh, which starts the loading.
 */
package com.jaldevex.eobi.me.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.dialog.MesDialog
import com.jaldevex.eobi.me.adapter.FollowPersonAdapter
import com.jaldevex.eobi.me.viewmodle.FollowHistoryViewModle
import com.jaldevex.eobi.utils.getUserId
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import com.jaldevex.eobi.utils.toast

/**
 * 粉丝/关注列表
 */
class FollowPersonFragment : BaseVMFragment<FollowHistoryViewModle>() {

    /**
     * Row index of the last cancel click; the cancleResult observer removes this row, so it must
     * be set before the dialog is confirmed.
     */
    var canclePosition = 0
    /**
     * Page of the last request: refresh resets it to 1 and load-more pre-increments it, so the
     * first load-more after a refresh asks for page 2.
     */
    private var page = 1
    /**
     * Tells the followPersons observer whether incoming data is appended (true) or replaces the
     * list (false).
     */
    private var isLoadMore = false
    lateinit var userFollowAdapter: FollowPersonAdapter

    companion object {
        /**
         * The user id defaults to empty and is stored under "userId", the key initViewAndEvents
         * reads back.
         */
        fun getInstance(userId: String = ""): FollowPersonFragment {
            val instance = FollowPersonFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            instance.arguments = bundle
            return instance
        }
    }

    override fun getModel(): Class<FollowHistoryViewModle> =FollowHistoryViewModle::class.java

    override fun initViewAndEvents() {

        // Arguments must have been set, as getInstance does, or the !! throws.
        val userId = arguments!!.getString("userId", "")!!

        requireView().findViewById<RecyclerView>(R.id.recycleview).apply {


            userFollowAdapter = FollowPersonAdapter()
            // Cancel buttons show only when the listed user id equals the id returned by
            // getUserId.
            userFollowAdapter.isShowCancle = userId == getUserId()
            adapter = userFollowAdapter
            layoutManager = LinearLayoutManager(mContext)

        }


        // Without this registration, the item-child listener below would not fire for taps on
        // tv_cancle_follow.
        userFollowAdapter.addChildClickViewIds(R.id.tv_cancle_follow)
        userFollowAdapter.setOnItemChildClickListener { adapter, view, position ->
            canclePosition = position
            val clickListener = object : MesDialog.clickListener {
                override fun clickSure() {
                    viewModle.cancleFollowPerson(userFollowAdapter.data[position].userId)
                }
            }
            MesDialog(mContext, clickListener).setTitle("确定不再关注？").show()

        }
        userFollowAdapter.setOnItemClickListener { adapter, view, position ->
            goToAuthorInfoActivity(mContext, userFollowAdapter.data[position].userId)
        }
        viewModle.cancleResult.observe(this, Observer {
            toast("取消成功")
            // Drops the confirmed row; if that empties the list, the RecyclerView is hidden so the
            // empty layout shows.
            userFollowAdapter.removeAt(canclePosition)

            if (userFollowAdapter.data == null || userFollowAdapter.data.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    isLoadMore = true
                    // For example, page 1 becomes 2 before the request, so the page sent and the
                    // stored page stay equal.
                    viewModle.persons(++page, userId)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    isLoadMore = false
                    page = 1
                    viewModle.persons(1, userId)
                }
            })
        }

        // 监听获取列表数据状态
        viewModle.followPersons.observe(this, Observer {

            // An empty result during load-more means there are no further pages, so the footer is
            // closed for good. During a refresh, it means there is no data at all.
            if (it == null || it.isEmpty()) {
                if (isLoadMore) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMoreWithNoMoreData()

                } else {
                    //没有数据，显示空布局
                    requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            } else {

                // Made visible again in case an earlier empty result or cancellation hid it.
                requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                if (isLoadMore) {
                    userFollowAdapter.addData(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                } else {
                    userFollowAdapter.setList(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                }
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            this.setEnableAutoLoadMore(true)
        }

        userFollowAdapter.setOnItemClickListener { adapter, view, position ->
            goToAuthorInfoActivity(mContext, userFollowAdapter.data[position].userId)

        }
    }


    override fun isRegistReceiveEvent(): Boolean = false


    override fun onResume() {
        super.onResume()
        // Every return to the foreground runs onRefresh, so the list is reloaded from page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

    }


    override fun onGetEvent(eventCenter: EventCenter<*>) {
    }

    override fun getLayoutId(): Int =  R.layout.fragment_follow

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }


}
