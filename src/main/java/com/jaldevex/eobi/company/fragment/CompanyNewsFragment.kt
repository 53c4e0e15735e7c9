/*
 * Shows a company's messages as a paged RecyclerView list, requesting pages through
 * CompanyDetailsViewModle.comPanyNews and receiving them from its companyMesList LiveData. The
 * page counter and isLoadMore flag link the load-more listener to the observer: the first result
 * replaces the list, and later results are appended or end paging. EventCenter events change
 * counters and feedback on matching items in place. Child clicks on a row open the author, picture
 * or detail screens, show a popup, or toggle praise. Instances should come from getInstance,
 * because initViewAndEvents reads the comId argument with a non-null assertion.
 */
package com.jaldevex.eobi.company.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.jaldevex.eobi.R
import com.jaldevex.eobi.company.viewmodle.CompanyDetailsViewModle
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.event.CountAdd
import com.jaldevex.eobi.event.FeedStatus
import com.jaldevex.eobi.message.adapter.MessageListAdapter
import com.jaldevex.eobi.utils.FeedChooseType
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.showEvalutePopu

/**
 * List fragment bound to CompanyDetailsViewModle, whose class is supplied by getModel.
 */
class CompanyNewsFragment : BaseVMFragment<CompanyDetailsViewModle>() {

    /**
     * Assigned in initViewAndEvents; onGetEvent also reads it, so events are expected only after
     * the view has been set up.
     */
    lateinit var companyMessageListAdapter: MessageListAdapter

    companion object {
        /**
         * Stores comId under the key "comId", the same key initViewAndEvents reads back.
         */
        fun getInstance(comId: String): CompanyNewsFragment {
            val companyNewsFragment = CompanyNewsFragment()
            val bundle = Bundle()
            bundle.putString("comId", comId)
            companyNewsFragment.arguments = bundle

            return companyNewsFragment
        }
    }

    override fun getModel(): Class<CompanyDetailsViewModle> = CompanyDetailsViewModle::class.java


    /**
     * Returning true opts this fragment in to receiving events, which arrive in onGetEvent.
     */
    override fun isRegistReceiveEvent(): Boolean = true

    // Only the last matching item is refreshed (item 0 when nothing matches)
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        // Type 0 increments shareCount and type 1 increments readCount; any other type changes no
        // counter, but the matching item is still refreshed.
        if (eventCenter.data is CountAdd) {
            var position = 0
            companyMessageListAdapter.data.forEachIndexed { index, newsBean ->
                if (newsBean.messageId == (eventCenter.data as CountAdd).messageId) {
                    when ((eventCenter.data as CountAdd).type) {
                        0 -> {
                            newsBean.shareCount++

                        }
                        1 -> {
                            newsBean.readCount++
                        }
                    }

                    position = index
                }
            }
            companyMessageListAdapter.notifyItemChanged(position)
        } else if (eventCenter.data is CommentCountEvent) {
            var position = 0
            companyMessageListAdapter.data.forEachIndexed { index, newsBean ->
                if (newsBean.messageId == (eventCenter.data as CommentCountEvent).messageId) {
                    // Type 0 adds one comment, and type 1 subtracts the event's count; for
                    // example, commentCount 5 with count 2 becomes 3.
                    when ((eventCenter.data as CommentCountEvent).type) {
                        0 -> {
                            newsBean.commentCount++
                        }
                        1 -> {
                            newsBean.commentCount -= (eventCenter.data as CommentCountEvent).count
                        }

                    }
                    position = index
                }
            }
            companyMessageListAdapter.notifyItemChanged(position)
        } else if (eventCenter.data is FeedStatus) {
            var position = 0
            companyMessageListAdapter.data.forEachIndexed { index, newsBean ->
                if (newsBean.messageId == (eventCenter.data as FeedStatus).messageId) {
                    // Copies the feedback value from the event onto the matching item.
                    newsBean.feedback = (eventCenter.data as FeedStatus).feedback
                    position = index
                }
            }
            companyMessageListAdapter.notifyItemChanged(position)
        }
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.fragment_company_news

    /**
     * Chooses between appending and replacing in the observer; nothing in this class sets it back
     * to false.
     */
    private var isLoadMore = false

