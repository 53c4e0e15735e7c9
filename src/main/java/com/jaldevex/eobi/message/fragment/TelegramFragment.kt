/*
 * Shows a paged list of telegram messages in a pull-to-refresh list, with data fed by
 * MessageViewModle. The refresh and load-more listener sets isLoadMore and page, then asks the
 * view model for that page. The telegramNews observer then replaces or appends the adapter data
 * depending on the flag. Events from EventCenter update counters or feedback on matching items in
 * place. A scroll listener keeps tv_time showing the date and weekday of the first visible
 * message, and click handlers open detail, author and picture screens, the feedback popup, or
 * toggle a praise.
 */
package com.jaldevex.eobi.message.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMFragment
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.R
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.event.CountAdd
import com.jaldevex.eobi.event.FeedStatus
import com.jaldevex.eobi.message.adapter.TelegramAdapter
import com.jaldevex.eobi.message.viewmodle.MessageViewModle
import com.jaldevex.eobi.utils.FeedChooseType
import com.jaldevex.eobi.utils.clickTalkToMessageDetailsActivity
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.goToLookPicActivity
import com.jaldevex.eobi.utils.goToMessageDetailsActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.listPraise
import com.jaldevex.eobi.utils.showEvalutePopu
import kotlinx.android.synthetic.main.fragment_telegram.*
import java.text.SimpleDateFormat
import java.util.Calendar

class TelegramFragment : BaseVMFragment<MessageViewModle>() {
    /**
     * Set before each request so the telegramNews observer knows whether the next result is
     * appended (true) or replaces the list (false).
     */
    private var isLoadMore = false
    /**
     * Assigned at the start of initViewAndEvents; onGetEvent and every listener below read it.
     */
    lateinit var messageAdapter: TelegramAdapter

    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    override fun getModel(): Class<MessageViewModle> {
        return MessageViewModle::class.java
    }

    /**
     * One-based page number: reset to 1 on refresh and pre-incremented on load more, so the first
     * load-more asks for page 2.
     */
    private var page = 1

    /**
     * Each branch scans the whole list for items whose messageId matches the event, mutates them
     * in place and redraws one row. If nothing matches, position stays 0 and row 0 is redrawn
     * unchanged; if several match, all are changed but only the last index is redrawn.
     */
    override fun onGetEvent(eventCenter: EventCenter<*>) {
        val data = eventCenter.data
        if (data is CountAdd) {
            var position = 0
            messageAdapter.data.forEachIndexed { index, news ->
                if (news.messageId == data.messageId) {
                    // Type 0 counts a share and type 1 a read; any other type changes no counter
                    // but still records the position.
                    when (data.type) {
                        0 -> {
                            news.shareCount++
                        }
                        1 -> {
                            news.readCount++
                        }
                    }
                    position = index
                }
            }
            messageAdapter.notifyItemChanged(position)
        } else if (data is CommentCountEvent) {
            var position = 0
            messageAdapter.data.forEachIndexed { index, news ->
                if (news.messageId == data.messageId) {
                    // Type 1 subtracts data.count (commentCount 5 with count 2 gives 3); type 0
                    // adds a single comment.
                    when (data.type) {
                        1 -> {
                            news.commentCount -= data.count
                        }
                        0 -> {
                            news.commentCount++
                        }
                    }
                    position = index
                }
            }
            messageAdapter.notifyItemChanged(position)
        } else if (data is FeedStatus) {
            var position = 0
            messageAdapter.data.forEachIndexed { index, news ->
                if (news.messageId == data.messageId) {
                    news.feedback = data.feedback
                    position = index
                }
            }
            messageAdapter.notifyItemChanged(position)
        } else if (data is String && data == "置顶") {
            recycleview.scrollToPosition(0)
        }
    }

