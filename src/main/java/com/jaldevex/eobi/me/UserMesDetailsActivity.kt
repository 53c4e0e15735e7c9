/*
 * Shows a paged list of notices in a RecyclerView inside a SmartRefreshLayout, and opens a draft
 * editor when a row's to_page view is tapped. Refresh and load-more both call viewModle.getNotices
 * with the page counter. The noticeList observer then reads isLoadMore to decide whether to
 * replace or append rows and which finish call to make on the refresh layout. page and isLoadMore
 * are the state shared between the listener and the observer, so they must be set before each
 * request is made. onResume calls autoRefresh, so each return to the screen starts again from page
 * 1.
 */
package com.jaldevex.eobi.me

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.me.adapter.UserMesDetailsAdapter
import com.jaldevex.eobi.me.viewmodle.UserMesViewModle
import com.jaldevex.eobi.publish.PublishRichEditorActivity
import com.jaldevex.eobi.publish.PublishTalkingRichEditorActivity

class UserMesDetailsActivity : BaseVMActivity<UserMesViewModle>(){
    /**
     * Number of the page most recently requested, counted from 1; refresh resets it to 1 and
     * load-more increments it, so after three load-mores it holds 4.
     */
    private var page = 1
    /**
     * The observer uses this to tell a refresh from a load-more, because noticeList carries no
     * page number; it must match the request that is in flight.
     */
    private var isLoadMore: Boolean = false
    /**
     * Assigned in initViewAndEvents before the click listener and observer that read it, so it is
     * never touched uninitialised once the screen is set up.
     */
    lateinit var userMesDetailsAdapter:UserMesDetailsAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_user_mes_details
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.ff1a)
        val recycleview = findViewById<RecyclerView>(R.id.recycleview)
        userMesDetailsAdapter = UserMesDetailsAdapter()
        recycleview.adapter = userMesDetailsAdapter
        recycleview.layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request so that getNotices fetches the following
                // page, not the same one again.
                page++
                isLoadMore = true
                viewModle.getNotices(page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting both values makes the next observed list replace all rows rather than
                // append, e.g. after pages 1 to 3 were shown.
                page = 1
                isLoadMore = false
                viewModle.getNotices(page)
            }

        })

        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Registering to_page makes the child-click listener fire only for taps on that view;
        // UserMesDetailsAdapter shows it only for rows whose result and status are both "-2" and
        // whose target is not 2.
        userMesDetailsAdapter.addChildClickViewIds(R.id.to_page)
        userMesDetailsAdapter.setOnItemChildClickListener(object : OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

                // position indexes the adapter's current data list directly, so it must be read
                // from the same list the observer last set or appended to.
                val notice = userMesDetailsAdapter.data[position]
                // Type "1" drafts open in the talking editor, all others in the article editor
                when(notice.type){
                    "1"->{
                        goToActivityWithBundle(
                            PublishTalkingRichEditorActivity::class.java,
                            Bundle().apply {
                                // Both branches build the same DraftListBean from the notice and
                                // pass it under the key "draftBean"; only the target editor
                                // differs.
                                putSerializable("draftBean", DraftListBean(notice.picUrls, notice.contentMessage,
                                    notice.contentHtml,notice.name,notice.topicId,notice.type,
                                    notice.messageId,notice.iyiouBiIntelligenceCompanyDBOS,notice.iyiouMessageTagPVOS,notice.title))
                            })
                    }
                    else ->{
                        goToActivityWithBundle(
                            PublishRichEditorActivity::class.java,
                            Bundle().apply {
                                putSerializable("draftBean", DraftListBean(notice.picUrls, notice.contentMessage,
                                    notice.contentHtml,notice.name,notice.topicId,notice.type,
                                    notice.messageId,notice.iyiouBiIntelligenceCompanyDBOS,notice.iyiouMessageTagPVOS,notice.title))
                            })
                    }

                }

            }

        })

        // A null or empty result closes the pending refresh or load-more with "no more data". A
        // list, even an empty one, replaces the rows on refresh; a non-empty one is appended on
        // load-more.
        viewModle.noticeList.observe(this, Observer{
            if (it.isNullOrEmpty()){
                if (isLoadMore){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }else{
                    // An empty first page empties the list; a failed one (null) keeps the rows.
                    if (it != null) userMesDetailsAdapter.setList(it)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefreshWithNoMoreData()
                }
            }else{
                if (isLoadMore){
                    // addData appends after the rows already shown, keeping pages in request
                    // order.
                    userMesDetailsAdapter.addData(it)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }else{
                    userMesDetailsAdapter.setList(it)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
        })


    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from page 1 through onRefresh, which also drops any pages loaded
        // beyond the first.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun getModel(): Class<UserMesViewModle> {
        return UserMesViewModle::class.java
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    /**
     * Left empty because loading on resume is already driven by autoRefresh in onResume.
     */
    override fun requestDataOnResume() {
    }
}