    /**
     * Starts at 1 to match the initial request for page 1.
     */
    private var page = 1
    override fun initViewAndEvents() {

        val comId = arguments!!.getString("comId")
        val rvDetail = requireView().findViewById<RecyclerView>(R.id.rv_detail)
        companyMessageListAdapter = MessageListAdapter()
        companyMessageListAdapter.isShowMore = true
        rvDetail.adapter = companyMessageListAdapter
        rvDetail.layoutManager = LinearLayoutManager(mContext)
        // Increments page before requesting, so the first load-more asks for page 2.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            isLoadMore = true
            page++
            viewModle.comPanyNews(comId!!, page)
        }
        // Pull-to-refresh is off, so only the initial load reaches the replace branch while
        // isLoadMore is still false.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableAutoLoadMore(true)

        viewModle.comPanyNews(comId!!, 1)

        viewModle.companyMesList.observe(this, Observer {

            // A null or empty result ends load-more with no more data; on the first load it hides
            // the list instead.
            if (it != null && it.isNotEmpty()) {
                val rvDetail = requireView().findViewById<RecyclerView>(R.id.rv_detail)
                rvDetail.visibility = View.VISIBLE
                // Once any load-more has happened, every later result is appended rather than
                // replacing the list.
                if (isLoadMore) {
                    companyMessageListAdapter.addData(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                } else {
                    companyMessageListAdapter.setList(it)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                }
            } else {
                if (isLoadMore) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMoreWithNoMoreData()

                } else {
                    val rvDetail = requireView().findViewById<RecyclerView>(R.id.rv_detail)
                    rvDetail.visibility = View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                }
            }
        })
        // Only these view ids report clicks to the child click listener below.
        companyMessageListAdapter.addChildClickViewIds(
            R.id.tv_name,
            R.id.tv_normal,
            R.id.img_picture,
            R.id.img_more,
            R.id.tv_time,
            R.id.ll_zan
        )
        companyMessageListAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {


                // Both the name and the tv_normal view open the author screen for the row's
                // userId.
                R.id.tv_name, R.id.tv_normal -> {
                    goToAuthorInfoActivity(mContext, companyMessageListAdapter.data[i].userId)
                }
                R.id.img_picture -> {
                    // Passes the row's single pictureUrl as a one-element list.
                    goToLookPicActivity(
                        mContext,
                        arrayListOf(companyMessageListAdapter.data[i].pictureUrl)
                    )
                }
                R.id.tv_time -> {
                    val bundle = Bundle()
                    // The detail screen receives the messageId under the key "id".
                    bundle.putString("id", companyMessageListAdapter.data[i].messageId)
                    goToMessageDetailsActivity(mContext, bundle)

                }

                R.id.img_more -> {
                    // The popup receives the row's current feedback, messageId and item; the
                    // FeedChooseType callback writes the chosen type back to feedback, and the
                    // trailing lambda stores the returned value in favourite.
                    showEvalutePopu(
                        activity as Activity,
                        view,
                        companyMessageListAdapter.data[i].feedback,
                        companyMessageListAdapter.data[i].messageId,
                        companyMessageListAdapter.data[i],
                        object : FeedChooseType {
                            override fun type(type: Int) {
                                companyMessageListAdapter.data[i].feedback = type
                            }
                        }) {
                        companyMessageListAdapter.data[i].favourite = it
                    }
                }
                R.id.ll_zan -> {

                    // Users who are not logged in are sent to the login screen instead of
                    // praising.
                    if (isLogin()) {

                        val data = companyMessageListAdapter.data[i]
                        listPraise(
                            data.praiseStatus,
                            companyMessageListAdapter.data[i].messageId
                        ) {
                            // In listPraise's callback the praise state flips locally; for
                            // example, status 0 with likeCount 4 becomes status 1 with likeCount
                            // 5, and status 1 with likeCount 5 returns to 0 and 4.
                            data.praiseStatus = if (data.praiseStatus == 0) {
                                data.likeCount++
                                1
                            } else {
                                data.likeCount--
                                0
                            }
                            // Redraws only the tapped row so that the new count and state appear.
                            companyMessageListAdapter.notifyItemChanged(i)
                        }

                    } else {
                        goToLoginActivity(mContext)
                    }
                }
            }
        }
        // A tap anywhere else on a row opens the same detail screen as tv_time, again keyed by
        // "id".
        companyMessageListAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putString("id", companyMessageListAdapter.data[position].messageId)
            goToMessageDetailsActivity(mContext, bundle)
        }
    }
}