    override fun initViewAndEvents() {
        messageAdapter = TelegramAdapter().apply {
            isShowMore = true
        }

        recycleview.adapter = messageAdapter
        recycleview.layoutManager = LinearLayoutManager(recycleview.context)

        // Shows the date and weekday of the first visible item in the header
        recycleview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Returns without updating the header when the layout manager is not a
                // LinearLayoutManager.
                val layoutManager =
                    recyclerView.layoutManager as? LinearLayoutManager ?: return
                val position = layoutManager.findFirstVisibleItemPosition()
                val bean = messageAdapter.data[position]
                // pubTimeStr must match "yyyy-MM-dd HH:mm" for parse to yield the date used for
                // the weekday.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val date = sdf.parse(bean.pubTimeStr)
                val calendar = Calendar.getInstance()
                calendar.time = date

                // The text before the first space, i.e. the yyyy-MM-dd portion, is shown as the
                // date.
                val datePart = bean.pubTimeStr.split(" ")[0]
                // Calendar numbers days 1 for Sunday through 7 for Saturday; each branch appends
                // that day's label after the date.
                when (calendar.get(Calendar.DAY_OF_WEEK)) {
                    1 -> tv_time.text = datePart + " 星期日"
                    2 -> tv_time.text = datePart + " 星期一"
                    3 -> tv_time.text = datePart + " 星期二"
                    4 -> tv_time.text = datePart + " 星期三"
                    5 -> tv_time.text = datePart + " 星期四"
                    6 -> tv_time.text = datePart + " 星期五"
                    7 -> tv_time.text = datePart + " 星期六"
                }
            }
        })

        // A tap on the row itself opens the details screen with only the "id" key.
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putString("id", messageAdapter.data[position].messageId)
            goToMessageDetailsActivity(mContext, bundle)
        }
        // Only views listed here reach the child click listener, so a new clickable id must be
        // added both here and to the when below.
        messageAdapter.addChildClickViewIds(
            R.id.img_img,
            R.id.ll_zan,
            R.id.tv_name,
            R.id.img_picture,
            R.id.img_more,
            R.id.tv_time,
            R.id.ll_talk
        )
        messageAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_zan -> {
                    // Praising requires login; otherwise the user is sent to login and nothing
                    // else happens.
                    if (!isLogin()) {
                        goToLoginActivity(mContext)
                        return@setOnItemChildClickListener
                    }
                    val bean = messageAdapter.data[position]
                    // The callback reads the old praiseStatus before flipping it: status 0 with 10
                    // likes becomes status 1 with 11, and status 1 with 11 returns to 0 with 10.
                    listPraise(bean.praiseStatus, bean.messageId) { msg ->
                        bean.likeCount =
                            if (bean.praiseStatus == 0) bean.likeCount + 1 else bean.likeCount - 1
                        bean.praiseStatus = if (bean.praiseStatus == 0) 1 else 0
                        messageAdapter.notifyItemChanged(position)
                    }
                }
                R.id.tv_name, R.id.img_img -> {
                    goToAuthorInfoActivity(mContext,
                        messageAdapter.data[position].userId
                    )
                }
                R.id.img_picture -> {
                    // The single picture URL is wrapped in a list for the picture viewer.
                    goToLookPicActivity(mContext, arrayListOf(messageAdapter.data[position].pictureUrl))
                }
                R.id.img_more -> {
                    // The two callbacks write the chosen feedback type and favourite value back
                    // into the item without redrawing the row.
                    showEvalutePopu(activity!!, view, messageAdapter.data[position].feedback, messageAdapter.data[position].messageId, messageAdapter.data[position], object : FeedChooseType {
                        override fun type(type: Int) {
                            messageAdapter.data[position].feedback = type
                        }
                    }, {
                        messageAdapter.data[position].favourite = it
                    })
                }
                R.id.tv_time -> {
                    // Unlike a row tap, this adds the "telegram" key to the bundle for the details
                    // screen.
                    val bundle = Bundle()
                    bundle.putString("id", messageAdapter.data[position].messageId)
                    bundle.putString("telegram", "telegram")
                    goToMessageDetailsActivity(mContext, bundle)
                }
                R.id.ll_talk -> {
                    clickTalkToMessageDetailsActivity(mContext, messageAdapter.data[position].messageId)
                }
            }
        }

        // An empty or null page means no more data when loading more, or an empty feed on refresh,
        // which hides the list. A non-empty page is appended on load more, or replaces the list
        // and scrolls to the top on refresh.
        viewModle.telegramNews.observe(this, Observer {
            if (it == null || it.isEmpty()) {
                if (isLoadMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    recycleview.visibility = View.GONE
                    refreshLayout.finishRefresh()
                }
            } else {
                recycleview.visibility = View.VISIBLE
                if (isLoadMore) {
                    messageAdapter.addData(it)
                    refreshLayout.finishLoadMore()
                } else {
                    messageAdapter.setList(it)
                    refreshLayout.finishRefresh()
                    recycleview.scrollToPosition(0)
                }
            }
        })

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isLoadMore = false
                page = 1
                viewModle.getTelegramList(page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoadMore = true
                viewModle.getTelegramList(++page)
            }
        })
        // Starts a refresh, which runs onRefresh above and loads page 1, so the listener is set
        // first.
        refreshLayout.autoRefresh()
        refreshLayout.setEnableAutoLoadMore(true)
    }


    /**
     * The layout supplies recycleview, refreshLayout and tv_time, which the synthetic import
     * references directly.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_telegram
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {

        return null
    }

}
